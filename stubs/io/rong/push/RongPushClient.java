// Stand-in for the RongCloud push SDK, which is not served here: the kinds of conversation a push
// notification belongs to.
package io.rong.push;

public class RongPushClient {
	public enum ConversationType {
		PRIVATE("private"), GROUP("group");

		private final String mName;

		ConversationType(String name) {
			mName = name;
		}

		public String getName() {
			return mName;
		}
	}
}
