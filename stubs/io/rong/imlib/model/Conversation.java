// Stand-in for the RongCloud IM SDK, which is not served here: the kinds of conversation.
package io.rong.imlib.model;

public class Conversation {
	public enum ConversationType {
		PRIVATE("private"), GROUP("group");

		private final String mName;

		ConversationType(String name) {
			mName = name;
		}

		/** The name used in conversation URIs (rong://<package>/conversation/<name>). */
		public String getName() {
			return mName;
		}
	}
}
