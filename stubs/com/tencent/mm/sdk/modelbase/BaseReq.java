// Stand-in for the WeChat open SDK, which is not served here: a request sent to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
