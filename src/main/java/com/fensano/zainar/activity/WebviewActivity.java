/*
 * Shows the page named by the "url" intent extra in a WebView, with caching off, JavaScript on and
 * a user agent extended with the app name and configured version. The WebClient subclass sets
 * mError on any load error. When the page finishes, it shows either a network-error title or the
 * page's own title, then clears the flag. Back presses step through the WebView history first and
 * leave the activity only when there is no page to go back to.
 */
package com.fensano.zainar.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.net.CustomWebClient;
import com.fensano.zainar.net.pojo.Configure;

public class WebviewActivity extends BaseActivity {

    private WebView mWebview;
    private TextView mTv;
    private TextView mTvTitle;
    private String mUrl;
    private Configure mConfig;
    /**
     * Set by either onReceivedError overload, then read and cleared in onPageFinished.
     */
    private boolean mError = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        mUrl = getIntent().getStringExtra("url");

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mWebview = (WebView) findViewById(R.id.webview);
        mTv = (TextView) findViewById(R.id.tv_network_bad);

        mConfig = getConfig();
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebview.getSettings().setJavaScriptEnabled(true);

        // Appends a space, the app_name string, a slash and the configured app version to the
        // default agent string, so pages can tell requests from this app apart.
        String userAgent = mWebview.getSettings().getUserAgentString();
        mWebview.getSettings().setUserAgentString(
                userAgent + " " + getString(R.string.app_name) + "/"
                        + mConfig.getAppVersion());
        
        // No refresh layout is passed; mTv serves as the error view, and the configured token is
        // handed to CustomWebClient.
        mWebview.setWebViewClient(new WebClient(this, null, mTv,mConfig.getToken()));
        
        mWebview.loadUrl(mUrl);
    }
    
    @Override
    public void onBackPressed() {

        if (!back()) {
            super.onBackPressed();
        }
    }
    
    /**
     * Returns true only when the WebView had history and stepped back, so onBackPressed leaves the
     * activity open.
     */
    private boolean back() {
        boolean handled = false;
        if (mWebview.canGoBack()) {
            mWebview.goBack();
            handled = true;
        }
        return handled;
    }

    private class WebClient extends CustomWebClient
    {
        public WebClient(Context context, SwipeRefreshLayout swLayout,
                View errorView, String token) {
            super(context, swLayout, errorView, token);
        }

        /**
         * Both overloads set the flag because which one is called depends on the platform level.
         * The flag is cleared once the page finishes, so later pages show their own title.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mError = true;
        }
        
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                WebResourceError error) {
            super.onReceivedError(view, request, error);
            mError = true;
        }
     
        
        @Override
        public void onPageFinished(WebView view, String url) {
           
            super.onPageFinished(view, url);
            if (mError)
            {
                mTvTitle.setText(R.string.error_network_bad);
                mError = false;
            }
            else
            {
                // Without a recorded error, the title bar shows the loaded document's own title.
                mTvTitle.setText(view.getTitle());
            }
            
        }
    }
}
