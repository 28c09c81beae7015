package com.fensano.zainar.partygroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.fensano.zainar.AppTest;
import com.fensano.zainar.R;
import com.fensano.zainar.fragment.GroupFragment;
import com.fensano.zainar.activity.ChangeNameActivity;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.QRCodeActivity;
import com.fensano.zainar.activity.UserListActivity;
import com.fensano.zainar.activity.callgroup.SelectMembersActivity;
import com.fensano.zainar.activity.partygroup.CreatePartyActivity;
import com.fensano.zainar.activity.partygroup.CreatePartyGroupActivity;
import com.fensano.zainar.activity.partygroup.PartyGroupChangeAdminActivity;
import com.fensano.zainar.activity.partygroup.PartyGroupDetailActivity;
import com.fensano.zainar.activity.partygroup.PartyGroupDetailInfoActivity;
import com.fensano.zainar.activity.partygroup.PartyGroupImportActivity;
import com.fensano.zainar.activity.partygroup.PartyGroupMembersActivity;
import com.fensano.zainar.activity.partygroup.PartyGroupSettingForAdminActivity;
import com.fensano.zainar.activity.partygroup.PartyGroupTimeActivity;
import com.fensano.zainar.activity.partygroup.PartyGroupSettingForMemberActivity;
import com.fensano.zainar.activity.card.ExchangeCardActivity;
import com.fensano.zainar.activity.card.NewFormativeCardActivity;
import com.fensano.zainar.activity.card.SomeoneCardActivity;
import com.fensano.zainar.activity.partygroup.PartyGroupUserActivity;
import com.fensano.zainar.activity.partygroup.PartyHasQuitedDetailActivity;
import com.fensano.zainar.activity.partygroup.TransferGroupVerificationDetailInfoActivity;
import com.fensano.zainar.activity.partygroup.PartyGroupUserDetailActivity;
import com.fensano.zainar.db.dao.MyGroupsDao;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.pojo.UserInfo;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.PickerView;
import com.fensano.zainar.widget.SwitchView;
import com.fensano.zainar.widget.TwoButtonDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import io.rong.imkit.ConversationActivity;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/** party groups, from MainActivity's groups tab */
public class PartyGroupTest extends AppTest {

	/** a group made straight in the backend by its sponsor, with these accepted members */
	static BackendServer.Group group(String name, BackendServer.User sponsor, BackendServer.User... members) {
		synchronized (server) {
			BackendServer.Group g = new BackendServer.Group("g-" + name);
			g.info.addProperty("GroupName", name);
			g.info.addProperty("GroupNumber", String.valueOf(200000 + server.groups.size()));
			g.info.addProperty("GroupType", 3);
			g.info.add("Photo", null);
			g.info.addProperty("SponsorId", sponsor.id);
			g.roles.put(sponsor.id, 1);
			for (BackendServer.User u : members) {
				g.roles.put(u.id, 0);
			}
			server.groups.put(g.id, g);
			return g;
		}
	}

	/** records that owner and friend are friends */
	static void befriend(BackendServer.User owner, BackendServer.User friend) {
		JsonObject row = new JsonObject();
		row.addProperty("UserId", friend.id);
		row.addProperty("NickName", friend.nickName);
		row.addProperty("UserName", friend.userName);
		server.friendChanged(owner, row, 0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** idles until the app's requests are answered: the groups tab shown again reloads and rewrites the stored groups */
	static void answered() {
		Set<?> pending = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(VolleyUtil.class, "mRequestQueue"), "mCurrentRequests");
		until(pending::isEmpty);
	}

	/** the row of a list (its adapter's view) that shows this text */
	static View row(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (shows(v, text)) {
				return v;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	static void clickItem(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (shows(lv.getAdapter().getView(i, null, lv), text)) {
				lv.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	static MainActivity groupsTab(String name, String phone) {
		MainActivity main = loginAs(name, phone);
		main.findViewById(R.id.btn_tab_group).performClick();
		idle();
		return main;
	}

	/** the groups tab's view */
	static View tab(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof GroupFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no groups tab");
	}

	/** the screen started last, with the result it set handed back to the one that started it */
	static void backTo(Activity from, Activity to, int requestCode) {
		ShadowActivity.IntentForResult started = shadowOf(to).getNextStartedActivityForResult();
		while (started.requestCode != requestCode) {
			started = shadowOf(to).getNextStartedActivityForResult();
		}
		shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** picks an album photo through SelectPopupWindow and the crop screen, as the device would */
	static void pickPhoto(Activity a, int rowId) throws Exception {
		a.findViewById(rowId).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_second_option).performClick();
		File picked = new File(a.getCacheDir(), "picked.jpg");
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		shadowOf(a).getNextStartedActivity();
		shadowOf(a).getNextStartedActivity();
	}

	/** imports the members of my group named so on the member choice */
	static void importGroup(SelectMembersActivity select, String name) {
		select.findViewById(R.id.rl_import_group).performClick();
		PartyGroupImportActivity pick = next(select, PartyGroupImportActivity.class);
		clickItem((ListView) pick.findViewById(R.id.lv_group), name);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
		until(pick::isFinishing);
		backTo(pick, select, 4039);
	}

	@Test
	public void createAPartyGroupWithContactsAndAnImportedGroup() throws Exception {
		BackendServer.User owner = registered("creator", "13910000001", "secret");
		BackendServer.User guest = registered("guest", "13910000002", "secret");
		BackendServer.User third = registered("third", "13910000003", "secret");
		befriend(owner, guest);
		group("Old friends", owner, third);
		MainActivity main = groupsTab("creator", "13910000001");
		until(() -> main.mMyGroupsImpl.getMyGroupByGroupId("g-Old friends") != null);
		main.findViewById(R.id.btn_tab_contact).performClick();
		until(() -> main.mContactImpl.queryForAll() != null && !main.mContactImpl.queryForAll().isEmpty());
		main.findViewById(R.id.btn_tab_group).performClick();
		answered();

		tab(main).findViewById(R.id.ibtn_title_create_group).performClick();
		AlertDialog types = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			types = d instanceof AlertDialog ? (AlertDialog) d : types;
		}
		shadowOf(types).clickOnItem(2);
		CreatePartyGroupActivity create = next(main, CreatePartyGroupActivity.class);
		assertEquals(2, create.mCreateGroupUserImpl.queryForAll().size());

		create.findViewById(R.id.btn_confirm).performClick();
		assertEquals(create.getString(R.string.error_groupname_empty), ShadowToast.getTextOfLatestToast());

		// the members screen lists me; back says the selection may have changed
		create.findViewById(R.id.rl_group_members).performClick();
		PartyGroupMembersActivity members = next(create, PartyGroupMembersActivity.class);
		members.onBackPressed();
		backTo(members, create, 0);

		// an imported group is picked like the ticked contacts: back drops it
		((AdapterView<?>) create.findViewById(R.id.gv_create_party_group_members)).performItemClick(null, 0, 0);
		SelectMembersActivity dropped = next(create, SelectMembersActivity.class);
		importGroup(dropped, "Old friends");
		dropped.onBackPressed();
		backTo(dropped, create, 0);
		assertFalse(create.mCreateGroupUserImpl.getCreateGroupUserByUserId(third.id).isMember());

		// add the contact, then import the other group's member
		((AdapterView<?>) create.findViewById(R.id.gv_create_party_group_members)).performItemClick(null, 0, 0);
		SelectMembersActivity select = next(create, SelectMembersActivity.class);
		row((ListView) select.findViewById(R.id.lv_select_members), "guest-nick").findViewById(R.id.rl_content).performClick();
		importGroup(select, "Old friends");
		assertTrue(shows(row((ListView) select.findViewById(R.id.lv_select_members), "third-nick"), "third-nick"));
		select.findViewById(R.id.btn_title_confirm).performClick();
		assertTrue(select.isFinishing());
		backTo(select, create, 0);
		assertEquals("3" + create.getString(R.string.text_person), ((TextView) create.findViewById(R.id.tv_group_member_num)).getText().toString());

		// the name is capped at 30 characters
		type(create, R.id.et_name_group, "Weekend hikers and their friends, all of them");
		assertEquals(30, ((EditText) create.findViewById(R.id.et_name_group)).getText().length());
		type(create, R.id.et_name_group, "Weekend hikers");
		pickPhoto(create, R.id.rl_group_photo);
		create.findViewById(R.id.btn_confirm).performClick();
		until(() -> shadowOf(create).peekNextStartedActivity() != null);
		PartyGroupDetailActivity home = next(create, PartyGroupDetailActivity.class);
		assertEquals("Weekend hikers", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
		BackendServer.Group made = server.groups.get(home.getConfig().getGroupId());
		assertEquals("Weekend hikers", made.info.get("GroupName").getAsString());
		assertEquals(1, (int) made.roles.get(owner.id));
		assertEquals(3, made.info.get("GroupType").getAsInt());
		assertTrue(server.photos.containsKey(Integer.valueOf(made.info.get("Photo").getAsString().replaceAll("\\D", ""))));
		long invited = server.notes.stream().filter(n -> "GroupInvitationCnt".equals(n.kind)
				&& made.id.equals(n.body.get("GroupId").getAsString())).count();
		assertEquals(2, invited);

		// a message to the new group's chat (opened with its id) counts on it
		MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("tab", "group")).setup().get();
		until(() -> again.mMyGroupsImpl.getMyGroupByGroupId(made.id) != null);
		RongIMClient.receive(Message.obtain(made.id, Conversation.ConversationType.GROUP, new MessageContent() {}), 0);
		assertEquals(1, again.mMyGroupsImpl.getMyGroupByGroupId(made.id).getMsgCount());
	}

	/** opens the group from the groups tab once GetMyGroups has brought it */
	static PartyGroupDetailActivity openGroup(MainActivity main, String name) {
		ListView lv = (ListView) tab(main).findViewById(R.id.lv_group);
		until(() -> main.mMyGroupsImpl.queryForAll() != null
				&& main.mMyGroupsImpl.queryForAll().stream().anyMatch(g -> name.equals(g.getGroupName())));
		row(lv, name).findViewById(R.id.rl_content).performClick();
		return next(main, PartyGroupDetailActivity.class);
	}

	@Test
	public void theGroupHomeOffersChatPartiesAndSettingsByRoleAndCountsUnreadMessages() {
		BackendServer.User owner = registered("homeowner", "13910000011", "secret");
		BackendServer.User mate = registered("homemate", "13910000012", "secret");
		BackendServer.Group g = group("Book club", owner, mate);
		PartyGroupDetailActivity home = openGroup(groupsTab("homeowner", null), "Book club");
		assertEquals("Book club", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(home.findViewById(R.id.tv_party_start).isSelected());
		home.findViewById(R.id.tv_party_history).performClick();
		idle();
		assertEquals(2, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(home.findViewById(R.id.tv_party_history).isSelected());

		home.findViewById(R.id.rly_bottom_chat).performClick();
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(g.id, chat.getData().getQueryParameter("targetId"));
		assertEquals("Book club", chat.getData().getQueryParameter("title"));
		home.findViewById(R.id.rly_bottom_create).performClick();
		Intent create = shadowOf(home).getNextStartedActivity();
		assertEquals(CreatePartyActivity.class.getName(), create.getComponent().getClassName());
		assertEquals(g.id, create.getStringExtra("group_id"));
		home.findViewById(R.id.rly_bottom_setting).performClick();
		assertEquals(PartyGroupSettingForAdminActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// an IM message for this group raises the badge
		assertEquals(View.GONE, home.findViewById(R.id.tv_count_bottom).getVisibility());
		MyGroupsDao stored = home.mMyGroupsImpl.getMyGroupByGroupId(g.id);
		stored.setMsgCount(120);
		home.mMyGroupsImpl.updateMyGroup(stored);
		home.sendBroadcast(new Intent("receiver_im_message").putExtra("key_msg_target_id", g.id));
		idle();
		assertEquals(home.getString(R.string.text_msg_99), ((TextView) home.findViewById(R.id.tv_count_bottom)).getText().toString());

	}

	@Test
	public void aNotificationOfAGroupIAmNoLongerInSaysSo() {
		BackendServer.User owner = registered("notifier", "13910000021", "secret");
		BackendServer.User left = registered("leaver", "13910000022", "secret");
		BackendServer.Group g = group("Choir", owner, left);
		loginAs("leaver", null);
		g.roles.remove(left.id);
		Bundle b = new Bundle();
		b.putString("group_id", g.id);
		b.putString("group_name", "Choir");
		b.putBoolean("extra_from_notification", true);
		PartyGroupDetailActivity home = Robolectric.buildActivity(PartyGroupDetailActivity.class,
				new Intent(app(), PartyGroupDetailActivity.class).putExtras(b)).setup().get();
		until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.dialog_no_group_right), ((TextView) d.findViewById(R.id.message)).getText().toString());
		d.findViewById(R.id.btn_p).performClick();
		assertTrue(home.isFinishing());
	}

	/** the group's info screen as NewGroupActivity opens it */
	static PartyGroupDetailInfoActivity info(String groupId, int position) {
		Intent intent = new Intent(app(), PartyGroupDetailInfoActivity.class)
				.putExtra("reason", "").putExtra("group_id", groupId).putExtra("position", position);
		PartyGroupDetailInfoActivity info = Robolectric.buildActivity(PartyGroupDetailInfoActivity.class, intent).setup().get();
		until(() -> !info.findViewById(R.id.progress_title).isShown());
		return info;
	}

	static void invite(BackendServer.Group g, BackendServer.User u) {
		BackendServer.Note n = new BackendServer.Note();
		n.toUserId = u.id;
		n.kind = "GroupInvitationCnt";
		n.body.addProperty("GroupId", g.id);
		n.body.addProperty("UserId", u.id);
		server.notes.add(n);
	}

	@Test
	public void anInvitedUserSeesTheGroupAndAcceptsTheInvitation() {
		BackendServer.User owner = registered("inviter", "13910000031", "secret");
		BackendServer.User invitee = registered("invitee", "13910000032", "secret");
		BackendServer.Group g = group("Runners", owner);
		invite(g, invitee);
		loginAs("invitee", null);
		PartyGroupDetailInfoActivity info = info(g.id, 4);
		assertEquals("Runners", ((TextView) info.findViewById(R.id.tv_group_setting_member_groupname)).getText().toString());
		assertEquals(info.getString(R.string.text_party_group_admin) + "inviter-nick",
				((TextView) info.findViewById(R.id.tv_group_setting_member_groupadmin)).getText().toString());
		assertEquals("2人", ((TextView) info.findViewById(R.id.tv_group_member_num)).getText().toString());
		Button confirm = (Button) info.findViewById(R.id.btn_confirm_add_group);
		assertEquals(info.getString(R.string.text_accept_apply), confirm.getText().toString());
		confirm.performClick();
		until(info::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		assertEquals(4, shadowOf(info).getResultIntent().getIntExtra("position", -1));
		assertEquals(0, (int) g.roles.get(invitee.id));
		assertEquals(View.GONE, info(g.id, 0).findViewById(R.id.btn_confirm_add_group).getVisibility());
	}

	@Test
	public void aStrangerAppliesOnceAndAMissingGroupIsReported() {
		BackendServer.User owner = registered("keeper", "13910000041", "secret");
		registered("stranger", "13910000042", "secret");
		BackendServer.Group g = group("Chess", owner);
		loginAs("stranger", null);
		PartyGroupDetailInfoActivity info = info(g.id, 0);
		Button confirm = (Button) info.findViewById(R.id.btn_confirm_add_group);
		assertEquals(info.getString(R.string.text_apply), confirm.getText().toString());
		confirm.performClick();
		until(info::isFinishing);
		assertTrue(server.notes.stream().anyMatch(n -> "ValidationMsgCnt".equals(n.kind) && n.toUserId == owner.id));

		PartyGroupDetailInfoActivity again = info(g.id, 0);
		Button applied = (Button) again.findViewById(R.id.btn_confirm_add_group);
		assertEquals(again.getString(R.string.text_already_apply), applied.getText().toString());
		assertFalse(applied.isClickable());
		applied.performClick();
		idle();
		assertEquals(1, server.notes.stream().filter(n -> "ValidationMsgCnt".equals(n.kind) && n.toUserId == owner.id).count());

		PartyGroupDetailInfoActivity none = info("no-such-group", 0);
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(none.getString(R.string.toast_group_none),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
	}

	/** a tap on a SwitchView */
	static void tap(View v) {
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** loads the contacts as the contacts tab does, then comes back to the groups tab */
	static MainActivity withContacts(MainActivity main) {
		main.findViewById(R.id.btn_tab_contact).performClick();
		until(() -> main.mContactImpl.queryForAll() != null && !main.mContactImpl.queryForAll().isEmpty());
		main.findViewById(R.id.btn_tab_group).performClick();
		idle();
		answered();
		return main;
	}

	@Test
	public void theAdminRenamesReframesAddsPublishesMutesAndMustTransferBeforeQuitting() throws Exception {
		BackendServer.User owner = registered("admin", "13910000051", "secret");
		BackendServer.User mate = registered("mate", "13910000052", "secret");
		BackendServer.User pal = registered("pal", "13910000053", "secret");
		befriend(owner, pal);
		BackendServer.Group g = group("Hikers", owner, mate);
		PartyGroupDetailActivity home = openGroup(withContacts(groupsTab("admin", null)), "Hikers");
		home.findViewById(R.id.rly_bottom_setting).performClick();
		PartyGroupSettingForAdminActivity settings = next(home, PartyGroupSettingForAdminActivity.class);
		until(() -> "Hikers".equals(text(settings, R.id.tv_group_name_group_setting_admin_groupname)));
		assertEquals("2" + settings.getString(R.string.text_person), text(settings, R.id.tv_group_member_num));

		settings.findViewById(R.id.rl_group_name_group_setting_admin_changename).performClick();
		ChangeNameActivity rename = next(settings, ChangeNameActivity.class);
		assertEquals("Hikers", text(rename, R.id.et_name));
		type(rename, R.id.et_name, "Trail hikers");
		rename.findViewById(R.id.btn_title_save).performClick();
		backTo(rename, settings, 4010);
		until(() -> "Trail hikers".equals(g.info.get("GroupName").getAsString()));
		pickPhoto(settings, R.id.rl_change_photo);
		until(() -> !g.info.get("Photo").isJsonNull());

		settings.findViewById(R.id.rl_group_setting_admin_group_qrcode).performClick();
		until(() -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent qr = shadowOf(settings).getNextStartedActivity();
		assertEquals(QRCodeActivity.class.getName(), qr.getComponent().getClassName());
		assertEquals(g.info.get("GroupNumber").getAsString(), qr.getStringExtra("group_number"));
		assertEquals("admin-nick", qr.getStringExtra("group_sponsor"));
		settings.findViewById(R.id.rlyt_all_group_members).performClick();
		Intent users = shadowOf(settings).getNextStartedActivity();
		assertEquals(2, ((List<?>) users.getSerializableExtra("users")).size());
		assertTrue(users.getBooleanExtra("delete_right", false));

		((AdapterView<?>) settings.findViewById(R.id.gv_party_group_admin)).performItemClick(null, 0, 0);
		SelectMembersActivity select = next(settings, SelectMembersActivity.class);
		row((ListView) select.findViewById(R.id.lv_select_members), "pal-nick").findViewById(R.id.rl_content).performClick();
		select.findViewById(R.id.btn_title_confirm).performClick();
		until(select::isFinishing);
		backTo(select, settings, 0);
		until(() -> ("3" + settings.getString(R.string.text_person)).equals(text(settings, R.id.tv_group_member_num)));
		assertTrue(server.notes.stream().anyMatch(n -> "GroupInvitationCnt".equals(n.kind) && n.toUserId == pal.id));

		tap(settings.findViewById(R.id.sv_open_phone));
		tap(settings.findViewById(R.id.sv_disturb));
		assertTrue(settings.mMyGroupsImpl.getMyGroupByGroupId(g.id).isDisturb());
		PartyGroupSettingForAdminActivity reopened = Robolectric.buildActivity(PartyGroupSettingForAdminActivity.class,
				new Intent(app(), PartyGroupSettingForAdminActivity.class).putExtra("group_id", g.id)).setup().get();
		until(() -> ((SwitchView) reopened.findViewById(R.id.sv_open_phone)).getState() == SwitchView.STATE_SWITCH_ON);
		assertEquals(SwitchView.STATE_SWITCH_ON, ((SwitchView) reopened.findViewById(R.id.sv_disturb)).getState());

		// the owner of others must hand the group over first
		reopened.findViewById(R.id.btn_quit_group).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
		until(() -> shadowOf(reopened).peekNextStartedActivity() != null);
		Intent transfer = shadowOf(reopened).getNextStartedActivity();
		assertEquals(PartyGroupChangeAdminActivity.class.getName(), transfer.getComponent().getClassName());
		assertTrue(transfer.getBooleanExtra("key_quit", false));
		assertEquals(1, ((List<?>) transfer.getSerializableExtra("participant_list")).size());
		assertTrue(g.roles.containsKey(owner.id));
	}

	/** confirms the quit dialog and waits for the check's outcome */
	static void quit(Activity settings) {
		settings.findViewById(R.id.btn_quit_group).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.btn_p).performClick();
		until(() -> ShadowDialog.getLatestDialog() != ask || shadowOf(settings).peekNextStartedActivity() != null);
	}

	@Test
	public void aMemberSeesTheGroupPublishesMutesAndQuitsUnlessInAnUnfinishedParty() {
		BackendServer.User owner = registered("leader", "13910000061", "secret");
		BackendServer.User member = registered("follower", "13910000062", "secret");
		BackendServer.Group readers = group("Readers", owner, member);
		BackendServer.Group band = group("Band", owner, member);
		BackendServer.Party gig = new BackendServer.Party();
		gig.info.addProperty("GroupId", band.id);
		gig.members.add(member.id);
		MainActivity main = groupsTab("follower", null);
		PartyGroupDetailActivity home = openGroup(main, "Readers");
		home.findViewById(R.id.rly_bottom_setting).performClick();
		PartyGroupSettingForMemberActivity settings = next(home, PartyGroupSettingForMemberActivity.class);
		until(() -> "Readers".equals(text(settings, R.id.tv_group_setting_member_groupname)));
		assertEquals(settings.getString(R.string.text_party_group_admin) + "leader-nick", text(settings, R.id.tv_group_setting_member_groupadmin));
		assertEquals("2" + settings.getString(R.string.text_person), text(settings, R.id.tv_group_member_num));
		settings.findViewById(R.id.rlyt_group_info).performClick();
		assertEquals(readers.info.get("GroupNumber").getAsString(), shadowOf(settings).getNextStartedActivity().getStringExtra("group_number"));
		settings.findViewById(R.id.rlyt_all_group_members).performClick();
		Intent users = shadowOf(settings).getNextStartedActivity();
		assertEquals(PartyGroupUserActivity.class.getName(), users.getComponent().getClassName());
		assertFalse(users.getBooleanExtra("delete_right", true));

		tap(settings.findViewById(R.id.sv_disturb));
		assertTrue(settings.mMyGroupsImpl.getMyGroupByGroupId(readers.id).isDisturb());
		tap(settings.findViewById(R.id.sv_open_phone));
		PartyGroupSettingForMemberActivity band1 = Robolectric.buildActivity(PartyGroupSettingForMemberActivity.class,
				new Intent(app(), PartyGroupSettingForMemberActivity.class).putExtra("group_id", band.id)).setup().get();
		until(() -> !band1.findViewById(R.id.progress_title).isShown());
		assertEquals(SwitchView.STATE_SWITCH_OFF, ((SwitchView) band1.findViewById(R.id.sv_open_phone)).getState());
		PartyGroupSettingForMemberActivity readers1 = Robolectric.buildActivity(PartyGroupSettingForMemberActivity.class,
				new Intent(app(), PartyGroupSettingForMemberActivity.class).putExtra("group_id", readers.id)).setup().get();
		until(() -> ((SwitchView) readers1.findViewById(R.id.sv_open_phone)).getState() == SwitchView.STATE_SWITCH_ON);

		// state 1: the server's tips, and nothing more
		server.parties.add(gig);
		quit(band1);
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString().contains("unfinished party"));
		assertTrue(band.roles.containsKey(member.id));
		// state 0: out, back to the groups tab
		quit(settings);
		Intent back = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("group", back.getStringExtra("tab"));
		assertFalse(readers.roles.containsKey(member.id));

		// the group stays listed, marked quitted, until its quitted screen clears it
		MainActivity tab = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		until(() -> {
			MyGroupsDao stored = tab.mMyGroupsImpl.getMyGroupByGroupId(readers.id);
			return stored != null && stored.isIsQuited();
		});
		View left = row((ListView) tab(tab).findViewById(R.id.lv_group), "Readers");
		assertEquals(View.VISIBLE, left.findViewById(R.id.tv_quit_group).getVisibility());
		left.findViewById(R.id.rl_content).performClick();
		PartyHasQuitedDetailActivity quitted = next(tab, PartyHasQuitedDetailActivity.class);
		quitted.findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
		until(quitted::isFinishing);
		assertFalse(readers.quitted.contains(member.id));
	}

	@Test
	public void theLastMemberQuitsAndAGroupGoneMeanwhileLeavesTheAdminScreenAsItIs() {
		BackendServer.User owner = registered("loner", "13910000071", "secret");
		BackendServer.Group solo = group("Solo", owner);
		BackendServer.Group gone = group("Gone", owner);
		loginAs("loner", null);
		PartyGroupSettingForAdminActivity settings = Robolectric.buildActivity(PartyGroupSettingForAdminActivity.class,
				new Intent(app(), PartyGroupSettingForAdminActivity.class).putExtra("group_id", gone.id)).setup().get();
		until(() -> "Gone".equals(text(settings, R.id.tv_group_name_group_setting_admin_groupname)));
		server.groups.remove(gone.id);
		settings.findViewById(R.id.btn_quit_group).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.btn_p).performClick();
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		idle();
		assertNull(shadowOf(settings).peekNextStartedActivity());

		PartyGroupSettingForAdminActivity last = Robolectric.buildActivity(PartyGroupSettingForAdminActivity.class,
				new Intent(app(), PartyGroupSettingForAdminActivity.class).putExtra("group_id", solo.id)).setup().get();
		until(() -> "Solo".equals(text(last, R.id.tv_group_name_group_setting_admin_groupname)));
		quit(last);
		assertEquals(MainActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
		assertFalse(server.groups.containsKey(solo.id));
	}

	static PartyGroupSettingForAdminActivity adminSettings(BackendServer.Group g) {
		PartyGroupSettingForAdminActivity settings = Robolectric.buildActivity(PartyGroupSettingForAdminActivity.class,
				new Intent(app(), PartyGroupSettingForAdminActivity.class).putExtra("group_id", g.id)).setup().get();
		until(() -> g.info.get("GroupName").getAsString().equals(text(settings, R.id.tv_group_name_group_setting_admin_groupname)));
		return settings;
	}

	@Test
	public void theOwnerHandsTheGroupToOneAcceptedMemberAndMayQuitWithIt() {
		BackendServer.User owner = registered("founder", "13910000081", "secret");
		BackendServer.User ann = registered("ann", "13910000082", "secret");
		BackendServer.User bob = registered("bob", "13910000083", "secret");
		BackendServer.User cy = registered("cy", "13910000084", "secret");
		befriend(owner, ann);
		BackendServer.Group club = group("Club", owner, ann, bob);
		BackendServer.Group team = group("Team", owner, bob);
		invite(club, cy);
		loginAs("founder", null);

		PartyGroupSettingForAdminActivity settings = adminSettings(club);
		settings.findViewById(R.id.rl_group_setting_admin_group_owner).performClick();
		PartyGroupChangeAdminActivity change = next(settings, PartyGroupChangeAdminActivity.class);
		ListView lv = (ListView) change.findViewById(R.id.lv_select_members);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(View.GONE, row(lv, "ann-nick").findViewById(R.id.tv_is_sponsor).getVisibility());
		Button confirm = (Button) change.findViewById(R.id.btn_title_confirm);
		int grey = confirm.getCurrentTextColor();
		confirm.performClick();
		idle();
		assertEquals(1, (int) club.roles.get(owner.id));
		row(lv, "bob-nick").findViewById(R.id.rl_content).performClick();
		row(lv, "ann-nick").findViewById(R.id.rl_content).performClick();
		assertFalse(grey == confirm.getCurrentTextColor());
		confirm.performClick();
		until(() -> shadowOf(change).peekNextStartedActivity() != null);
		Intent main = shadowOf(change).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("group", main.getStringExtra("tab"));
		assertEquals(1, (int) club.roles.get(ann.id));
		assertEquals(0, (int) club.roles.get(owner.id));
		assertEquals(0, (int) club.roles.get(bob.id));

		// quitting a group of others goes through the transfer, then quits
		PartyGroupSettingForAdminActivity teamSettings = adminSettings(team);
		quit(teamSettings);
		PartyGroupChangeAdminActivity handOver = next(teamSettings, PartyGroupChangeAdminActivity.class);
		row((ListView) handOver.findViewById(R.id.lv_select_members), "bob-nick").findViewById(R.id.rl_content).performClick();
		handOver.findViewById(R.id.btn_title_confirm).performClick();
		until(() -> shadowOf(handOver).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(handOver).getNextStartedActivity().getComponent().getClassName());
		assertFalse(team.roles.containsKey(owner.id));
		assertEquals(1, (int) team.roles.get(bob.id));
	}

	/** the member rows' nicknames, in order */
	static String names(ListView lv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			b.append(i == 0 ? "" : ",").append(((UserInfo) lv.getAdapter().getItem(i)).getNickName());
		}
		return b.toString();
	}

	static String header(ListView lv, int position) {
		View row = lv.getAdapter().getView(position, null, lv);
		return row.findViewById(R.id.ll_friends_item_header_parent).getVisibility() == View.VISIBLE
				? ((TextView) row.findViewById(R.id.tv_friends_item_header_text)).getText().toString() : "";
	}

	/** a finger held on the list's row until the long press, then lifted */
	static void longPress(ListView lv, int position) {
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	@Test
	public void theMemberListPutsEveryAdminFirstOpensMembersAndDeletesOnALongPress() {
		BackendServer.User host = registered("host", "13910000091", "secret");
		BackendServer.User zed = registered("zed", "13910000092", "secret");
		BackendServer.User amy = registered("amy", "13910000093", "secret");
		BackendServer.User bea = registered("bea", "13910000094", "secret");
		BackendServer.User kim = registered("kim", "13910000095", "secret");
		BackendServer.Group g = group("Party people", host, zed, amy, bea, kim);
		g.roles.put(zed.id, 1);
		invite(g, registered("ivy", "13910000096", "secret"));
		loginAs("host", null);
		PartyGroupSettingForAdminActivity settings = adminSettings(g);
		settings.findViewById(R.id.rlyt_all_group_members).performClick();
		PartyGroupUserActivity members = next(settings, PartyGroupUserActivity.class);
		ListView lv = (ListView) members.findViewById(R.id.lv_users);
		assertEquals("host-nick,zed-nick,amy-nick,bea-nick,ivy-nick,kim-nick", names(lv));
		assertEquals("B", header(lv, 3));
		assertEquals("I", header(lv, 4));

		lv.getAdapter().getView(2, null, lv).performClick();
		ShadowActivity.IntentForResult open = shadowOf(members).getNextStartedActivityForResult();
		assertEquals(4028, open.requestCode);
		assertEquals(amy.id, ((UserInfo) open.intent.getSerializableExtra("users")).getId());
		assertEquals(2, open.intent.getIntExtra("position", -1));
		assertTrue(open.intent.getBooleanExtra("has_right", false));
		shadowOf(members).getNextStartedActivity();

		// a long press asks, deletes, and opens nobody; the headers follow the rows
		longPress(lv, 3);
		assertNull(shadowOf(members).getNextStartedActivity());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
		until(() -> lv.getAdapter().getCount() == 5);
		assertFalse(g.roles.containsKey(bea.id));
		assertEquals("host-nick,zed-nick,amy-nick,ivy-nick,kim-nick", names(lv));
		assertEquals("I", header(lv, 3));
		assertEquals("K", header(lv, 4));
		members.onBackPressed();
		assertEquals(4007, shadowOf(members).getResultCode());
	}

	@Test
	public void aMemberListWithNoAdminStillOpens() {
		BackendServer.User owner = registered("nobody", "13910000101", "secret");
		loginAs("nobody", null);
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		for (String name : new String[] { "kai", "ada" }) {
			UserInfo u = new UserInfo();
			u.setId(owner.id + users.size() + 1);
			u.setNickName(name);
			u.setIsAccepted(1);
			users.add(u);
		}
		PartyGroupUserActivity members = Robolectric.buildActivity(PartyGroupUserActivity.class, new Intent(app(), PartyGroupUserActivity.class)
				.putExtra("users", users).putExtra("group_id", "g").putExtra("delete_right", false)).setup().get();
		assertEquals("ada,kai", names((ListView) members.findViewById(R.id.lv_users)));
	}

	/** the member list as the admin settings open it */
	static PartyGroupUserActivity memberList(BackendServer.Group g) {
		PartyGroupSettingForAdminActivity settings = adminSettings(g);
		settings.findViewById(R.id.rlyt_all_group_members).performClick();
		return next(settings, PartyGroupUserActivity.class);
	}

	static PartyGroupUserDetailActivity detail(PartyGroupUserActivity members, String nick) {
		row((ListView) members.findViewById(R.id.lv_users), nick).performClick();
		return next(members, PartyGroupUserDetailActivity.class);
	}

	@Test
	public void aMemberDetailShowsPhotoPhoneCardMenuByFriendshipChatsAddsFriendAndDeletes() {
		BackendServer.User host = registered("chief", "13910000111", "secret");
		BackendServer.User zed = registered("zoe", "13910000112", "secret");
		BackendServer.User amy = registered("abe", "13910000113", "secret");
		zed.photo = "photos/9.jpg";
		JsonObject row = new JsonObject();
		row.addProperty("UserId", zed.id);
		row.addProperty("NickName", zed.nickName);
		row.addProperty("CardExchanged", true);
		server.friendChanged(host, row, 0);
		BackendServer.Group g = group("Crew", host, zed, amy);
		g.info.add("PublicPhones", new Gson().toJsonTree(new int[] { zed.id }));
		loginAs("chief", null);
		PartyGroupUserActivity members = memberList(g);

		PartyGroupUserDetailActivity friend = detail(members, "zoe-nick");
		assertEquals("zoe-nick", text(friend, R.id.tv_nickname));
		assertEquals(friend.getString(R.string.text_user_name) + "zoe", text(friend, R.id.tv_username));
		assertEquals(View.GONE, friend.findViewById(R.id.tv_admin).getVisibility());
		friend.findViewById(R.id.iv_photo).performClick();
		assertEquals("photos/9.jpg", shadowOf(friend).getNextStartedActivity().getStringExtra("image_url"));
		assertEquals("13910000112", text(friend, R.id.tv_phone));
		friend.findViewById(R.id.ll_phone).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
		Intent call = shadowOf(friend).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13910000112", call.getDataString());
		friend.findViewById(R.id.ll_friend).performClick();
		Intent card = shadowOf(friend).getNextStartedActivity();
		assertEquals(SomeoneCardActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(zed.id, card.getIntExtra("id", 0));
		assertEquals(View.VISIBLE, friend.findViewById(R.id.ly_chat).getVisibility());
		friend.findViewById(R.id.ibtn_title_more).performClick();
		View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertEquals(View.GONE, menu.findViewById(R.id.tv_first_option).getVisibility());
		assertEquals(friend.getString(R.string.text_exchange_card), ((TextView) menu.findViewById(R.id.tv_second_option)).getText().toString());
		friend.findViewById(R.id.btn_chat).performClick();
		until(friend::isFinishing);
		Intent chat = shadowOf(friend).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("chat-" + host.id + "-" + zed.id, chat.getData().getQueryParameter("targetId"));

		friend = detail(members, "zoe-nick");
		friend.findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
		until(friend::isFinishing);
		backTo(friend, members, 4028);
		assertEquals("chief-nick,abe-nick", names((ListView) members.findViewById(R.id.lv_users)));
		assertFalse(g.roles.containsKey(zed.id));

		PartyGroupUserDetailActivity stranger = detail(members, "abe-nick");
		assertEquals(View.GONE, stranger.findViewById(R.id.ll_phone).getVisibility());
		assertEquals(View.GONE, stranger.findViewById(R.id.ll_friend).getVisibility());
		assertEquals(View.GONE, stranger.findViewById(R.id.ly_chat).getVisibility());
		stranger.findViewById(R.id.ibtn_title_more).performClick();
		View offer = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertEquals(stranger.getString(R.string.text_add_friend), ((TextView) offer.findViewById(R.id.tv_first_option)).getText().toString());
		offer.findViewById(R.id.tv_first_option).performClick();
		until(() -> stranger.getString(R.string.toast_add_friend_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.notes.stream().anyMatch(n -> "FriendApplicationCnt".equals(n.kind) && n.toUserId == amy.id && n.body.get("Id").getAsInt() == host.id));
		stranger.findViewById(R.id.ibtn_title_more).performClick();
		offer = shadowOf(app()).getLatestPopupWindow().getContentView();

		// exchanging cards without one: make it first, then choose what to offer
		offer.findViewById(R.id.tv_second_option).performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof TwoButtonDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		NewFormativeCardActivity mine = next(stranger, NewFormativeCardActivity.class);
		type(mine, R.id.et_tag, "Home");
		type(mine, R.id.et_name, "Chief");
		type(mine, R.id.et_cellphone, "13910000111");
		mine.findViewById(R.id.btn_title_confirm).performClick();
		until(mine::isFinishing);
		backTo(mine, stranger, 4024);
		Intent exchange = shadowOf(stranger).getNextStartedActivity();
		assertEquals(ExchangeCardActivity.class.getName(), exchange.getComponent().getClassName());
		assertEquals(amy.id, exchange.getIntExtra("id", 0));
		assertEquals(0, exchange.getIntExtra("source_type", -1));
		assertEquals(g.id, exchange.getStringExtra("source_id"));
	}

	/** the time screen as CreatePartyActivity opens it, with local times sent in UTC */
	static PartyGroupTimeActivity timeScreen(int allDay, String start, String end) {
		Bundle b = new Bundle();
		b.putInt("is_all_day", allDay);
		b.putString("start_time", StringUtil.changeTimeZoneStrToUTC(start));
		b.putString("end_time", StringUtil.changeTimeZoneStrToUTC(end));
		return Robolectric.buildActivity(PartyGroupTimeActivity.class, new Intent(app(), PartyGroupTimeActivity.class).putExtras(b)).setup().get();
	}

	/** opens a row's picker, turns its wheels to the given year offset, month, day, hour and minute, and taps OK */
	static void pick(Activity a, int rowId, int yearsAhead, int month, int day, int hour, int minute) {
		a.findViewById(rowId).performClick();
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		ViewGroup wheels = (ViewGroup) popup.findViewById(R.id.time_picker);
		int[] values = { 1 + yearsAhead, month, day - 1, hour, minute };
		for (int i = 0; i < values.length; i++) {
			((PickerView) wheels.getChildAt(i)).setSelected(values[i]);
		}
		popup.findViewById(R.id.tv_ok).performClick();
	}

	@Test
	public void thePartyTimeMustStartFromNowAndEndAfterItAndComesBackInLocalTime() {
		loginAs("timer", "13910000121");
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		String day = year + "-03-10";
		PartyGroupTimeActivity time = timeScreen(0, day + " 10:00:00", day + " 12:00:00");
		assertTrue(text(time, R.id.tv_start_time).endsWith("10:00"));

		pick(time, R.id.rlyt_start_time, -1, 2, 10, 9, 0);
		assertEquals(time.getString(R.string.toast_time_before_instance), ShadowToast.getTextOfLatestToast());
		pick(time, R.id.rlyt_end_time, 1, 2, 10, 10, 0);
		assertEquals(time.getString(R.string.toast_start_before_end), ShadowToast.getTextOfLatestToast());
		pick(time, R.id.rlyt_end_time, 1, 2, 10, 18, 30);
		assertTrue(text(time, R.id.tv_end_time).endsWith("18:30"));
		time.findViewById(R.id.btn_title_confirm).performClick();
		assertEquals(4012, shadowOf(time).getResultCode());
		Intent result = shadowOf(time).getResultIntent();
		assertEquals(day + " 10:00:00", result.getStringExtra("start_time"));
		assertEquals(day + " 18:30:00", result.getStringExtra("end_time"));
		assertEquals(0, result.getIntExtra("is_all_day", -1));

		PartyGroupTimeActivity allDay = timeScreen(0, day + " 10:00:00", day + " 12:00:00");
		tap(allDay.findViewById(R.id.sv_is_all_day));
		allDay.findViewById(R.id.btn_title_confirm).performClick();
		Intent whole = shadowOf(allDay).getResultIntent();
		assertEquals(1, whole.getIntExtra("is_all_day", -1));
		assertEquals(day + " 00:00:00", whole.getStringExtra("start_time"));
		assertEquals(day + " 23:59:00", whole.getStringExtra("end_time"));
	}

	/** the member grid's cells: a name, or "..." for the ellipsis */
	static String cells(Activity a, int gridId) {
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(gridId);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			ImageView photo = (ImageView) cell.findViewById(R.id.iv_member);
			boolean ellipsis = shadowOf(photo.getDrawable()).getCreatedFromResId() == R.drawable.ic_ellipsis;
			b.append(i == 0 ? "" : ",").append(ellipsis ? "..." : ((TextView) cell.findViewById(R.id.tv_member_name)).getText());
		}
		return b.toString();
	}

	static BackendServer.User[] users(String prefix, int count) {
		BackendServer.User[] users = new BackendServer.User[count];
		for (int i = 0; i < count; i++) {
			users[i] = registered(prefix + i, "1392" + prefix.length() + "00000" + i, "secret");
		}
		return users;
	}

	@Test
	public void aTransferRequestShowsTheGroupReadOnlyWithSixMembersInFullAndMoreCut() {
		BackendServer.User owner = registered("giver", "13910000131", "secret");
		BackendServer.Group six = group("Six", owner, users("six", 5));
		BackendServer.Group seven = group("Seven", owner, users("seven", 6));
		loginAs("giver", null);
		Intent intent = new Intent(app(), TransferGroupVerificationDetailInfoActivity.class).putExtras(bundle("group_id", six.id));
		TransferGroupVerificationDetailInfoActivity detail = Robolectric.buildActivity(TransferGroupVerificationDetailInfoActivity.class, intent).setup().get();
		until(() -> "Six".equals(text(detail, R.id.tv_group_detail_member_groupname)));
		assertEquals("6人", text(detail, R.id.tv_group_member_num));
		assertEquals(detail.getString(R.string.text_group_id) + ":" + six.info.get("GroupNumber").getAsString(), text(detail, R.id.tv_group_detail_member_groupid));
		assertEquals(detail.getString(R.string.text_group_scenes_party), text(detail, R.id.tv_group_detail_member_grouptype));
		assertEquals(detail.getString(R.string.text_me) + ",six0-nick,six1-nick,six2-nick,six3-nick,six4-nick", cells(detail, R.id.gv_group_setting_admin));
		detail.findViewById(R.id.rlyt_group_title).performClick();
		Intent qr = shadowOf(detail).getNextStartedActivity();
		assertEquals(QRCodeActivity.class.getName(), qr.getComponent().getClassName());
		assertEquals("Six", qr.getStringExtra("group_name"));
		assertEquals("giver-nick", qr.getStringExtra("group_sponsor"));
		detail.findViewById(R.id.rlyt_group_member_title).performClick();
		Intent list = shadowOf(detail).getNextStartedActivity();
		assertEquals(UserListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(6, ((List<?>) list.getSerializableExtra("users")).size());

		TransferGroupVerificationDetailInfoActivity more = Robolectric.buildActivity(TransferGroupVerificationDetailInfoActivity.class,
				new Intent(app(), TransferGroupVerificationDetailInfoActivity.class).putExtras(bundle("group_id", seven.id))).setup().get();
		until(() -> "7人".equals(text(more, R.id.tv_group_member_num)));
		assertEquals(more.getString(R.string.text_me) + ",seven0-nick,seven1-nick,seven2-nick,seven3-nick,...", cells(more, R.id.gv_group_setting_admin));
	}

	static Bundle bundle(String key, String value) {
		Bundle b = new Bundle();
		b.putString(key, value);
		return b;
	}

	static long cardRequests() {
		return server.notes.stream().filter(n -> "CardExchange".equals(n.kind)).count();
	}

	@Test
	public void membersExchangeCardsWithAcceptedOthersAfterMakingACardAndEachRoundStartsUnticked() {
		BackendServer.User host = registered("dealer", "13910000141", "secret");
		BackendServer.User amy = registered("ann2", "13910000142", "secret");
		BackendServer.Group g = group("Traders", host, amy);
		invite(g, registered("ivan", "13910000143", "secret"));
		loginAs("dealer", null);
		PartyGroupUserActivity members = memberList(g);
		ListView lv = (ListView) members.findViewById(R.id.lv_users);
		Button exchange = (Button) members.findViewById(R.id.btn_title_confirm);

		// no card yet: the offer to make one
		exchange.performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
		NewFormativeCardActivity card = next(members, NewFormativeCardActivity.class);
		type(card, R.id.et_tag, "Work");
		type(card, R.id.et_name, "Dealer");
		type(card, R.id.et_cellphone, "13910000141");
		card.findViewById(R.id.btn_title_confirm).performClick();
		until(card::isFinishing);
		backTo(card, members, 4024);

		// ticks only accepted others, then asks them
		until(() -> members.findViewById(R.id.btn_title_left_cancel).getVisibility() == View.VISIBLE);
		assertFalse(exchange.performClick());
		row(lv, "ivan-nick").performClick();
		row(lv, "dealer-nick").performClick();
		assertFalse(exchange.performClick());
		row(lv, "ann2-nick").performClick();
		exchange.performClick();
		until(() -> cardRequests() == 1);
		assertTrue(server.notes.stream().anyMatch(n -> "CardExchange".equals(n.kind) && n.toUserId == amy.id
				&& g.id.equals(n.body.get("SourceId").getAsString())));

		// a second round starts with nobody ticked
		until(() -> members.findViewById(R.id.btn_title_left_cancel).getVisibility() == View.GONE);
		exchange.performClick();
		row(lv, "ann2-nick").performClick();
		row(lv, "ann2-nick").performClick();
		assertFalse(exchange.performClick());
		idle();
		assertEquals(1, cardRequests());
	}
}
