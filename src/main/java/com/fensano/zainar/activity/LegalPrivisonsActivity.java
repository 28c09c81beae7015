/*
 * Web page screen that shows either the fixed privacy page or a party story URL passed in the
 * intent, with a title to match. Story URLs get the user's token as a request header only when
 * isAppServerUrl accepts them; other non-null URLs load without it. initView runs before any load
 * because it looks up and configures the WebView that the loads use.
 */
package com.fensano.zainar.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.net.CustomWebClient;
import com.fensano.zainar.net.pojo.Configure;

import java.util.HashMap;
import java.util.Map;

/**
 * 法律条文界面
 */
public class LegalPrivisonsActivity extends BaseActivity {
	private static final String URL = "http://www.app.example/app/privacy.html";
	private WebView mWbLegalPrivison;
	private boolean mIsStory;
	private TextView mTitle,mTv;
	private String url;
	private Map<String, String> extraHeaders = new HashMap<String, String>();
	private Configure mConfig;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legal_provisions);
		// Story URL; when it is null in story mode, nothing is loaded and only the title is set.
		url = getIntent().getStringExtra("key_story_url");
		mIsStory =  getIntent().getBooleanExtra("key_is_story", false);
		mConfig = getConfig();
		initView();
		if(!mIsStory){
			mWbLegalPrivison.loadUrl(URL);
			mTitle.setText(R.string.title_legal_privisons);
		}else{
			if (isAppServerUrl(url)) {
				// The token header is added only for https URLs on the app's own domain.
				extraHeaders.put("Token", mConfig.getToken());
				mWbLegalPrivison.loadUrl(url, extraHeaders);
			} else if (url != null) {
				// Any other story URL loads with no extra headers.
				mWbLegalPrivison.loadUrl(url);
			}
			mTitle.setText(R.string.text_party_story);
		}
	}

	/**
	 * Comparison ignores case. Only https is accepted, for "app.example" or any
	 * subdomain. The leading dot in the suffix rejects hosts such as "myapp.example".
	 */
	private boolean isAppServerUrl(String target) {
		if (target == null) {
			return false;
		}
		Uri uri = Uri.parse(target);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null) {
			return false;
		}
		scheme = scheme.toLowerCase();
		host = host.toLowerCase();
		if (!"https".equals(scheme)) {
			return false;
		}
		// Reached only for https, so an http URL on the same host has already returned false.
		return "app.example".equals(host) || host.endsWith(".app.example");
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTv = (TextView)findViewById(R.id.tv_network_bad);
		mWbLegalPrivison = (WebView) findViewById(R.id.wb_legal_provisions);
		mWbLegalPrivison.getSettings().setJavaScriptEnabled(true);
		// Pages always come from the network, never from the WebView cache.
		mWbLegalPrivison.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		String userAgent = mWbLegalPrivison.getSettings().getUserAgentString();
		// Appends a space, the app name, "/" and the stored app version to the default user agent.
		mWbLegalPrivison.getSettings().setUserAgentString(userAgent+" "+getString(R.string.app_name)+"/"+mConfig.getAppVersion());
		// The client receives the network-error text view and the token.
		mWbLegalPrivison.setWebViewClient(new CustomWebClient(this, null,mTv, mConfig.getToken()));
	}

}
