// Stand-in for the RongCloud IM kit, which is not served here (it needs a messaging server).
// connect() answers on the main looper: a non-empty token connects and answers the current user's
// id (setCurrentUserInfo) or, with none set, the token; an empty one is an incorrect token. The
// kit keeps the user profiles and input-bar entries it is given, and starting a conversation
// opens the stand-in ConversationActivity. Connection state and listeners live in RongIMClient.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {
	private static final RongIM sInstance = new RongIM();
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private UserInfo mCurrentUserInfo;
	private final Map<String, UserInfo> mUserInfoCache = new HashMap<String, UserInfo>();
	private final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> mExtendProviders =
			new HashMap<Conversation.ConversationType, InputProvider.ExtendProvider[]>();

	public static RongIM getInstance() {
		return sInstance;
	}

	public static void init(Context context) {
	}

	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				if (token == null || token.isEmpty()) {
					callback.onTokenIncorrect();
					return;
				}
				RongIMClient.getInstance().setConnected(token);
				UserInfo me = sInstance.mCurrentUserInfo;
				callback.onSuccess(me != null ? me.getUserId() : token);
			}
		});
	}

	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
		RongIMClient.setOnReceiveMessageListener(listener);
	}

	public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
		RongIMClient.setConnectionStatusListener(listener);
	}

	public static void resetInputExtensionProvider(Conversation.ConversationType type,
			InputProvider.ExtendProvider[] providers) {
		sInstance.mExtendProviders.put(type, providers);
	}

	public InputProvider.ExtendProvider[] getInputExtensionProviders(Conversation.ConversationType type) {
		return mExtendProviders.get(type);
	}

	public void logout() {
		RongIMClient.getInstance().logout();
	}

	public void disconnect() {
		RongIMClient.getInstance().disconnect();
	}

	public void setCurrentUserInfo(UserInfo userInfo) {
		mCurrentUserInfo = userInfo;
	}

	public UserInfo getCurrentUserInfo() {
		return mCurrentUserInfo;
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		mUserInfoCache.put(userInfo.getUserId(), userInfo);
	}

	public UserInfo getUserInfoFromCache(String userId) {
		return mUserInfoCache.get(userId);
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
				.appendPath("conversation").appendPath(type.getName())
				.appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title).build();
		Intent intent = new Intent(context, ConversationActivity.class);
		intent.setData(uri);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public void startGroupChat(Context context, String groupId, String title) {
		startConversation(context, Conversation.ConversationType.GROUP, groupId, title);
	}
}
