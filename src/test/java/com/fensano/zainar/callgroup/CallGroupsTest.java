package com.fensano.zainar.callgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import backend.BackendServer;

import com.fensano.zainar.AppTest;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.ChangeNameActivity;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.NewGroupActivity;
import com.fensano.zainar.activity.UserDetailInfoActivity;
import com.fensano.zainar.activity.QRCodeActivity;
import com.fensano.zainar.activity.RepeatDayActivity;
import com.fensano.zainar.activity.callgroup.CallGroupAdminsActivity;
import com.fensano.zainar.activity.callgroup.CallGroupMembersActivity;
import com.fensano.zainar.activity.callgroup.CallGroupSettingForAdminActivity;
import com.fensano.zainar.activity.callgroup.CallGroupSettingForMemberActivity;
import com.fensano.zainar.activity.callgroup.GroupDetailInfoActivity;
import com.fensano.zainar.activity.callgroup.MyStatusInGroupActivity;
import com.fensano.zainar.activity.callgroup.OnlineTimeActivity;
import com.fensano.zainar.activity.callgroup.PagingHistoryForAdminActivity;
import com.fensano.zainar.activity.callgroup.PagingHistoryForAdminAndMemberActivity;
import com.fensano.zainar.activity.callgroup.CallGroupDetailForAdminActivity;
import com.fensano.zainar.activity.callgroup.CallGroupDetailForMemberActivity;
import com.fensano.zainar.activity.callgroup.CreateCallGroupActivity;
import com.fensano.zainar.activity.callgroup.SelectAdminsActivity;
import com.fensano.zainar.activity.callgroup.SelectMembersActivity;
import com.fensano.zainar.activity.partygroup.PartyGroupDetailInfoActivity;
import com.fensano.zainar.db.DatabaseHelper;
import com.fensano.zainar.db.dao.CreateGroupUserDao;
import com.fensano.zainar.fragment.GroupFragment;
import com.fensano.zainar.fragment.PagingHistoryForAdminAndMemberAcceptedFragment;
import com.fensano.zainar.fragment.PagingHistoryForAdminAndMemberSentFragment;
import com.fensano.zainar.net.pojo.UserInfo;
import com.fensano.zainar.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** call groups, from the groups tab of MainActivity */
public class CallGroupsTest extends AppTest {

	/** registers the users (password "secret"), the first one's friends the others */
	static BackendServer.User[] users(String... names) {
		BackendServer.User[] us = new BackendServer.User[names.length];
		for (int i = 0; i < names.length; i++) {
			us[i] = registered(names[i], "1380000" + Math.abs(names[i].hashCode() % 10000), "secret");
		}
		for (int i = 1; i < names.length; i++) {
			JsonObject row = new JsonObject();
			row.addProperty("UserId", us[i].id);
			row.addProperty("NickName", us[i].nickName);
			row.addProperty("UserName", us[i].userName);
			server.friendChanged(us[0], row, 0);
		}
		return us;
	}

	/** a call to the backend from another user's device; the answer's data (code "1" required) */
	static JsonElement post(String token, String path, Object body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/" + path).openConnection();
			c.setDoOutput(true);
			if (token != null) {
				c.setRequestProperty("Token", token);
			}
			c.getOutputStream().write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
			JsonObject answer = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			assertEquals(answer.toString(), "1", answer.get("code").getAsString());
			return answer.get("data");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** logs the user in on another device and gives its token */
	static String token(String name) {
		String token = post(null, "ChatWeb/GetToken", Map.of()).getAsString();
		post(token, "ChatWeb/Login", Map.of("username", name, "password", StringUtil.MD5("secret")));
		return token;
	}

	/** a call group the admin made on another device; each of the members accepts, the invited don't */
	static String callGroup(String admin, String name, BackendServer.User[] members, BackendServer.User... invited) {
		List<Map<String, Object>> users = new ArrayList<>();
		for (BackendServer.User u : members) {
			users.add(Map.of("Id", u.id, "IsAdmin", 0));
		}
		for (BackendServer.User u : invited) {
			users.add(Map.of("Id", u.id, "IsAdmin", 0));
		}
		String id = post(token(admin), "CreateGroup/CreateGroup", Map.of("group",
				Map.of("GroupName", name, "GroupType", 1, "AllowGetStatus", 1), "users", users)).getAsString();
		for (BackendServer.User u : members) {
			post(token(u.userName), "NonGroup/AcceptGroupInvitation", Map.of("groupid", id));
		}
		return id;
	}

	/** opens the group from the groups tab of a fresh MainActivity */
	static <T extends Activity> T openFromGroupsTab(String name, Class<T> screen) {
		MainActivity main = groupsTab();
		ListView list = (ListView) inGroupsTab(main, R.id.lv_group);
		until(() -> rowOrNull(list, name) != null);
		row(list, name).findViewById(R.id.rl_content).performClick();
		return next(main, screen);
	}

	/** the row of a list (or grid) that shows the text */
	static View row(AdapterView<?> list, String text) {
		View v = rowOrNull(list, text);
		assertNotNull("no row shows " + text, v);
		return v;
	}

	static View rowOrNull(AdapterView<?> list, String text) {
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			if (find(v, text) != null) {
				return v;
			}
		}
		return null;
	}

	static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** hands the finished screen's result to the screen that started it */
	static void back(Activity parent, Activity child) {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("still open", child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the title bar's confirm, after the pause that StringUtil.isFastDoubleClick asks between taps */
	static void confirm(Activity a) {
		try {
			Thread.sleep(600);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		a.findViewById(R.id.btn_title_confirm).performClick();
	}

	static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** waits for the contacts tab to bring the friends in */
	static MainActivity withContacts(MainActivity main, int friends) {
		main.findViewById(R.id.btn_tab_contact).performClick();
		until(() -> main.mContactImpl.queryForAll() != null && main.mContactImpl.queryForAll().size() == friends);
		return main;
	}

	/** a view of the groups tab (other tabs have views with the same ids) */
	static View inGroupsTab(MainActivity main, int id) {
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof GroupFragment) {
				return f.getView().findViewById(id);
			}
		}
		throw new AssertionError("no groups tab");
	}

	static MainActivity groupsTab() {
		Intent intent = new Intent(app(), MainActivity.class).putExtra("tab", "group");
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static BackendServer.Group groupNamed(String name) {
		for (BackendServer.Group g : server.groups.values()) {
			if (name.equals(g.info.get("GroupName").getAsString())) {
				return g;
			}
		}
		return null;
	}

	@Test
	public void createACallGroupFromTheGroupsTab() throws IOException {
		BackendServer.User[] us = users("ann", "bob", "cid");
		MainActivity main = withContacts(loginAs("ann", null), 2);
		main.findViewById(R.id.btn_tab_group).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		inGroupsTab(main, R.id.ibtn_title_create_group).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		CreateCallGroupActivity create = next(main, CreateCallGroupActivity.class);
		assertEquals(3, create.mCreateGroupUserImpl.queryForAll().size());

		create.findViewById(R.id.rlyt_group_name).performClick();
		ChangeNameActivity name = next(create, ChangeNameActivity.class);
		name.findViewById(R.id.btn_title_save).performClick();
		assertEquals(name.getString(R.string.error_groupname_empty), ((EditText) name.findViewById(R.id.et_name)).getError().toString());
		type(name, R.id.et_name, "Night shift");
		name.findViewById(R.id.btn_title_save).performClick();
		back(create, name);
		assertEquals("Night shift", text(create, R.id.tv_group_name));
		create.findViewById(R.id.rlyt_group_photo).performClick();
		choosePhoto(create, "mPopWinSelectPhoto", new Intent());

		AdapterView<?> members = create.findViewById(R.id.gv_create_call_group_members);
		members.performItemClick(null, 0, 0);
		SelectMembersActivity selectMembers = next(create, SelectMembersActivity.class);
		ListView list = selectMembers.findViewById(R.id.lv_select_members);
		row(list, "bob-nick").findViewById(R.id.rl_content).performClick();
		row(list, "cid-nick").findViewById(R.id.rl_content).performClick();
		confirm(selectMembers);
		back(create, selectMembers);
		assertEquals("3" + create.getString(R.string.text_person), text(create, R.id.tv_group_member_num));

		AdapterView<?> admins = create.findViewById(R.id.gv_create_call_group_admin);
		admins.performItemClick(null, 0, 0);
		SelectAdminsActivity selectAdmins = next(create, SelectAdminsActivity.class);
		row(selectAdmins.findViewById(R.id.lv_select_members), "cid-nick").findViewById(R.id.rl_content).performClick();
		confirm(selectAdmins);
		back(create, selectAdmins);
		assertTrue(create.mCreateGroupUserImpl.getCreateGroupUserByUserId(us[2].id).isAdmin());

		// "delete" on an admin while creating takes the admin flag, the member stays
		create.findViewById(R.id.rlyt_group_member_all_admins).performClick();
		CallGroupAdminsActivity adminList = next(create, CallGroupAdminsActivity.class);
		row(adminList.findViewById(R.id.lv_create_group_users), "cid-nick").findViewById(R.id.rl_content).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_second_option).performClick();
		CreateGroupUserDao cid = create.mCreateGroupUserImpl.getCreateGroupUserByUserId(us[2].id);
		assertFalse(cid.isAdmin());
		assertTrue(cid.isMember());
		adminList.onBackPressed();
		back(create, adminList);
		assertEquals("1" + create.getString(R.string.text_person), text(create, R.id.tv_group_admin_num));

		touch(create.findViewById(R.id.sv_request_state));
		create.findViewById(R.id.btn_confirm).performClick();
		until(create::isFinishing);
		BackendServer.Group g = groupNamed("Night shift");
		assertEquals(1, g.info.get("GroupType").getAsInt());
		assertEquals(0, g.info.get("AllowGetStatus").getAsInt());
		assertTrue(g.info.get("Photo").getAsString().matches("photos/\\d+\\.jpg"));
		assertEquals(Integer.valueOf(2), g.roles.get(us[0].id));
		assertTrue(create.mCreateGroupUserImpl.queryForAll().isEmpty());

		MainActivity again = groupsTab();
		until(() -> rowOrNull((ListView) inGroupsTab(again, R.id.lv_group), "Night shift") != null);
		assertNotNull(again.mMyGroupsImpl.getMyGroupByGroupId(g.id));
	}

	@Test
	public void anAdminSeesTheMembersStatusAndTheUnreadBadge() {
		BackendServer.User[] us = users("dan", "eve", "fay");
		String group = callGroup("dan", "Day shift", new BackendServer.User[] {us[1]}, us[2]);
		String dan = token("dan"), eve = token("eve");
		post(dan, "Group/PagingGroupMember", Map.of("GroupId", group, "UserId", us[1].id));
		JsonObject page = post(eve, "Group/GetAdminPagingRequestRecords", Map.of("groupId", group, "pageCount", 10))
				.getAsJsonObject().getAsJsonArray("Records").get(0).getAsJsonObject();
		post(eve, "Group/ResponsePaging", Map.of("RequestId", page.get("RequestId").getAsString()));

		loginAs("dan", null);
		CallGroupDetailForAdminActivity detail = openFromGroupsTab("Day shift", CallGroupDetailForAdminActivity.class);
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.lv_group_members)).getRefreshableView();
		until(() -> rowOrNull(list, "fay-nick") != null);
		assertEquals("Day shift", text(detail, R.id.tv_title));
		assertEquals("2 of 3 members online", text(detail, R.id.tv_tips));
		View eveRow = row(list, "eve-nick");
		assertEquals(detail.getString(R.string.text_is_online), text(eveRow, R.id.tv_state));
		assertEquals("Responded", text(eveRow, R.id.tv_is_response));
		assertEquals(detail.getString(R.string.text_unaccepted), text(row(list, "fay-nick"), R.id.tv_is_response));
		TextView badge = ReflectionHelpers.getField(detail, "badgeView");
		until(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());

		eveRow.performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(UserDetailInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(us[1].id, intent.getIntExtra("id", 0));
	}

	@Test
	public void aMemberWhoDeclinesTheStatusRequestShowsOffline() {
		BackendServer.User[] us = users("pat", "roy");
		String group = callGroup("pat", "Ushers", new BackendServer.User[] {us[1]});
		// as MSGActivity answers with its state switch off
		post(token("roy"), "NonGroupCount/SendStatusToServer", Map.of("groupid", group, "currentstatus", 0, "userid", us[1].id,
				"expirationofcurrentstatus", 0.0));
		loginAs("pat", null);
		CallGroupDetailForAdminActivity detail = openFromGroupsTab("Ushers", CallGroupDetailForAdminActivity.class);
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.lv_group_members)).getRefreshableView();
		until(() -> rowOrNull(list, "roy-nick") != null);
		assertEquals(detail.getString(R.string.text_is_offline), text(row(list, "roy-nick"), R.id.tv_state));
		assertEquals("1 of 2 members online", text(detail, R.id.tv_tips));
	}

	/** sets the user offline in the group: neither always online nor online by periods */
	static void offline(String name, String group) {
		post(token(name), "Group/UpdateUserCurrentStatus", Map.of("groupid", group, "IsMandatoryOnline", 0, "IsSettingEnable", 0));
	}

	static int pagesTo(String name, String group) {
		return post(token(name), "Group/GetAdminPagingRequestRecords", Map.of("groupId", group, "pageCount", 10))
				.getAsJsonObject().getAsJsonArray("Records").size();
	}

	@Test
	public void anAdminPagesEveryOnlineMember() {
		BackendServer.User[] us = users("gil", "hal", "ivy", "jon");
		String group = callGroup("gil", "Pickers", new BackendServer.User[] {us[1], us[2]}, us[3]);
		offline("ivy", group);
		loginAs("gil", null);
		CallGroupDetailForAdminActivity detail = openFromGroupsTab("Pickers", CallGroupDetailForAdminActivity.class);
		until(() -> "2 of 4 members online".equals(text(detail, R.id.tv_tips)));
		detail.findViewById(R.id.btn_get_state).performClick();
		until(() -> "Paged 1 online member(s)".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, pagesTo("hal", group));
		assertEquals(0, pagesTo("ivy", group));
		assertEquals(0, pagesTo("gil", group));
	}

	@Test
	public void aLongPressCallsOrShakesOnlyAnAcceptedOnlineMember() {
		BackendServer.User[] us = users("kai", "lea", "max", "ned", "ola");
		String group = callGroup("kai", "Porters", new BackendServer.User[] {us[1], us[2]}, us[3]);
		offline("max", group);
		post(token("ola"), "Group/ApplyAddingAsGroup", Map.of("groupId", group));
		loginAs("kai", null);
		CallGroupDetailForAdminActivity detail = openFromGroupsTab("Porters", CallGroupDetailForAdminActivity.class);
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.lv_group_members)).getRefreshableView();
		until(() -> rowOrNull(list, "ola-nick") != null);
		String[][] refusals = {{"kai-nick", detail.getString(R.string.text_myself)}, {"ned-nick", detail.getString(R.string.text_not_accepted)},
				{"ola-nick", detail.getString(R.string.text_not_verify)}, {"max-nick", detail.getString(R.string.text_unline)}};
		for (String[] r : refusals) {
			row(list, r[0]).performLongClick();
			assertEquals(r[0], r[1], ShadowToast.getTextOfLatestToast());
		}
		row(list, "lea-nick").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_first_option).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + us[1].cellphone, call.getDataString());

		row(list, "lea-nick").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_second_option).performClick();
		until(() -> "Paged lea-nick".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, pagesTo("lea", group));
	}

	/** answers the screen the activity started last, with the result given */
	static Intent answer(Activity a, int resultCode, Intent data) {
		Intent started = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(started, resultCode, data);
		shadowOf(Looper.getMainLooper()).idle();
		return started;
	}

	/** picks an image in the album of the screen's photo popup, and crops it (the crop answers with cropped) */
	static void choosePhoto(Activity a, String popup, Intent cropped) throws IOException {
		((PopupWindow) ReflectionHelpers.getField(a, popup)).getContentView().findViewById(R.id.tv_second_option).performClick();
		File picked = new File(app().getCacheDir(), "picked.jpg");
		assertEquals(Intent.ACTION_PICK, answer(a, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked))).getAction());
		Intent crop = shadowOf(a).peekNextStartedActivity();
		try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		answer(a, Activity.RESULT_OK, cropped);
	}

	static int role(String group, BackendServer.User u) {
		Integer role = server.groups.get(group).roles.get(u.id);
		return role == null ? -1 : role;
	}

	@Test
	public void theAdminSettingsRenameRepictureManageMembersAndQuit() throws Exception {
		BackendServer.User[] us = users("pia", "quin", "rex", "sam");
		String group = callGroup("pia", "Movers", new BackendServer.User[] {us[2], us[3]});
		withContacts(loginAs("pia", null), 3);
		CallGroupDetailForAdminActivity detail = openFromGroupsTab("Movers", CallGroupDetailForAdminActivity.class);
		detail.findViewById(R.id.ibtn_title_setting).performClick();
		CallGroupSettingForAdminActivity settings = next(detail, CallGroupSettingForAdminActivity.class);
		until(() -> "Movers".equals(text(settings, R.id.tv_group_setting_member_groupname)));
		String number = server.groups.get(group).info.get("GroupNumber").getAsString();
		assertEquals(settings.getString(R.string.text_group_id) + ":" + number, text(settings, R.id.tv_group_setting_member_groupnum));

		settings.findViewById(R.id.rl_group_name_group_setting_admin_changename).performClick();
		ChangeNameActivity name = next(settings, ChangeNameActivity.class);
		type(name, R.id.et_name, "Removals");
		name.findViewById(R.id.btn_title_save).performClick();
		back(settings, name);
		until(() -> "Removals".equals(server.groups.get(group).info.get("GroupName").getAsString()));

		settings.findViewById(R.id.rl_change_photo).performClick();
		choosePhoto(settings, "mPopWinSelectPhoto", null);
		until(() -> !server.groups.get(group).info.get("Photo").isJsonNull());

		settings.findViewById(R.id.rlyt_group_info).performClick();
		QRCodeActivity qr = next(settings, QRCodeActivity.class);
		assertEquals(settings.getString(R.string.text_group_id) + ":" + number, text(qr, R.id.tv_group_num));
		until(() -> new DatabaseHelper(app()).getmShareKeyImpl().getShareKeyByTypeId(1, Long.parseLong(group)) != null);

		// invite quin as a member, make rex an admin too, remove sam
		settings.findViewById(R.id.rl_select_members).performClick();
		SelectMembersActivity add = next(settings, SelectMembersActivity.class);
		row(add.findViewById(R.id.lv_select_members), "quin-nick").findViewById(R.id.rl_content).performClick();
		confirm(add);
		until(add::isFinishing);
		back(settings, add);
		settings.findViewById(R.id.rlyt_all_group_members).performClick();
		CallGroupMembersActivity members = next(settings, CallGroupMembersActivity.class);
		ListView list = members.findViewById(R.id.lv_create_group_users);
		row(list, "rex-nick").findViewById(R.id.rl_content).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_first_option).performClick();
		until(() -> role(group, us[2]) == 2);
		row(list, "sam-nick").findViewById(R.id.rl_content).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_second_option).performClick();
		until(() -> role(group, us[3]) == -1);
		assertEquals(-1, role(group, us[1]));
		JsonObject quin = post(token("pia"), "ChatWeb/GetStatus", Map.of("groupId", group)).getAsJsonObject()
				.getAsJsonArray("Status").get(2).getAsJsonObject();
		assertEquals(us[1].id, quin.get("UserId").getAsInt());
		assertEquals(0, quin.get("IsAccepted").getAsInt());

		settings.findViewById(R.id.rl_group_setting_member_mystatus).performClick();
		assertEquals(group, shadowOf(settings).getNextStartedActivity().getStringExtra("group_id"));
		settings.findViewById(R.id.rl_paging_history_for_admin).performClick();
		assertEquals(PagingHistoryForAdminActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		settings.findViewById(R.id.btn_quit_group).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		until(() -> shadowOf(settings).peekNextStartedActivity() != null);
		assertEquals("group", next(settings, MainActivity.class).getIntent().getStringExtra("tab"));
		assertEquals(-1, role(group, us[0]));
	}

	@Test
	public void renamingAGroupKeepsItsStatusSwitchOff() {
		users("tia");
		String group = post(token("tia"), "CreateGroup/CreateGroup", Map.of("group",
				Map.of("GroupName", "Quiet", "GroupType", 1, "AllowGetStatus", 0), "users", List.of())).getAsString();
		loginAs("tia", null);
		CallGroupDetailForAdminActivity detail = openFromGroupsTab("Quiet", CallGroupDetailForAdminActivity.class);
		detail.findViewById(R.id.ibtn_title_setting).performClick();
		CallGroupSettingForAdminActivity settings = next(detail, CallGroupSettingForAdminActivity.class);
		until(() -> "Quiet".equals(text(settings, R.id.tv_group_setting_member_groupname)));
		settings.findViewById(R.id.rl_group_name_group_setting_admin_changename).performClick();
		ChangeNameActivity name = next(settings, ChangeNameActivity.class);
		type(name, R.id.et_name, "Silent");
		name.findViewById(R.id.btn_title_save).performClick();
		back(settings, name);
		until(() -> "Silent".equals(server.groups.get(group).info.get("GroupName").getAsString()));
		assertEquals(0, server.groups.get(group).info.get("AllowGetStatus").getAsInt());
	}

	/** a scroll that stops with the last row in view */
	static void scrollToEnd(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void aMemberReadsPagesTenAtATimeAndAnswersOne() {
		BackendServer.User[] us = users("tia", "uma");
		String group = callGroup("tia", "Night watch", new BackendServer.User[] {us[1]});
		String tia = token("tia");
		for (int i = 0; i < 12; i++) {
			post(tia, "Group/PagingGroupMember", Map.of("GroupId", group, "UserId", us[1].id));
		}
		loginAs("uma", null);
		CallGroupDetailForMemberActivity detail = openFromGroupsTab("Night watch", CallGroupDetailForMemberActivity.class);
		PullToRefreshListView pull = detail.findViewById(R.id.lv_group_detail_for_member);
		ListView list = pull.getRefreshableView();
		until(() -> rows(list) == 10);
		scrollToEnd(pull);
		until(() -> rows(list) == 12);
		scrollToEnd(pull);
		assertEquals("没有更多寻呼记录了！", ShadowToast.getTextOfLatestToast());

		View newest = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(View.GONE, newest.findViewById(R.id.ll_user_responsed).getVisibility());
		newest.findViewById(R.id.btn_user_response).performClick();
		until(() -> rows(list) == 10 && list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
				.findViewById(R.id.ll_user_responsed).getVisibility() == View.VISIBLE);
		JsonObject history = post(tia, "Group/GetPagingHistory", Map.of("groupId", group, "pageCount", 1))
				.getAsJsonObject().getAsJsonArray("Requests").get(0).getAsJsonObject();
		assertEquals(1, history.getAsJsonArray("Responses").get(0).getAsJsonObject().get("IsResponsed").getAsInt());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theMemberSettingsShowTheGroupChangeMyStatusAndQuit() {
		BackendServer.User[] us = users("val", "wes");
		String group = callGroup("val", "Gardeners", new BackendServer.User[] {us[1]});
		loginAs("wes", null);
		CallGroupDetailForMemberActivity detail = openFromGroupsTab("Gardeners", CallGroupDetailForMemberActivity.class);
		detail.findViewById(R.id.ibtn_title_setting).performClick();
		CallGroupSettingForMemberActivity settings = next(detail, CallGroupSettingForMemberActivity.class);
		until(() -> "Gardeners".equals(text(settings, R.id.tv_group_setting_member_groupname)));
		String number = server.groups.get(group).info.get("GroupNumber").getAsString();
		assertEquals(settings.getString(R.string.text_group_id) + ":" + number, text(settings, R.id.tv_group_setting_member_groupnum));
		assertEquals(settings.getString(R.string.text_group_scenes_call), text(settings, R.id.tv_group_setting_member_grouptype));
		assertEquals(settings.getString(R.string.text_online), text(settings, R.id.tv_my_status));
		assertEquals("1人", text(settings, R.id.tv_group_member_num));

		settings.findViewById(R.id.rlyt_group_info).performClick();
		assertEquals(number, shadowOf(settings).getNextStartedActivity().getStringExtra("group_number"));
		settings.findViewById(R.id.rlyt_group_member_title).performClick();
		List<UserInfo> admins = (List<UserInfo>) shadowOf(settings).getNextStartedActivity().getSerializableExtra("users");
		assertEquals("val-nick", admins.get(0).getNickName());

		settings.findViewById(R.id.rl_group_setting_member_mystatus).performClick();
		MyStatusInGroupActivity status = next(settings, MyStatusInGroupActivity.class);
		until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		touch(status.findViewById(R.id.sv_set_online_self));
		confirm(status);
		until(status::isFinishing);
		back(settings, status);
		until(() -> settings.getString(R.string.text_outline).equals(text(settings, R.id.tv_my_status)));

		settings.findViewById(R.id.btn_quit_group).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		until(() -> shadowOf(settings).peekNextStartedActivity() != null);
		assertEquals("group", next(settings, MainActivity.class).getIntent().getStringExtra("tab"));
		assertFalse(server.groups.get(group).roles.containsKey(us[1].id));
	}

	static void pick(OnlineTimeActivity edit, int row, int hour, int minute) {
		edit.findViewById(row).performClick();
		TimePicker picker = edit.findViewById(R.id.tp_time);
		picker.setHour(hour);
		picker.setMinute(minute);
	}

	@Test
	public void myOnlineTimesAreShownLocalEditedAndSavedInUtc() {
		BackendServer.User[] us = users("yan", "zoe");
		String group = callGroup("yan", "Watchers", new BackendServer.User[] {us[1]});
		String zoe = token("zoe");
		post(zoe, "Group/UpdateUserCurrentStatus", Map.of("groupid", group, "IsMandatoryOnline", 0, "IsSettingEnable", 1,
				"Setting", List.of(Map.of("StartTime", "2026-01-05 01:00:00", "EndTime", "2026-01-05 09:30:00", "RepeatDays", "1,2"))));
		loginAs("zoe", null);
		Intent intent = new Intent(app(), MyStatusInGroupActivity.class).putExtra("group_id", group);
		MyStatusInGroupActivity status = Robolectric.buildActivity(MyStatusInGroupActivity.class, intent).setup().get();
		ViewGroup periods = status.findViewById(R.id.llyt_setting_time);
		until(() -> periods.getChildCount() == 1);
		// UTC 01:00-09:30 is 09:00-17:30 in Asia/Shanghai (surefire's user.timezone)
		assertNotNull(find(periods.getChildAt(0), "09:00"));
		assertNotNull(find(periods.getChildAt(0), "17:30"));

		status.findViewById(R.id.tv_add_more).performClick();
		assertNotNull(find(periods.getChildAt(1), "00:00"));
		assertNotNull(find(periods.getChildAt(1), "23:59"));
		periods.getChildAt(1).performClick();
		OnlineTimeActivity edit = next(status, OnlineTimeActivity.class);
		pick(edit, R.id.rlyt_time_to, 7, 0);
		pick(edit, R.id.rlyt_time_from, 8, 0);
		confirm(edit);
		assertEquals(edit.getString(R.string.toast_start_before_end), ShadowToast.getTextOfLatestToast());
		pick(edit, R.id.rlyt_time_to, 20, 0);
		edit.findViewById(R.id.rlyt_repeat_day).performClick();
		RepeatDayActivity days = next(edit, RepeatDayActivity.class);
		for (int day : new int[] {R.id.rl_monday, R.id.rl_wednesday, R.id.rl_friday}) {
			days.findViewById(day).performClick();
		}
		days.findViewById(R.id.btn_title_confirm).performClick();
		assertEquals("135", shadowOf(days).getResultIntent().getStringExtra("repeat_day_back"));
		back(edit, days);
		confirm(edit);
		back(status, edit);
		assertNotNull(find(periods.getChildAt(1), "08:00"));

		// opened again, the added period keeps its repeat days
		periods.getChildAt(1).performClick();
		edit = next(status, OnlineTimeActivity.class);
		assertEquals("1,3,5", edit.getIntent().getStringExtra("repeat_day"));
		confirm(edit);
		back(status, edit);

		status.findViewById(R.id.tv_add_more).performClick();
		periods.getChildAt(2).performClick();
		edit = next(status, OnlineTimeActivity.class);
		edit.findViewById(R.id.btn_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		back(status, edit);
		assertEquals(2, periods.getChildCount());

		confirm(status);
		until(status::isFinishing);
		assertEquals(4012, shadowOf(status).getResultCode());
		JsonObject saved = post(zoe, "Group/GetUserStatusOnlineSettings", Map.of("groupId", group)).getAsJsonObject();
		assertEquals(0, saved.get("IsMandatoryOnline").getAsInt());
		assertEquals(1, saved.get("IsSettingEnable").getAsInt());
		JsonArray set = saved.getAsJsonArray("Setting");
		assertEquals(2, set.size());
		assertTrue(set.get(0).getAsJsonObject().get("StartTime").getAsString().endsWith(" 01:00:00"));
		assertEquals("1,2", set.get(0).getAsJsonObject().get("RepeatDays").getAsString());
		assertTrue(set.get(1).getAsJsonObject().get("StartTime").getAsString().endsWith(" 00:00:00"));
		assertTrue(set.get(1).getAsJsonObject().get("EndTime").getAsString().endsWith(" 12:00:00"));
		assertEquals("1,3,5", set.get(1).getAsJsonObject().get("RepeatDays").getAsString());
	}

	/** the list of the tab (a fragment of the class) */
	static ListView tabList(android.support.v4.app.FragmentActivity a, Class<?> tab) {
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				return ((PullToRefreshListView) f.getView().findViewById(R.id.lv_pull_to_refresh)).getRefreshableView();
			}
		}
		throw new AssertionError("no tab " + tab.getSimpleName());
	}

	@Test
	public void thePagingHistoryShowsWhoRespondedAndTheTwoTabs() {
		BackendServer.User[] us = users("abe", "bea", "cal");
		String group = callGroup("abe", "Couriers", new BackendServer.User[] {us[1], us[2]});
		String abe = token("abe"), bea = token("bea"), cal = token("cal");
		post(abe, "Group/PagingGroupMember", Map.of("GroupId", group, "UserId", us[1].id));
		String first = post(bea, "Group/GetAdminPagingRequestRecords", Map.of("groupId", group, "pageCount", 10))
				.getAsJsonObject().getAsJsonArray("Records").get(0).getAsJsonObject().get("RequestId").getAsString();
		post(bea, "Group/ResponsePaging", Map.of("RequestId", first));
		post(abe, "Group/PagingAllOnpenedAndOnlineMember", Map.of("GroupId", group));
		post(abe, "SetAdmin/SetAdmin", Map.of("group", Map.of("Id", group), "users", List.of(Map.of("Id", us[2].id, "IsAdmin", 2))));
		post(cal, "Group/PagingGroupMember", Map.of("GroupId", group, "UserId", us[0].id));

		loginAs("abe", null);
		Intent intent = new Intent(app(), PagingHistoryForAdminActivity.class).putExtra("group_id", group).putExtra("group_name", "Couriers");
		PagingHistoryForAdminActivity history = Robolectric.buildActivity(PagingHistoryForAdminActivity.class, intent).setup().get();
		assertEquals(history.getString(R.string.title_pading_history), text(history, R.id.tv_title));
		PullToRefreshListView pull = history.findViewById(R.id.lv_paging_history_for_admin);
		ListView list = pull.getRefreshableView();
		until(() -> rows(list) == 3);
		View all = row(list, "abe-nick paged 2 member(s)");
		assertNotNull(find(row(list, "abe-nick paged 1 member(s)"), "已响应"));
		assertNotNull(find(all, "未响应"));
		assertNull(find(all, "已响应"));
		assertNotNull(row(list, "cal-nick paged 1 member(s)"));
		pull.setRefreshing(true);
		until(() -> !(Boolean) ReflectionHelpers.getField(pull, "mRefreshing"));
		assertEquals(3, rows(list));

		intent = new Intent(app(), PagingHistoryForAdminAndMemberActivity.class).putExtra("group_id", group).putExtra("group_name", "Couriers");
		PagingHistoryForAdminAndMemberActivity tabs = Robolectric.buildActivity(PagingHistoryForAdminAndMemberActivity.class, intent).setup().get();
		ListView accepted = tabList(tabs, PagingHistoryForAdminAndMemberAcceptedFragment.class);
		until(() -> rows(accepted) == 1);
		assertNotNull(row(accepted, "cal-nick"));
		tabs.findViewById(R.id.rbtn_paging_history_sent).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView sent = tabList(tabs, PagingHistoryForAdminAndMemberSentFragment.class);
		until(() -> rows(sent) == 3);
	}

	static GroupDetailInfoActivity groupInfo(String group, Integer position) {
		Intent intent = new Intent(app(), GroupDetailInfoActivity.class).putExtra("reason", "").putExtra("group_id", group);
		if (position != null) {
			intent.putExtra("position", position);
		}
		GroupDetailInfoActivity info = Robolectric.buildActivity(GroupDetailInfoActivity.class, intent).setup().get();
		until(() -> text(info, R.id.tv_group_detail_member_groupname).length() > 0);
		return info;
	}

	@Test
	public void anInvitedUserAcceptsAndAnOutsiderApplies() {
		BackendServer.User[] us = users("cas", "dee", "eli", "fox");
		String group = callGroup("cas", "Lifeguards", new BackendServer.User[0], us[1], us[2]);
		loginAs("dee", null);
		GroupDetailInfoActivity info = groupInfo(group, 3);
		assertEquals("Lifeguards", text(info, R.id.tv_group_detail_member_groupname));
		assertEquals("1人", text(info, R.id.tv_group_admin_num));
		assertEquals(info.getString(R.string.text_accept_apply), text(info, R.id.btn_confirm_add_group));
		info.findViewById(R.id.btn_confirm_add_group).performClick();
		until(info::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		assertEquals(3, shadowOf(info).getResultIntent().getIntExtra("position", -1));
		assertEquals(0, role(group, us[1]));

		// no position given: no row to update
		loginAs("eli", null);
		GroupDetailInfoActivity noRow = groupInfo(group, null);
		noRow.findViewById(R.id.btn_confirm_add_group).performClick();
		until(noRow::isFinishing);
		assertFalse(shadowOf(noRow).getResultIntent().hasExtra("position"));

		loginAs("fox", null);
		GroupDetailInfoActivity outside = groupInfo(group, null);
		assertEquals(outside.getString(R.string.text_apply), text(outside, R.id.btn_confirm_add_group));
		outside.findViewById(R.id.btn_confirm_add_group).performClick();
		until(outside::isFinishing);
		JsonObject fox = post(token("cas"), "ChatWeb/GetStatus", Map.of("groupId", group)).getAsJsonObject()
				.getAsJsonArray("Status").get(3).getAsJsonObject();
		assertEquals(us[3].id, fox.get("UserId").getAsInt());
		assertEquals(2, fox.get("IsAccepted").getAsInt());
		assertEquals(-1, role(group, us[3]));
	}

	@Test
	public void anInvitedMemberAcceptsACallGroupFromTheInvitationsWhereTheWithdrawnAndGoneAreNot() {
		BackendServer.User[] us = users("nia", "oto");
		String group = callGroup("nia", "Rangers", new BackendServer.User[0], us[1]);
		String nia = token("nia");
		String[] parties = new String[2];
		for (int i = 0; i < 2; i++) {
			parties[i] = post(nia, "Group/CreateActivityGroup", Map.of("group", Map.of("GroupName", "Party " + i), "users", List.of(us[1].id)))
					.getAsJsonObject().getAsJsonObject("Group").get("Id").getAsString();
		}
		post(nia, "DeleteGroupMember/DeleteGroupMember", Map.of("group", Map.of("Id", parties[0]), "users", List.of(Map.of("Id", us[1].id))));
		post(nia, "Group/QuitGroup", Map.of("groupId", parties[1]));
		loginAs("oto", null);
		NewGroupActivity invitations = Robolectric.buildActivity(NewGroupActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) invitations.findViewById(R.id.lv_new_group)).getRefreshableView();
		until(() -> rows(list) == 1);
		View row = row(list, "Rangers");
		assertEquals(invitations.getString(R.string.text_group_scenes_call), text(row, R.id.tv_group_group_type));
		row.performClick();
		PartyGroupDetailInfoActivity detail = next(invitations, PartyGroupDetailInfoActivity.class);
		until(() -> detail.getString(R.string.text_accept_apply).equals(text(detail, R.id.btn_confirm_add_group)));
		assertEquals(detail.getString(R.string.text_party_group_admin) + "nia-nick", text(detail, R.id.tv_group_setting_member_groupadmin));
		detail.findViewById(R.id.btn_confirm_add_group).performClick();
		until(detail::isFinishing);
		assertEquals(0, role(group, us[1]));
		PartyGroupDetailInfoActivity member = Robolectric.buildActivity(PartyGroupDetailInfoActivity.class, detail.getIntent()).setup().get();
		until(() -> "Rangers".equals(text(member, R.id.tv_group_setting_member_groupname)));
		assertEquals(View.GONE, member.findViewById(R.id.btn_confirm_add_group).getVisibility());
	}

	@Test
	public void groupRolesBecomeTheMemberAndAdminFlagsOfTheUserLists() {
		BackendServer.User[] us = users("gus", "hob", "ivo");
		String group = callGroup("gus", "Stewards", new BackendServer.User[] {us[1], us[2]});
		post(token("gus"), "SetAdmin/SetAdmin", Map.of("group", Map.of("Id", group), "users", List.of(Map.of("Id", us[1].id, "IsAdmin", 1))));
		withContacts(loginAs("gus", null), 2);
		CallGroupDetailForAdminActivity detail = openFromGroupsTab("Stewards", CallGroupDetailForAdminActivity.class);
		detail.findViewById(R.id.ibtn_title_setting).performClick();
		CallGroupSettingForAdminActivity settings = next(detail, CallGroupSettingForAdminActivity.class);
		until(() -> settings.mGroupUserImpl.getGroupUsersByGroupId(group).size() == 3);

		settings.findViewById(R.id.rlyt_all_group_members).performClick();
		ListView members = next(settings, CallGroupMembersActivity.class).findViewById(R.id.lv_create_group_users);
		assertNotNull(rowOrNull(members, "gus-nick"));
		assertNotNull(rowOrNull(members, "ivo-nick"));
		assertNull(rowOrNull(members, "hob-nick"));
		settings.findViewById(R.id.rlyt_group_member_title).performClick();
		ListView admins = next(settings, CallGroupAdminsActivity.class).findViewById(R.id.lv_create_group_users);
		assertNotNull(rowOrNull(admins, "gus-nick"));
		assertNotNull(rowOrNull(admins, "hob-nick"));
		assertNull(rowOrNull(admins, "ivo-nick"));
	}

	@Test
	public void anAdminRemovalTheServerRefusesKeepsTheUserAnAdmin() {
		BackendServer.User[] us = users("jon", "kim");
		String group = callGroup("jon", "Wardens", new BackendServer.User[] {us[1]});
		post(token("jon"), "SetAdmin/SetAdmin", Map.of("group", Map.of("Id", group), "users", List.of(Map.of("Id", us[1].id, "IsAdmin", 2))));
		withContacts(loginAs("jon", null), 1);
		CallGroupDetailForAdminActivity detail = openFromGroupsTab("Wardens", CallGroupDetailForAdminActivity.class);
		detail.findViewById(R.id.ibtn_title_setting).performClick();
		CallGroupSettingForAdminActivity settings = next(detail, CallGroupSettingForAdminActivity.class);
		until(() -> settings.mGroupUserImpl.getGroupUsersByGroupId(group).size() == 2);
		settings.findViewById(R.id.rlyt_group_member_title).performClick();
		CallGroupAdminsActivity admins = next(settings, CallGroupAdminsActivity.class);
		// kim takes jon's rights meanwhile, so the server refuses jon's request
		post(token("kim"), "SetAdmin/SetAdmin", Map.of("group", Map.of("Id", group), "users", List.of(Map.of("Id", us[0].id, "IsAdmin", 0))));
		row(admins.findViewById(R.id.lv_create_group_users), "kim-nick").findViewById(R.id.rl_content).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_second_option).performClick();
		until(() -> "Only an admin of the group may do this".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(admins.mCreateGroupUserImpl.getCreateGroupUserByUserId(us[1].id).isAdmin());
	}

	@Test
	public void makingAnAdminAMemberSendsOnlyThatAdmin() {
		BackendServer.User[] us = users("ola", "pam", "quy");
		String group = callGroup("ola", "Ushers", new BackendServer.User[] {us[1], us[2]});
		post(token("ola"), "SetAdmin/SetAdmin", Map.of("group", Map.of("Id", group), "users",
				List.of(Map.of("Id", us[1].id, "IsAdmin", 1), Map.of("Id", us[2].id, "IsAdmin", 1))));
		withContacts(loginAs("ola", null), 2);
		CallGroupDetailForAdminActivity detail = openFromGroupsTab("Ushers", CallGroupDetailForAdminActivity.class);
		detail.findViewById(R.id.ibtn_title_setting).performClick();
		CallGroupSettingForAdminActivity settings = next(detail, CallGroupSettingForAdminActivity.class);
		until(() -> settings.mGroupUserImpl.getGroupUsersByGroupId(group).size() == 3);
		settings.findViewById(R.id.rlyt_group_member_title).performClick();
		CallGroupAdminsActivity screen = next(settings, CallGroupAdminsActivity.class);
		ListView admins = screen.findViewById(R.id.lv_create_group_users);
		row(admins, "pam-nick").findViewById(R.id.rl_content).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_first_option).performClick();
		until(() -> screen.mCreateGroupUserImpl.getCreateGroupUserByUserId(us[1].id).isMember());
		row(admins, "pam-nick").findViewById(R.id.rl_content).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_second_option).performClick();
		until(() -> !screen.mCreateGroupUserImpl.getCreateGroupUserByUserId(us[1].id).isAdmin());
		// quy's request must not carry pam again
		row(admins, "quy-nick").findViewById(R.id.rl_content).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_first_option).performClick();
		until(() -> screen.mCreateGroupUserImpl.getCreateGroupUserByUserId(us[2].id).isMember());
		assertEquals(2, role(group, us[2]));
		assertEquals(0, role(group, us[1]));
	}

	static Map<String, Object> allDay(String days, long from, long to) {
		return Map.of("StartTime", utc(from), "EndTime", utc(to), "RepeatDays", days);
	}

	static String utc(long time) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(time));
	}

	@Test
	public void membersAreOnlineWithinTheirPeriodsOnTheirRepeatDays() {
		BackendServer.User[] us = users("jay", "kit", "lou", "mia");
		String group = callGroup("jay", "Lookouts", new BackendServer.User[] {us[1], us[2], us[3]});
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		String notToday = "1234567".replace(String.valueOf(today), "").replaceAll("(.)(?!$)", "$1,");
		long hour = 3600 * 1000L, t = now.getTimeInMillis(), midnight = t - t % (24 * hour);
		Object[][] periods = {{"kit", allDay(notToday, midnight, midnight + 24 * hour - 60000)},
				{"lou", allDay("1,2,3,4,5,6,7", t - hour, t + hour)}, {"mia", allDay("", t + hour, t + 2 * hour)}};
		for (Object[] p : periods) {
			post(token((String) p[0]), "Group/UpdateUserCurrentStatus", Map.of("groupid", group, "IsMandatoryOnline", 0,
					"IsSettingEnable", 1, "Setting", List.of(p[1])));
		}
		loginAs("jay", null);
		CallGroupDetailForAdminActivity detail = openFromGroupsTab("Lookouts", CallGroupDetailForAdminActivity.class);
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.lv_group_members)).getRefreshableView();
		until(() -> rowOrNull(list, "mia-nick") != null);
		assertEquals(detail.getString(R.string.text_is_offline), text(row(list, "kit-nick"), R.id.tv_state));
		assertEquals(detail.getString(R.string.text_is_online), text(row(list, "lou-nick"), R.id.tv_state));
		assertEquals(detail.getString(R.string.text_is_offline), text(row(list, "mia-nick"), R.id.tv_state));
	}

	@Test
	public void aPeriodOverLocalMidnightKeepsItsUtcTimesWhenSaved() {
		BackendServer.User[] us = users("ned", "oz");
		String group = callGroup("ned", "Sentries", new BackendServer.User[] {us[1]});
		String oz = token("oz");
		post(oz, "Group/UpdateUserCurrentStatus", Map.of("groupid", group, "IsMandatoryOnline", 0, "IsSettingEnable", 1,
				"Setting", List.of(Map.of("StartTime", "2026-01-05 15:00:00", "EndTime", "2026-01-05 17:00:00", "RepeatDays", "3"))));
		loginAs("oz", null);
		Intent intent = new Intent(app(), MyStatusInGroupActivity.class).putExtra("group_id", group);
		MyStatusInGroupActivity status = Robolectric.buildActivity(MyStatusInGroupActivity.class, intent).setup().get();
		ViewGroup periods = status.findViewById(R.id.llyt_setting_time);
		until(() -> periods.getChildCount() == 1);
		assertNotNull(find(periods.getChildAt(0), "23:00"));
		assertNotNull(find(periods.getChildAt(0), "01:00"));
		confirm(status);
		until(status::isFinishing);
		JsonObject saved = post(oz, "Group/GetUserStatusOnlineSettings", Map.of("groupId", group)).getAsJsonObject()
				.getAsJsonArray("Setting").get(0).getAsJsonObject();
		assertEquals("2026-01-05 15:00:00", saved.get("StartTime").getAsString());
		assertEquals("2026-01-05 17:00:00", saved.get("EndTime").getAsString());
		assertEquals("3", saved.get("RepeatDays").getAsString());
	}
}
