// Stand-in for the RongCloud push SDK, which is not served here: the receiver an app extends to
// hear of push notifications. It hands the broadcasts io.rong.push.intent.MESSAGE_ARRIVED and
// MESSAGE_CLICKED to the matching method, with the message read from the intent's extras.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
	public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_MESSAGE_ARRIVED.equals(action)) {
			onNotificationMessageArrived(context, PushNotificationMessage.fromExtras(intent.getExtras()));
		} else if (ACTION_MESSAGE_CLICKED.equals(action)) {
			onNotificationMessageClicked(context, PushNotificationMessage.fromExtras(intent.getExtras()));
		}
	}

	/** Returns true when the app showed the notification itself. */
	public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

	public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);
}
