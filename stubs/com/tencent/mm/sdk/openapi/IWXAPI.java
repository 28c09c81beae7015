// Stand-in for the WeChat open SDK, which is not served here: the app's handle on the WeChat app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** Returns whether the request reached the WeChat app. */
	boolean sendReq(BaseReq req);
}
