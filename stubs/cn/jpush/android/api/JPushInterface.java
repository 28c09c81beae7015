// Stand-in for the JPush SDK, which is not served here (it needs a push server). It keeps whether
// push is stopped, the alias and tags the app set and whether it was started; the broadcasts a
// push would bring are the ACTION_* intents with EXTRA_* extras below, which a test sends to the
// app's receiver itself.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	/** The custom JSON payload of a push. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static boolean sInited;
	private static boolean sStopped;
	private static String sAlias;
	private static Set<String> sTags;

	public static void init(Context context) {
		sInited = true;
	}

	public static void stopPush(Context context) {
		sStopped = true;
	}

	public static void resumePush(Context context) {
		sStopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return sStopped;
	}

	/** A null alias or tags leaves that one as it is. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		if (alias != null) {
			sAlias = alias;
		}
		if (tags != null) {
			sTags = tags;
		}
	}

	public static String getAlias() {
		return sAlias;
	}

	public static Set<String> getTags() {
		return sTags;
	}

	/** Activity lifecycle reports, which only feed the service's statistics. */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
