/*
 * Shows the URL passed in the COMMAND_URL intent extra in a WebView, switching between loading,
 * page and error layouts as WVClient reports progress. Tapped links are never loaded in place:
 * WVClient sends each to WebviewImage, to a new Webview, or to an external viewer. An error flag
 * shared by WVClient and onResume keeps the error layout in place once a load fails, until the
 * next resume reloads the page and clears the flag. The back key walks the WebView history before
 * leaving the activity.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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

/**
 * Activity responsible for viewing online content.
 */

public class Webview extends BaseActivity  {

    private String webViewUrl = "";
    private WebView webview;
    private static final String TAG = Webview.class.getSimpleName();
    /**
     * Screen ids understood by changeScreen; any other value changes nothing.
     */
    private static final int SCREEN_LOADING = 1;
    private static final int SCREEN_WEBVIEW = 2;
    private static final int SCREEN_ERROR = 3;
    private LinearLayout webviewLoadingLayout;
    /**
     * Intent extra key, used both to read this activity's URL and to pass URLs on to the
     * activities opened for links.
     */
    public static final String COMMAND_URL = "URL";

    private TextView infoText;
    private ProgressBar progressBar;

    private WVClient webViewClient;
    /**
     * Once true, page start and finish events no longer switch screens, so the error layout stays
     * visible.
     */
    private boolean error = false;

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(this, getString(R.string.splunk_id));
        // Must run before setContentView, because requestWindowFeature is rejected once content
        // has been added.
        setScreen();

        Bundle extras = getIntent().getExtras();
        // The URL is replaced only when the extra is present; otherwise the field keeps its
        // initializer.
        if (extras != null && extras.containsKey(COMMAND_URL)) {
            webViewUrl = extras.getString(COMMAND_URL);
        }

        setContentView(R.layout.webview);
        webview = (WebView) findViewById(R.id.webview);
        webview.setBackgroundColor(Color.TRANSPARENT);
        infoText = (TextView)findViewById(R.id.WebViewText);
        webviewLoadingLayout = (LinearLayout)findViewById(R.id.webviewlinearlayout);
        progressBar = (ProgressBar) findViewById(R.id.WebViewProgressbar);

        WebSettings webSettings = webview.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);

        webViewClient = new WVClient();
        // The client is attached before loadUrl so the first page's callbacks already reach
        // WVClient.
        webview.setWebViewClient(webViewClient);
        webview.loadUrl(webViewUrl);
        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

    }

    private class WVClient extends WebViewClient {
        /**
         * The image check runs first, so a URL containing both check strings opens WebviewImage.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //Check if image url
            if(url.contains(getString(R.string.url_webviewcheck_image))){
                Intent i = new Intent(view.getContext(), WebviewImage.class);
                i.putExtra(COMMAND_URL, url);
                startActivityForResult(i, 0);
            }else if(url.contains(getString(R.string.url_webviewcheck_images))){
                Intent i = new Intent(view.getContext(), Webview.class);
                i.putExtra(COMMAND_URL, url);
                startActivityForResult(i, 0);
            }else{
                Intent i = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(url));
                startActivity(i);
            }
            // Returning true stops the WebView from loading the link itself; the page stays on its
            // current URL.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(!error){
                // Reveals the page only when no error has occurred since the last resume.
                changeScreen(SCREEN_WEBVIEW);
            }
        }
        @Override
        public void onPageStarted (WebView view, String url, Bitmap favicon){
            if(!error){
                changeScreen(SCREEN_LOADING);
            }
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
            // The flag is set before switching so later start and finish callbacks cannot hide the
            // error layout.
            error = true;
            changeScreen(SCREEN_ERROR);
        }
    }

    public boolean shouldOverrideUrlLoading(WebView view,String url){
        view.loadUrl(url);
        return true;
    }

    /**
     * The View parameter matches the signature a layout onClick handler needs.
     */
    public void refresh(View button){
        webview.reload();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history while there is any; only at the first page does the
        // default handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            Log.d("Webview", "Back");
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void changeScreen(int screen){
        if(screen == SCREEN_LOADING){
            webviewLoadingLayout.setVisibility(View.VISIBLE);
            webview.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

        }else if(screen == SCREEN_WEBVIEW){
            webviewLoadingLayout.setVisibility(View.GONE);
            webview.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

        }else if(screen == SCREEN_ERROR){
            // The error screen reuses the loading layout, swapping in the error text and hiding
            // the progress bar with INVISIBLE so its space is kept.
            webviewLoadingLayout.setVisibility(View.VISIBLE);
            webview.setVisibility(View.GONE);

            progressBar.setVisibility(View.VISIBLE);
            infoText.setText(getText(R.string.webbivew_error_text));
            progressBar.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Also runs right after onCreate, so on first start the page just requested is reloaded here.
     */
    public void onResume(){
        super.onResume();
        Log.d(TAG, "onResume");
        webview.reload();
        // Clearing the flag lets the reload's start and finish events switch screens again.
        error = false;
    }

    public void setScreen(){
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Locks the activity to portrait orientation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
