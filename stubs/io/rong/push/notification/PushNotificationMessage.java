// Stand-in for the RongCloud push SDK, which is not served here: a push notification of a chat
// message, read from the extras of the broadcast that carries it (keys EXTRA_*; the conversation
// type by its name, e.g. "group").
package io.rong.push.notification;

import android.os.Bundle;

import io.rong.push.RongPushClient;

public class PushNotificationMessage {
	public static final String EXTRA_TARGET_ID = "targetId";
	public static final String EXTRA_CONVERSATION_TYPE = "conversationType";
	public static final String EXTRA_PUSH_CONTENT = "pushContent";
	public static final String EXTRA_RECEIVED_TIME = "receivedTime";

	private String mTargetId;
	private RongPushClient.ConversationType mConversationType = RongPushClient.ConversationType.GROUP;
	private String mPushContent;
	private long mReceivedTime;

	static PushNotificationMessage fromExtras(Bundle extras) {
		PushNotificationMessage msg = new PushNotificationMessage();
		if (extras == null) {
			extras = new Bundle();
		}
		msg.mTargetId = extras.getString(EXTRA_TARGET_ID);
		String type = extras.getString(EXTRA_CONVERSATION_TYPE);
		for (RongPushClient.ConversationType t : RongPushClient.ConversationType.values()) {
			if (t.getName().equals(type)) {
				msg.mConversationType = t;
			}
		}
		msg.mPushContent = extras.getString(EXTRA_PUSH_CONTENT);
		// Without a time in the extras, the message arrived now.
		msg.mReceivedTime = extras.getLong(EXTRA_RECEIVED_TIME, System.currentTimeMillis());
		return msg;
	}

	public String getTargetId() {
		return mTargetId;
	}

	public RongPushClient.ConversationType getConversationType() {
		return mConversationType;
	}

	public String getPushContent() {
		return mPushContent;
	}

	public long getReceivedTime() {
		return mReceivedTime;
	}
}
