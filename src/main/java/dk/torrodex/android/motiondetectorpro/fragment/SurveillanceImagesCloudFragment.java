/*
 * Shows a remote image gallery in a WebView whose address comes from a string resource with the
 * device's stored unique key filled in, and reloads it whenever the detection controller reports a
 * finished image transfer. The fragment listens to the controller only between resume and pause,
 * so those reloads happen only while it is in the foreground. An inner WebViewClient switches
 * between a loading overlay and an error overlay, using one shared flag. Page start resets the
 * flag, an error clears it, and page finish reads it to decide which overlay stays. Links
 * containing a configured address stay in the WebView, and other links are handed to an external
 * app.
 */
package dk.torrodex.android.motiondetectorpro.fragment;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import dk.torrodex.android.motiondetectorpro.activity.R;
import dk.torrodex.android.motiondetectorpro.controllers.DetectionController;
import dk.torrodex.android.motiondetectorpro.dataaccess.DbHandler;

public class SurveillanceImagesCloudFragment extends Fragment implements DetectionController.OnMotionDetectionControllerImageTransferInterface {

    private static final String TAG = SurveillanceImagesCloudFragment.class.getSimpleName();

    private DbHandler mDbHandler;
    private WebView mWebView;
    private WVClient mWebViewClient;
    private DetectionController mDetectionController;
    private View mWebViewErrorView;
    private View mWebViewLoadingView;
    /**
     * Starts true and is reset to true at every page start. onReceivedError sets it false, so
     * onPageFinished can tell whether the load that just ended failed.
     */
    private boolean mWebViewSuccessfullyLoaded = true;

    public static SurveillanceImagesCloudFragment newInstance() {
        SurveillanceImagesCloudFragment fragment = new SurveillanceImagesCloudFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SurveillanceImagesCloudFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_surveillance_cloud_images, container, false);

        Bundle arguments = getArguments();

        mDbHandler = new DbHandler(getActivity());
        mWebViewErrorView = view.findViewById(R.id.webViewErrorContainer);
        mWebViewLoadingView = view.findViewById(R.id.webViewLoadingContainer);

        mWebView = (WebView) view.findViewById(R.id.webView);

        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebViewClient = new WVClient();
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Every occurrence of the #uniquekey# placeholder in the URL resource is replaced with the
        // key read through DbHandler.
        String webCloudUrl = getString(R.string.url_image_generic_link).replaceAll("#uniquekey#", mDbHandler.getUniqueKey());
        mWebView.loadUrl(webCloudUrl);

        // onResume and onPause use this field without a null check, which works because a
        // fragment's onCreateView runs before its onResume.
        mDetectionController = DetectionController.getInstance(getActivity());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration is undone in onPause, so image-transfer callbacks only arrive while the
        // fragment is resumed.
        mDetectionController.registerImageTransferListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        mDetectionController.unRegisterImageTransferListener(this);
    }

    /**
     * Reloading starts a new page load, which runs onPageStarted again and so resets the flag and
     * the overlays. The null check covers a callback that arrives before the view exists.
     */
    @Override
    public void onImageTransfered() {
        if (mWebView != null)
            mWebView.reload();
    }

    private void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    private void showToast(String msg, int duration) {
        Toast toast = Toast.makeText(getActivity(), msg, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private class WVClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // This is a plain substring test against a resource string, so any URL containing that
            // text stays in the WebView whatever its host.
            if (url.contains(getString(R.string.url_webviewcheck_images))) {
                // This is my web site, so do not override; let my WebView load the page
                view.loadUrl(url);
            } else {
                // Otherwise, give the default behavior (open in browser)
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showToast("Could not find a web browser app on your device");
                }
            }
            // Both branches return true, telling the WebView the client handled the URL itself,
            // either by loading it directly or by passing it to an intent.
            return true;
        }

        /**
         * For a failing load, onPageStarted sets the flag to true and shows loading.
         * onReceivedError then sets it false and shows the error. onPageFinished sees false and
         * keeps the error visible.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Don't override error view if already set by onReceivedError
            if (mWebViewSuccessfullyLoaded) {
                mWebViewErrorView.setVisibility(View.GONE);
                mWebViewLoadingView.setVisibility(View.GONE);
            }
            else {
                mWebViewErrorView.setVisibility(View.VISIBLE);
                mWebViewLoadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mWebViewSuccessfullyLoaded = true;

            mWebViewErrorView.setVisibility(View.GONE);
            mWebViewLoadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Show error view
            mWebViewErrorView.setVisibility(View.VISIBLE);
            mWebViewLoadingView.setVisibility(View.GONE);
            mWebViewSuccessfullyLoaded = false;

            Log.e(TAG, "Error: " + errorCode + ", " + description);
        }

        /**
         * This is the API 23 overload. Only main-frame failures are forwarded to the older
         * handler, so a failing sub-resource such as one image does not mark the whole page as
         * failed.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame())
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
    }

}
