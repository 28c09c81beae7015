// Stand-in for the WeChat open SDK, which is not served here: a web page to share, as plain data.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
