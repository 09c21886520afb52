/*
 * Shows the url from an InlineOpenUrlObject in a WebView, with a progress bar during loads and the
 * error view when the main page fails. The WebViewClient callbacks share two fields. currentUrl
 * lets error callbacks ignore failures of sub-resources. loadFailed is set by markLoadFailed,
 * keeps onPageFinished from revealing a failed page, and is reset there and in onRetry. When
 * internal_back_enable is set, the action bar shows a close icon and back presses walk the page
 * history first.
 */
package ir.velsavan.iptv.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.melvavio.main.R;

import ir.jallavan.rghapp.ThemeUtils;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.model.InlineOpenUrlObject;

public class WebViewFragment extends PresenterFragment {


    WebView webView;
    /**
     * Holds the url of the main page, so only failures of that page, not of images or scripts
     * inside it, count as a failed load.
     */
    private String currentUrl;
    /**
     * Set between an error callback and the onPageFinished that follows it for the same load.
     */
    private boolean loadFailed;
    private final InlineOpenUrlObject urlObject;

    public WebViewFragment(InlineOpenUrlObject urlObject) {
        super();
        swipeBackEnabled = false;
        this.urlObject = urlObject;
    }

    // Hides the page and shows the error view when the main url fails to load.
    private void markLoadFailed() {
        loadFailed = true;
        webView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        showErrorView();
    }

    @Override
    protected void findViews() {
        super.findViews();
        webView = (WebView) findView(R.id.webView);
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        getFragmentView().setBackgroundColor(context.getResources().getColor(R.color.backgroundColorGrey));

        progressBar.setVisibility(View.INVISIBLE);

        // Only with internal_back_enable does the action bar get the close icon and themed
        // colours; otherwise just the title is set.
        if (urlObject != null && urlObject.internal_back_enable) {
            String title = urlObject.title != null ? ("" + urlObject.title) : "";
            // The action bar's back button (a close icon here) finishes the screen.
            actionBar.setBackButtonImage(R.drawable.ic_close_grey);
            actionBar.setItemsColor(ThemeUtils.getColor("actionBarDefaultIcon"), false);
            actionBar.setTitle(title);
            actionBar.setTitleColor(ThemeUtils.getColor("actionBarDefaultTitle"));
            actionBar.setBackgroundColor(ThemeUtils.getColor("actionBarDefault"));

        } else {
            actionBar.setTitle((urlObject.title != null ? ("" + urlObject.title) : ""));
        }

        webView = (WebView) findView(R.id.webView);
        progressBar = findView(R.id.progressBar);

        // JavaScript and DOM storage are enabled for pages that need them, while file and content
        // access are turned off so pages cannot read local file or content URLs.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // This setting only exists from API 17, so it is applied behind a version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.INVISIBLE);

                // onPageFinished also fires after a failed load, so the flag keeps the page hidden
                // behind the error view. It is then cleared so the next load can show.
                if (!loadFailed) {
                    webView.setVisibility(View.VISIBLE);
                }

                loadFailed = false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                try {
                    // A url and the same url with one slash appended are both accepted as the main
                    // page. Exceptions, such as a null failingUrl, are swallowed.
                    if (failingUrl.equals(currentUrl) || failingUrl.equals(currentUrl + "/")) {
                        markLoadFailed();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                try {
                    // WebResourceRequest.getUrl needs API 21, so HTTP errors are ignored on older
                    // versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (request.getUrl().toString().equals(currentUrl)) {
                            int statusCode = errorResponse.getStatusCode();
                            // Any client or server status from 400 through 599 on the main url
                            // counts as a failed load.
                            if (statusCode >= 400 && statusCode < 600) {
                                markLoadFailed();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView follow links itself instead of handing them to
                // another app.
                return false;
            }

        });
        // currentUrl must be set before loadUrl, because the error callbacks compare against it.
        currentUrl = urlObject.url;
        webView.loadUrl(urlObject.url);
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // The WebView is destroyed after the base class tears down, releasing its native
        // resources.
        webView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.web_fragment;
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // The flag is cleared before reloading so that a successful reload makes the page visible
        // again in onPageFinished.
        loadFailed = false;
        webView.reload();
    }

    @Override
    protected void showErrorView() {
        super.showErrorView();
        progressBar.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    // Navigates back inside the page history before closing the fragment.
    @Override
    public boolean onBackPressed() {
        // Without internal_back_enable, or with no page history, the press goes straight to the
        // superclass.
        if (urlObject != null && urlObject.internal_back_enable) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return false;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
    }
}
