/*
 * Checks the two screens that show the cloud server's pages. Webview loads the address passed in
 * COMMAND_URL and routes taps by address: an image link opens WebviewImage, another list link
 * opens a new Webview, and any other address goes out through ACTION_VIEW. A load error swaps in
 * the error text. WebviewImage reloads its image with deleteimage=true when its last button is
 * tapped and then finishes. Both screens leave password saving off.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WebviewTest {

    private static final String LIST = "http://localhost:8765/images?key=K";
    private static final String IMAGE = "http://localhost:8765/image?key=K&id=1";

    /**
     * Builds the launch intent that each screen reads its start address from.
     */
    private static Intent open(Class<?> screen, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(Webview.COMMAND_URL, url);
    }

    @Test
    public void linksOpenTheImageTheListOrOutsideAndErrorsShowTheErrorScreen() {
        Webview activity = Robolectric.buildActivity(Webview.class, open(Webview.class, LIST)).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals(LIST, shadowOf(webView).getLastLoadedUrl());
        assertFalse(webView.getSettings().getSavePassword());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        ShadowActivity shadow = shadowOf(activity);

        // Returning true means the WebView does not load the link itself; the activity starts a
        // screen instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, IMAGE));
        Intent next = shadow.getNextStartedActivity();
        assertEquals(WebviewImage.class.getName(), next.getComponent().getClassName());
        assertEquals(IMAGE, next.getStringExtra(Webview.COMMAND_URL));

        // A list link also opens a new Webview rather than loading in place.
        client.shouldOverrideUrlLoading(webView, LIST + "&page=2");
        next = shadow.getNextStartedActivity();
        assertEquals(Webview.class.getName(), next.getComponent().getClassName());
        assertEquals(LIST + "&page=2", next.getStringExtra(Webview.COMMAND_URL));

        client.shouldOverrideUrlLoading(webView, "https://example.org/help");
        next = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://example.org/help", next.getDataString());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP, reported through the older overload for the
        // page's own URL.
        client.onReceivedError(webView, -2, "no network", LIST);
        assertEquals(activity.getString(R.string.webbivew_error_text),
                ((TextView) activity.findViewById(R.id.WebViewText)).getText().toString());
    }

    @Test
    public void deleteReloadsTheImageWithTheDeleteFlagAndCloses() {
        WebviewImage activity = Robolectric.buildActivity(WebviewImage.class, open(WebviewImage.class, IMAGE)).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        // The delete button is reached by position, as the last child of the view two parents
        // above webviewlinearlayout.
        ViewGroup column = (ViewGroup) activity.findViewById(R.id.webviewlinearlayout).getParent().getParent();
        assertFalse(webView.getSettings().getSavePassword());

        // Runs the started and finished callbacks of a successful load before the click, as a real
        // page would.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        column.getChildAt(column.getChildCount() - 1).performClick();
        assertEquals(IMAGE + "&deleteimage=true", shadowOf(webView).getLastLoadedUrl());
        // Pending main-looper tasks run before the check, so a finish queued after the delete load
        // is seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
