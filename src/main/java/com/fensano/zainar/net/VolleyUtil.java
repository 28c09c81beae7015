package com.fensano.zainar.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.fensano.zainar.util.StringUtil;

import java.util.regex.Matcher;

/**
 * 全局唯一的 Volley 请求队列，由 MyApplication 调用 init 建立
 */
public class VolleyUtil {

	private static RequestQueue mRequestQueue;

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context, new HurlStack(VolleyUtil::serverUrl));
	}

	/**
	 * 系统属性 app.server 设置时，把 https://<主机>.example/v1_1_0/ 前缀换成它；否则原样返回
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("app.server");
		if (url == null || StringUtil.isTrimBlank(server)) {
			return url;
		}
		return url.replaceFirst("^https://[^/]+\\.example/v1_1_0/", Matcher.quoteReplacement(server));
	}

	/**
	 * 以调用者（Activity、Fragment 等）为 tag 加入队列
	 */
	public static void addRequest(Request<?> request, Object tag) {
		request.setTag(tag);
		mRequestQueue.add(request);
	}
}
