package com.fensano.zainar.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import backend.BackendServer;

import com.fensano.zainar.AppTest;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.partygroup.PartyGroupDetailActivity;
import com.fensano.zainar.db.DatabaseHelper;
import com.fensano.zainar.db.impl.MyGroupsImpl;
import com.fensano.zainar.im.NotiticationHelper;

import io.rong.imkit.ConversationActivity;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** group messages through RongIM and its push channel, and being signed in elsewhere */
public class ImTest extends AppTest {

	static void disturb(boolean on) {
		app().getSharedPreferences("ht_framework", Context.MODE_PRIVATE).edit().putBoolean("is_disturb", on).commit();
	}

	/** Robolectric makes a new application for each test; the notification helper keeps the first one's */
	@Before
	public void forgetTheNotificationHelper() throws Exception {
		Field instance = NotiticationHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void groupMessagesCountOnTheGroupBadgeNotifyUnlessDoNotDisturbAndAnotherDeviceLogsOut() {
		BackendServer.User me = registered("chatter", "13910000031", "secret");
		BackendServer.Group group = new BackendServer.Group("31");
		group.info.addProperty("GroupName", "Climbers");
		group.info.addProperty("IMGroupId", "31");
		group.roles.put(me.id, 1);
		server.groups.put(group.id, group);
		MainActivity main = loginAs("chatter", "13910000031");
		until(() -> RongIMClient.getInstance().getToken() != null);
		assertEquals("im-chatter", RongIMClient.getInstance().getToken());
		main.findViewById(R.id.btn_tab_group).performClick();
		MyGroupsImpl groups = new DatabaseHelper(app()).getmMyGroupsDaoImpl();
		until(() -> groups.getMyGroupByGroupId("31") != null);
		Intent open = new Intent(main, PartyGroupDetailActivity.class).putExtra("group_id", "31").putExtra("group_name", "Climbers").putExtra("group_role", 1);
		PartyGroupDetailActivity detail = Robolectric.buildActivity(PartyGroupDetailActivity.class, open).setup().get();
		View badge = detail.findViewById(R.id.tv_count_bottom);
		NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

		RongIMClient.receive(Message.obtain("31", Conversation.ConversationType.GROUP, new MessageContent() {}), 0);
		until(() -> "1".equals(MeTest.text(badge, R.id.tv_count_bottom)));
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("Climbers", shadowOf(notices).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
		// tapping the notice opens the group's conversation
		Intent tap = shadowOf(shadowOf(notices).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(ConversationActivity.class.getName(), app().getPackageManager().resolveActivity(tap, 0).activityInfo.name);
		assertEquals("Climbers", Robolectric.buildActivity(ConversationActivity.class, tap).setup().get().getTitle().toString());
		notices.cancelAll();
		disturb(true);
		RongIMClient.receive(Message.obtain("31", Conversation.ConversationType.GROUP, new MessageContent() {}), 0);
		until(() -> "2".equals(MeTest.text(badge, R.id.tv_count_bottom)));
		Intent arrived = new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED).putExtra(PushNotificationMessage.EXTRA_TARGET_ID, "31")
				.putExtra(PushNotificationMessage.EXTRA_CONVERSATION_TYPE, "group").putExtra(PushNotificationMessage.EXTRA_PUSH_CONTENT, "Hello");
		app().sendBroadcast(arrived);
		until(() -> groups.getMyGroupByGroupId("31").getMsgCount() == 3);
		assertEquals(0, shadowOf(notices).getAllNotifications().size());
		disturb(false);
		app().sendBroadcast(arrived);
		until(() -> groups.getMyGroupByGroupId("31").getMsgCount() == 4);
		assertEquals("Hello", shadowOf(notices).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

		String token = main.getConfig().getToken();
		RongIMClient.changeStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
		until(() -> detail.getString(R.string.toast_other_device).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(server.tokens.containsKey(token));
		next(detail, LoginActivity.class);
	}
}
