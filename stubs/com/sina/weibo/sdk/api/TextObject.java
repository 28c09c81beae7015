// Stand-in for the Weibo share SDK, which is not served here: the text of a post, as plain data.
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
