// Stand-in for the RongCloud IM SDK, which is not served here: one message of a conversation, as
// plain data.
package io.rong.imlib.model;

public class Message {
	private final String mTargetId;
	private final Conversation.ConversationType mConversationType;
	private final MessageContent mContent;

	private Message(String targetId, Conversation.ConversationType type, MessageContent content) {
		mTargetId = targetId;
		mConversationType = type;
		mContent = content;
	}

	public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
		return new Message(targetId, type, content);
	}

	public String getTargetId() {
		return mTargetId;
	}

	public Conversation.ConversationType getConversationType() {
		return mConversationType;
	}

	public MessageContent getContent() {
		return mContent;
	}
}
