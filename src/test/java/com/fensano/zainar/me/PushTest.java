package com.fensano.zainar.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import backend.BackendServer;

import cn.jpush.android.api.JPushInterface;

import com.fensano.zainar.AppTest;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LaunchActivity;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.partygroup.PartyTimePickerActivity;
import com.fensano.zainar.net.pojo.Configure;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** JPush notifications reaching the app through its manifest receiver */
public class PushTest extends AppTest {

	/** the screen the system reports on top of the running task */
	static void onTop(String pkg, String cls) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, cls);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** a push as JPush hands it to the app: the action and the custom JSON; returns what the app broadcast in turn */
	static Intent push(String action, String json) {
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		int before = sent.size();
		app().sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, json));
		shadowOf(Looper.getMainLooper()).idle();
		return sent.size() > before + 1 ? sent.get(sent.size() - 1) : null;
	}

	static String party(int id, String alert) {
		return "{\"PushCode\":\"10\",\"Latitude\":31.2,\"Longitude\":121.5,\"Alert\":\"" + alert + "\",\"GroupName\":\"Hikers\","
				+ "\"ActivityId\":" + id + ",\"ActivityName\":\"Picnic " + id + "\",\"Poster\":\"\",\"Tips\":\"Bring food\"}";
	}

	static String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void aCardRequestPushRefreshesTheMeTabAndAPartyPushAsksForThePhotoTime() {
		MainActivity main = MeTest.meTab("pushed", "13910000021");
		BackendServer.Note request = new BackendServer.Note();
		request.toUserId = server.find("pushed").id;
		request.kind = "CardExchange";
		server.notes.add(request);
		onTop("com.fensano.zainar", MainActivity.class.getName());
		Intent toMain = push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"PushCode\":\"12\"}");
		assertEquals(3, toMain.getIntExtra("key_receive_main", 0));
		until(() -> "1".equals(MeTest.text(main.getWindow().getDecorView(), R.id.tv_new_card_num)));

		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, party(5, "Pick the time of Picnic 5"));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("Pick the time of Picnic 5", message(ask));
		ask.findViewById(R.id.btn_n).performClick();
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, party(6, "Pick the time of Picnic 6"));
		assertEquals("Pick the time of Picnic 6", message(ShadowDialog.getLatestDialog()));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
		Intent picker = shadowOf(main).getNextStartedActivity();
		assertEquals(PartyTimePickerActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals(6, picker.getIntExtra("extra_push_json_activity_id", 0));
		assertEquals("Hikers", picker.getStringExtra("push_json_group_name"));
	}

	@Test
	public void aPartyPushOpenedOutsideTheAppIsKeptAndShownByMainAfterTheLauncher() {
		MainActivity main = loginAs("away", "13910000022");
		Configure config = main.getConfig();
		config.setAppVersion(BaseActivity.getVersionName(main)); // as SplashActivity does on the first start
		main.saveConfig(config);
		onTop("com.example.home", "com.example.home.Home");
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, party(7, "Pick the time of Picnic 7"));
		assertEquals(7, main.getConfig().getjPushActivityId());
		Intent launch = shadowOf(app()).getNextStartedActivity();
		assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());

		LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MainActivity shown = next(launcher, MainActivity.class);
		assertEquals(0, shown.getConfig().getjPushActivityId());
		assertEquals("Pick the time of Picnic 7", message(ShadowDialog.getLatestDialog()));
	}

	static String code(int code, String more) {
		return "{\"PushCode\":\"" + code + "\"" + more + "}";
	}

	@Test
	public void eachPushCodeTellsTheScreenOnTopOrOpensMain() {
		String pkg = "com.fensano.zainar", main = MainActivity.class.getName();
		onTop(pkg, main);
		int[][] tabs = { { 2, 2 }, { 3, 1 }, { 4, 1 }, { 7, 1 }, { 9, 1 }, { 11, 1 }, { 16, 1 }, { 12, 3 }, { 6, 4 }, { 14, 4 } };
		for (int[] tab : tabs) {
			Intent told = push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, code(tab[0], ""));
			assertEquals("receiver_main_unread_message", told.getAction());
			assertEquals("code " + tab[0], tab[1], told.getIntExtra("key_receive_main", 0));
		}
		String[][] screens = { { "callgroup.CallGroupDetailForMemberActivity", "3", "receiver_group_detail" },
				{ "callgroup.PagingHistoryForAdminAndMemberActivity", "3", "receiver_admin_member_paging" },
				{ "callgroup.CallGroupDetailForAdminActivity", "3", "receiver_admin_member_new_message" },
				{ "callgroup.CallGroupSettingForAdminActivity", "3", "receiver_admin_member_setting_new_message" },
				{ "ValidationActivity", "9", "receiver_validation_msg" }, { "ValidationActivity", "4", "receiver_new_group" },
				{ "card.NewExchangedRequestActivity", "12", "receiver_new_exchanged_card" } };
		for (String[] screen : screens) {
			onTop(pkg, pkg + ".activity." + screen[0]);
			Intent told = push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, code(Integer.parseInt(screen[1]), ",\"GroupId\":\"g8\""));
			assertEquals(screen[2], told.getAction());
			if (screen[1].equals("3")) {
				assertEquals("g8", told.getStringExtra("push_json_groupid"));
			}
		}
		// a group message (2) concerns only the main screen
		assertEquals(null, push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, code(2, "")));

		onTop("com.example.home", "com.example.home.Home");
		for (int opened : new int[] { 2, 3, 4, 5, 6, 7, 9, 11, 12, 14 }) {
			push(JPushInterface.ACTION_NOTIFICATION_OPENED, code(opened, ""));
			Intent started = shadowOf(app()).getNextStartedActivity();
			assertEquals(main, started.getComponent().getClassName());
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
		}
	}

	@Test
	public void aPushWithNoTaskOfTheAppOrTappedWithTheAppInTheBackgroundOpensTheApp() {
		MainActivity main = loginAs("asleep", "13910000023");
		ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		// the process was started only for the push: the app has no task yet
		shadowOf(manager).setTasks(Collections.emptyList());
		assertEquals(null, push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, code(3, ",\"GroupId\":\"g8\"")));
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, code(12, ""));
		assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		// the app's own task is on top, but the app is in the background
		onTop("com.fensano.zainar", MainActivity.class.getName());
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.pid = android.os.Process.myPid();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(manager).setProcesses(Collections.singletonList(process));
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, party(8, "Pick the time of Picnic 8"));
		assertEquals(8, main.getConfig().getjPushActivityId());
		assertEquals(LaunchActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}
}
