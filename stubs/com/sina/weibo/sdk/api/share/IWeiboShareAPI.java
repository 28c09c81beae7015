// Stand-in for the Weibo share SDK, which is not served here: the app's handle on the Weibo app.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
	boolean registerApp();

	boolean isWeiboAppInstalled();

	/** Returns whether the request reached the Weibo app. */
	boolean sendRequest(Activity activity, BaseRequest request);
}
