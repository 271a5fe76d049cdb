/*
 * Drives the surveillance images screen through its two tabs. The cloud tab loads the server's
 * image list for this phone's unique key. Its WebViewClient shows an error container only after a
 * main-page failure and hides it again once a new page load starts, and the menu opens storage
 * settings. The device tab lists the .jpg files in the MotionDetectorPro folder of external
 * storage and shows none while storage is unmounted. Tapping a picture opens ViewImageActivity,
 * and the grid drops the picture once that screen deletes it and returns RESULT_OK.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import dk.torrodex.android.motiondetectorpro.dataaccess.DbHandler;
import dk.torrodex.android.motiondetectorpro.util.Util;

@RunWith(RobolectricTestRunner.class)
public class SurveillanceImagesActivityTest {

    @Test
    public void cloudTabLoadsThisPhonesImagesAndMenuOpensStorageSettings() {
        SurveillanceImagesActivity activity = Robolectric.buildActivity(SurveillanceImagesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // The key is read back through DbHandler, so the expected URL matches whatever key the
        // activity itself used.
        String key = new DbHandler(activity).getUniqueKey();
        String url = "http://localhost:8765/images?key=" + key;
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // A failed icon leaves the page; a failed page shows the error view until a reload loads
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View error = activity.findViewById(R.id.webViewErrorContainer);
        // A request whose isForMainFrame is false goes through the request-based callback; the
        // onPageFinished that follows must leave the container hidden.
        client.onReceivedError(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://localhost:8765/favicon.ico"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "not found"; }
        });
        client.onPageFinished(webView, url);
        assertEquals(View.GONE, error.getVisibility());
        // The main page's failure comes through the older error-code overload; after it, the next
        // onPageFinished shows the container.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no network", url);
        client.onPageFinished(webView, url);
        assertEquals(View.VISIBLE, error.getVisibility());
        // onPageStarted clears the recorded failure, so the finish that follows hides the
        // container again.
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        assertEquals(View.GONE, error.getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_change_storage_settings);
        assertEquals(StorageSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceTabShowsTheSdPicturesAndDeleteRemovesOne() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Permission is granted first so that the empty grid can only come from the unmounted
        // state, not from a denial.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        SurveillanceImagesActivity unmounted = Robolectric.buildActivity(SurveillanceImagesActivity.class).setup().get();
        unmounted.findViewById(R.id.deviceImages).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((GridView) unmounted.findViewById(R.id.gridview)).getAdapter().getCount());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "MotionDetectorPro");
        folder.mkdirs();
        // Two timestamp-named .jpg files and one .txt: the later count of 2 shows the text file is
        // left out of the grid.
        for (String name : new String[] {"1500000000000.jpg", "1600000000000.jpg", "notes.txt"}) {
            new FileOutputStream(new File(folder, name)).close();
        }

        // A new activity is built because the first one read the folder while storage was
        // unmounted.
        SurveillanceImagesActivity activity = Robolectric.buildActivity(SurveillanceImagesActivity.class).setup().get();
        activity.findViewById(R.id.deviceImages).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());

        // The click starts ViewImageActivity with the picture's path in the filepath extra, and
        // that same intent then builds the viewer.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        ViewImageActivity view = Robolectric.buildActivity(ViewImageActivity.class, open).setup().get();
        File picture = new File(open.getStringExtra("filepath"));
        // The caption must equal the file name's millisecond timestamp rendered as a readable
        // date, computed with the same Util calls.
        assertEquals(Util.convertToReadableDate(Util.convertFileNameToLong(picture.getName())),
                ((TextView) view.findViewById(R.id.imagetext)).getText().toString());

        view.findViewById(R.id.deleteImageButton).performClick();
        assertFalse(picture.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
        // Robolectric does not pass results between these activities on its own, so the viewer's
        // result is handed back by hand; the grid then shrinks to 1.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, shadowOf(view).getResultIntent());
        assertEquals(1, grid.getAdapter().getCount());
    }
}
