// Stand-in for the RongCloud IM SDK, which is not served here: the body of a message, with the
// sender's profile it may carry.
package io.rong.imlib.model;

public abstract class MessageContent {
	private UserInfo mUserInfo;

	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		mUserInfo = userInfo;
	}
}
