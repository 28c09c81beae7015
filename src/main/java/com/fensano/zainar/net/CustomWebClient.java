/*
 * Serves as the WebView client for pages that talk to the app through requests to a page named
 * zainar.html, answering those requests locally instead of from the network. The action number on
 * each such request decides what happens: 1001 returns the token in a small HTML body, but only to
 * the share origin from the app config, and 2001 opens the party-creation screen from JSON data.
 * All other requests get the default handling. Page start and finish drive the pull-to-refresh
 * spinner, and load errors reveal the supplied view; either view may be null.
 */
package com.fensano.zainar.net;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fensano.zainar.activity.IBaseActivity;
import com.fensano.zainar.activity.partygroup.CreatePartyShortCutActivity;
import com.fensano.zainar.net.pojo.PartyDetail;
import com.fensano.zainar.util.JsonUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CustomWebClient extends WebViewClient {

    private SwipeRefreshLayout swipeRefreshLayout;
    private Context context;
    private String token;
    private View mView;

    /**
     * The token check for action 1001 casts context to IBaseActivity to read the share URL, so
     * context must implement it; view is the one revealed on load errors.
     */
    public CustomWebClient(Context context, SwipeRefreshLayout swLayout, View view, String token) {
        this.context = context;
        this.swipeRefreshLayout = swLayout;
        this.token = token;
        this.mView = view;
    }

    /**
     * Both error callbacks, the older one with a code and URL and the newer one with request
     * objects, behave the same, so the fallback view shows whichever one the platform calls.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        view.loadUrl("");
        if (mView != null) {
            mView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        view.loadUrl("");
        if (mView != null) {
            mView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The spinner stays on from each page start until onPageFinished turns it off.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 拦截WebView请求方式
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // A null return makes WebView fetch the request itself, and null is also what comes back
        // if decoding throws.
        WebResourceResponse response = null;
        try {
            // The match is tested on the raw url, while query parameters are read from the decoded
            // copy, so an encoded action or data value arrives already decoded once.
            String address = URLDecoder.decode(url,"UTF-8");
            Uri uri = Uri.parse(address);
            if (url.contains("zainar.html")) {
                String action = uri.getQueryParameter("action");

                StringBuilder sb = new StringBuilder();
                sb.append("<!DOCTYPE html><html><head></head><body>");
                // A missing or empty action still yields an HTML page, just with an empty body.
                if (!TextUtils.isEmpty(action)) {
                    int num = Integer.valueOf(action);
                    switch (num) {
                        // Uri reports -1 for a missing port, so a share URL without a port refuses
                        // a request that names port 443 explicitly, even on the same host.
                        case 1001:
                            // The token goes only to the share module's own origin, which the
                            // server names, and is written as HTML text.
                            Uri share = Uri.parse(String.valueOf(((IBaseActivity) context).getConfig().shareUrl));
                            if (TextUtils.equals(share.getScheme(), uri.getScheme())
                                    && TextUtils.equals(share.getHost(), uri.getHost()) && share.getPort() == uri.getPort()) {
                                sb.append(TextUtils.htmlEncode(String.valueOf(token)));
                            }
                            break;
                        // Action 2001 writes nothing into the body and only starts the party
                        // screen; any unlisted number also leaves the body empty.
                        case 2001:
                            String jsonString = uri.getQueryParameter("data");
                            toCreateParty(jsonString);
                            break;
                    }
                }
                sb.append("</body></html>");
                if (sb.toString() != null) {
                    InputStream is = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));

                    //UTF-8 here!!!
                    response = new WebResourceResponse("text/html", "UTF-8", is);
                }
            } else {
                response = super.shouldInterceptRequest(view, url);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel(); // Refuse pages with SSL certificate errors
    }

    /**
     * 打开创建聚会页面
     */
    private void toCreateParty(String jsonString) {
        // If parsing yields null, no screen opens and the request still gets its empty page.
        PartyDetail partyDetail = JsonUtil.getPartyDetail(jsonString);
        if (partyDetail != null) {
            Bundle bundle = new Bundle();
            // The parsed detail travels under the key extra_party_detail, so whatever reads the
            // Intent must use that exact key.
            bundle.putSerializable("extra_party_detail", partyDetail);
            Intent intent = new Intent(context, CreatePartyShortCutActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }
}
