/*
 * Shows one web page, whose URL comes from the launching intent's URL extra, on a portrait screen
 * with no title bar. The screen swaps between a loading panel, the page and an error message. The
 * inner client drives these swaps from page start, finish and error callbacks, and the error flag
 * holds the error panel until the activity resumes. Links whose URL contains the marker stay in
 * the webview and others go to an external viewer, while a page loaded with the delete flag closes
 * the activity.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.splunk.mint.Mint;

public class WebviewImage extends BaseActivity {

    /**
     * Intent extra key under which callers pass the page URL; if it is absent, the URL stays
     * empty.
     */
    public static final String COMMAND_URL = "URL";

    private static final String TAG = "WebviewImage";

    /**
     * Screen IDs accepted by changeScreen; any other value leaves every visibility unchanged.
     */
    private static final int SCREEN_LOADING = 1;

    private static final int SCREEN_WEBVIEW = 2;

    private static final int SCREEN_ERROR = 3;


    private WVClient webViewClient;

    private WebView webview;
    private String webViewUrl = "";
    private LinearLayout webviewLoadingLayout;
    private ProgressBar progressBar;
    private TextView infoText;

    /**
     * Set by onReceivedError and cleared in onResume; while it is set, page start and finish
     * callbacks leave the error panel in place.
     */
    private boolean error = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // splunk init
        Mint.initAndStartSession(this, getString(R.string.splunk_id));
        // setScreen calls requestWindowFeature, which Android only accepts before setContentView,
        // so this call must stay ahead of the layout call below.
        setScreen();

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(COMMAND_URL)) {
                webViewUrl = extras.getString(COMMAND_URL);
            }
        }
        setContentView(R.layout.webviewimage);
        webview = (WebView) findViewById(R.id.webview);
        webview.setBackgroundColor(Color.TRANSPARENT);
        infoText = (TextView) findViewById(R.id.WebViewText);
        webviewLoadingLayout = (LinearLayout) findViewById(R.id.webviewlinearlayout);
        progressBar = (ProgressBar) findViewById(R.id.WebViewProgressbar);


        final WebSettings settings = webview.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(true);

        // Make sure javascript is enabled
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        // The client is attached before loadUrl so that the first page's start and finish
        // callbacks already switch between the loading panel and the page.
        webViewClient = new WVClient();
        webview.setWebViewClient(webViewClient);
        webview.loadUrl(webViewUrl);
        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }


    public void deleteImage(View view) {
        // reload the current page with the delete flag; onPageFinished then closes the activity
        webview.loadUrl(webview.getUrl() + "&deleteimage=true");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the webview's history first and falls through to default handling,
        // which normally closes the activity, only when there is no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * SCREEN_LOADING and SCREEN_ERROR both hide the webview and show the loading layout; the error
     * case also swaps in the error text and hides the spinner, while SCREEN_WEBVIEW hides the
     * loading layout instead.
     */
    public void changeScreen(int ScreenID) {
        if (ScreenID == SCREEN_LOADING) {
            webviewLoadingLayout.setVisibility(View.VISIBLE);
            webview.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        if (ScreenID == SCREEN_WEBVIEW) {
            webviewLoadingLayout.setVisibility(View.GONE);
            webview.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
        if (ScreenID == SCREEN_ERROR) {
            webviewLoadingLayout.setVisibility(View.VISIBLE);
            webview.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            infoText.setText(getText(R.string.webbivew_error_text));
            progressBar.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag lets later page loads switch screens again once the activity is back
        // in the foreground.
        error = false;
    }

    @Override
    public void setScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private class WVClient extends WebViewClient {

        // URLs containing "iawv" stay in this webview,
        // all others are launched in the external browser
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("iawv")) {
                view.loadUrl(url);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            // Both branches return true, so the webview never loads the URL on its own: the
            // internal case is loaded explicitly and the external case is handed to an ACTION_VIEW
            // intent.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!error) {
                // Example: after deleteImage, a page at page?id=7 is reloaded as
                // page?id=7&deleteimage=true, which matches here and closes the activity instead
                // of showing the page.
                if (url.contains("deleteimage=true")) {
                    finish();
                } else {
                    changeScreen(SCREEN_WEBVIEW);
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!error) {
                changeScreen(SCREEN_LOADING);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // The flag is set before the switch so that an onPageFinished call following the
            // failed load does not replace the error panel with the webview.
            error = true;
            changeScreen(SCREEN_ERROR);
        }
    }
}
