/*
 * Shows the configured share page in a WebView inside a swipe-to-refresh layout, reloading with a
 * random query value so a cached copy is never reused. The mError flag is cleared before every
 * load, set by ShareWebClient when the main page fails, and read when loading finishes to show or
 * hide the network error text. Link taps never navigate in place: they open WebviewActivity, and
 * only when the current page loaded without errors.
 */
package com.fensano.zainar.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.activity.WebviewActivity;
import com.fensano.zainar.net.CustomWebClient;
import com.fensano.zainar.net.pojo.Configure;

public class PartyShareFragment extends BaseFragment {
  public static final String KEY_TYPE = "type";
  public static final int TYPE_SHARE = 1;

  private WebView mWbShare;
  private View mRootView;
  private boolean mError;
  private TextView mTv;
  private SwipeRefreshLayout mSwlayout;
  private Configure mConfig;

  public static PartyShareFragment newInstance(int type) {
    PartyShareFragment pf = new PartyShareFragment();
    Bundle bundle = new Bundle();
    bundle.putInt(KEY_TYPE, type);
    pf.setArguments(bundle);
    return pf;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    if (mRootView == null) {
      // mConfig must be non-null here, since initView reads the share url, app version and token
      // from it.
      mConfig = getConfig();
      mRootView = inflater.inflate(R.layout.fragment_party_share, container, false);
      initView(mRootView);
    }

    // 缓存的rootView需要判断和移除已经有的parent, 否则会导致rootView已经有parent。
    ViewGroup parent = (ViewGroup) mRootView.getParent();
    if (parent != null) {
      parent.removeView(mRootView);
    }

    return mRootView;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
  private void initView(View view) {
    mSwlayout = (SwipeRefreshLayout) view.findViewById(R.id.sw_layout);
    mTv = (TextView) view.findViewById(R.id.tv_network_bad);

    mSwlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // The error state is cleared first, so the error text comes back only if this reload fails
        // too.
        mTv.setVisibility(View.GONE);
        mError = false;

        //reload page, include random
        mWbShare.loadUrl(mConfig.shareUrl + "?random=" + Math.random());
      }
    });

    mWbShare = (WebView) view.findViewById(R.id.wb_party_share);
    mWbShare.getSettings().setJavaScriptEnabled(true);
    // The cache is bypassed both by this setting and by the random parameter on each load.
    mWbShare.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

    String userAgent = mWbShare.getSettings().getUserAgentString();
    // The default user agent gets a space, the app name, a slash and the app version appended.
    mWbShare.getSettings().setUserAgentString(
            userAgent + " " + getString(R.string.app_name) + "/" + mConfig.getAppVersion());
    // The client gets the refresh layout, the error text view and the token from the config;
    // mError is a fragment field it sets.
    mWbShare.setWebViewClient(new ShareWebClient(getActivity(), mSwlayout, mTv, mConfig.getToken()));

    mTv.setVisibility(View.GONE);
    mError = false;

    // 加随机参数，避免缓存
    mWbShare.loadUrl(mConfig.shareUrl + "?random=" + Math.random());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (mWbShare != null) {
      // clearCache(true) also removes the cached files on disk.
      mWbShare.clearCache(true);
    }
  }

  /**
   * Calls each super method first and only adds the error flag handling and link interception.
   */
  private class ShareWebClient extends CustomWebClient {
    public ShareWebClient(Context context, SwipeRefreshLayout swLayout, View view, String token) {
      super(context, swLayout, view, token);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      // This older form has no request to check, so any error it reports sets the flag.
      super.onReceivedError(view, errorCode, description, failingUrl);
      mError = true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request,
        WebResourceError error) {
      super.onReceivedError(view, request, error);
      // Errors from subresources such as images are ignored; only a failing main page marks the
      // load as failed.
      if (request.isForMainFrame()) {
        mError = true;
      }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request,
        WebResourceResponse errorResponse) {
      super.onReceivedHttpError(view, request, errorResponse);
      // An HTTP error status on the main page, such as 404, counts as a failure too.
      if (request.isForMainFrame()) {
        mError = true;
      }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);

      if (mError) {
        // 异常上面显示异常界面
        mTv.setVisibility(View.VISIBLE);
      } else {
        // 正常不再显示异常界面
        mTv.setVisibility(View.GONE);
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Returning true in every case keeps the WebView on the share page; while mError is set the
      // tap is simply dropped.
      if (!mError) {
        // 没有异常才进入子Activity
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
      }

      return true;
    }
  }
}
