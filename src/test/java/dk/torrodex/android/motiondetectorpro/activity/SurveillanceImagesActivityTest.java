package dk.torrodex.android.motiondetectorpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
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

import dk.torrodex.android.motiondetectorpro.dataaccess.DbHandler;
import dk.torrodex.android.motiondetectorpro.util.Util;

@RunWith(RobolectricTestRunner.class)
public class SurveillanceImagesActivityTest {

    @Test
    public void cloudTabLoadsThisPhonesImagesAndMenuOpensStorageSettings() {
        SurveillanceImagesActivity activity = Robolectric.buildActivity(SurveillanceImagesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = (WebView) activity.findViewById(R.id.webView);
        String key = new DbHandler(activity).getUniqueKey();
        assertEquals("http://localhost:8765/images?key=" + key, shadowOf(webView).getLastLoadedUrl());

        shadowOf(activity).clickMenuItem(R.id.action_change_storage_settings);
        assertEquals(StorageSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceTabShowsTheSdPicturesAndDeleteRemovesOne() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "MotionDetectorPro");
        folder.mkdirs();
        for (String name : new String[] {"1500000000000.jpg", "1600000000000.jpg", "notes.txt"}) {
            new FileOutputStream(new File(folder, name)).close();
        }

        SurveillanceImagesActivity activity = Robolectric.buildActivity(SurveillanceImagesActivity.class).setup().get();
        activity.findViewById(R.id.deviceImages).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        ViewImageActivity view = Robolectric.buildActivity(ViewImageActivity.class, open).setup().get();
        File picture = new File(open.getStringExtra("filepath"));
        assertEquals(Util.convertToReadableDate(Util.convertFileNameToLong(picture.getName())),
                ((TextView) view.findViewById(R.id.imagetext)).getText().toString());

        view.findViewById(R.id.deleteImageButton).performClick();
        assertFalse(picture.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, shadowOf(view).getResultIntent());
        assertEquals(1, grid.getAdapter().getCount());
    }
}
