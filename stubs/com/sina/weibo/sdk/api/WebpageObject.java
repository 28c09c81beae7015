// Stand-in for the Weibo share SDK, which is not served here: a web page to share, as plain data.
package com.sina.weibo.sdk.api;

public class WebpageObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;
	public byte[] thumbData;
}
