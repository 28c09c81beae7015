// Stand-in for the Weibo share SDK, which is not served here: a post made of text and a shared
// page, as plain data.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public WebpageObject mediaObject;
}
