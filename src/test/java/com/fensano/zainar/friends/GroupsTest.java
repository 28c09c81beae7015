package com.fensano.zainar.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.fensano.zainar.AppTest;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.NotificationsActivity;
import com.fensano.zainar.activity.partygroup.PartyDetailNewActivity;
import com.fensano.zainar.activity.partygroup.PartyGroupDetailActivity;
import com.fensano.zainar.activity.UserDetailInfoActivity;
import com.fensano.zainar.activity.ValidationActivity;
import com.fensano.zainar.adapter.ValidationAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.fensano.zainar.activity.NewGroupActivity;
import com.fensano.zainar.adapter.NewGroupAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fensano.zainar.activity.SearchGroupActivity;
import com.fensano.zainar.activity.SearchLocalGroupActivity;
import com.fensano.zainar.activity.partygroup.PartyGroupDetailInfoActivity;
import com.fensano.zainar.activity.callgroup.CallGroupDetailForAdminActivity;
import com.fensano.zainar.activity.partygroup.PartyHasQuitedDetailActivity;
import com.fensano.zainar.activity.partygroup.TransferGroupVerificationDetailInfoActivity;
import com.fensano.zainar.card.CardTest;
import com.fensano.zainar.db.DatabaseHelper;
import com.fensano.zainar.fragment.GroupFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** the groups tab, joining groups, invitations, validation messages and notifications */
public class GroupsTest extends AppTest {

	/** a group of the given type, with members user id → role */
	static BackendServer.Group group(String id, String name, int type, int number, int... membersAndRoles) {
		BackendServer.Group g = new BackendServer.Group(id);
		g.info.addProperty("GroupName", name);
		g.info.addProperty("GroupType", type);
		g.info.addProperty("GroupNumber", String.valueOf(number));
		g.info.addProperty("IMGroupId", "im-" + id);
		g.info.add("Photo", JsonNull.INSTANCE);
		g.info.addProperty("SponsorId", membersAndRoles[0]);
		for (int i = 0; i < membersAndRoles.length; i += 2)
			g.roles.put(membersAndRoles[i], membersAndRoles[i + 1]);
		synchronized (server) {
			server.groups.put(id, g);
		}
		return g;
	}

	static View tabView(MainActivity main, int id) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof GroupFragment)
				return f.getView().findViewById(id);
		return null;
	}

	static MainActivity groupsTab(String name, String phone) {
		MainActivity main = loginAs(name, phone);
		main.findViewById(R.id.btn_tab_group).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void myGroupsAreStoredAndShownWithTypeRequestsAndQuittedMarkAndOpenTheirScreens() {
		BackendServer.User me = registered("sam", "13900003001", "secret");
		BackendServer.Group call = group("g-call", "Callers", 1, 50001, me.id, 1);
		// two applications to join, as the backend tells the admin of each
		for (int requester : new int[] {me.id + 1, me.id + 2})
			message("ValidationMsgCnt", me, 0, requester, "GroupId", "g-call", "RequesterId", requester);
		call.info.addProperty("Timestamp", 200);
		BackendServer.Group left = group("g-left", "Leavers", 3, 50002, me.id, 0);
		left.info.addProperty("IsQuited", true);
		left.info.addProperty("Timestamp", 100);
		group("g-other", "Others", 3, 50003, me.id + 1000, 1);

		MainActivity main = groupsTab("sam", "13900003001");
		ListView list = (ListView) tabView(main, R.id.lv_group);
		until(() -> list.getAdapter().getCount() == 5);
		assertEquals(2, new DatabaseHelper(app()).getmMyGroupsDaoImpl().queryForAll().size());
		View first = ContactsTest.row(list, 3), second = ContactsTest.row(list, 4);
		assertEquals("Callers", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(main.getString(R.string.text_group_scenes_call), ((TextView) first.findViewById(R.id.tv_group_group_type)).getText().toString());
		assertEquals("2", ((TextView) first.findViewById(R.id.tv_new_count)).getText().toString());
		assertFalse(first.findViewById(R.id.tv_quit_group).isShown());
		assertTrue(second.findViewById(R.id.tv_quit_group).isShown());
		assertEquals(main.getString(R.string.text_group_scenes_party), ((TextView) second.findViewById(R.id.tv_group_group_type)).getText().toString());

		first.findViewById(R.id.rl_content).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(CallGroupDetailForAdminActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("g-call", open.getStringExtra("group_id"));
		ContactsTest.row(list, 4).findViewById(R.id.rl_content).performClick();
		assertEquals(PartyHasQuitedDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private static void enter(Activity a, int id) {
		a.findViewById(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void aGroupFoundByItsNumberIsAppliedToAndMyGroupsAreSearchedByName() {
		BackendServer.User admin = registered("tina", "13900003011", "x"), me = registered("uma", "13900003012", "secret");
		group("g-walk", "Walkers", 3, 5001122, admin.id, 1);
		group("g-mine", "Mine", 3, 5001133, me.id, 0);
		group("g-also", "Also mine", 2, 5001144, me.id, 0);
		MainActivity main = groupsTab("uma", "13900003012");
		ListView groups = (ListView) tabView(main, R.id.lv_group);
		until(() -> groups.getAdapter().getCount() == 5);

		tabView(main, R.id.ibtn_title_search_right).performClick();
		SearchGroupActivity search = next(main, SearchGroupActivity.class);
		Dialog before = ShadowDialog.getLatestDialog();
		type(search, R.id.et_search_group_by_group_number, "  ");
		enter(search, R.id.et_search_group_by_group_number);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(before, ShadowDialog.getLatestDialog());
		type(search, R.id.et_search_group_by_group_number, "500-1122");
		enter(search, R.id.et_search_group_by_group_number);
		until(() -> shadowOf(search).peekNextStartedActivity() != null);
		PartyGroupDetailInfoActivity detail = next(search, PartyGroupDetailInfoActivity.class);
		TextView name = detail.findViewById(R.id.tv_group_setting_member_groupname);
		until(() -> "Walkers".equals(name.getText().toString()));
		Button apply = detail.findViewById(R.id.btn_confirm_add_group);
		assertEquals(detail.getString(R.string.text_apply), apply.getText().toString());
		apply.performClick();
		until(detail::isFinishing);
		assertTrue(server.notes.stream().anyMatch(n -> n.toUserId == admin.id && "ValidationMsgCnt".equals(n.kind)
				&& n.body.getAsJsonObject("Body").get("RequesterId").getAsInt() == me.id));

		tabView(main, R.id.ibtn_title_search_menu_left).performClick();
		SearchLocalGroupActivity local = next(main, SearchLocalGroupActivity.class);
		ListView found = local.findViewById(R.id.lv_search);
		assertEquals(2, found.getAdapter().getCount());
		((SearchView) local.findViewById(R.id.sv_search)).setQuery("Also", false);
		assertEquals(1, found.getAdapter().getCount());
		ContactsTest.row(found, 0).findViewById(R.id.rl_content).performClick();
		assertEquals("g-also", shadowOf(local).getNextStartedActivity().getStringExtra("group_id"));
		((SearchView) local.findViewById(R.id.sv_search)).setQuery("zzz", false);
		assertTrue(local.findViewById(R.id.tv_no_data).isShown());
	}

	/** the group's invitation to the user, as the group's admin would have sent it */
	static void invite(BackendServer.Group g, BackendServer.User to) {
		BackendServer.Note n = new BackendServer.Note();
		n.kind = "GroupInvitationCnt";
		n.toUserId = to.id;
		n.body.addProperty("GroupId", g.id);
		n.body.add("GroupName", g.info.get("GroupName"));
		n.body.add("GroupNumber", g.info.get("GroupNumber"));
		n.body.add("GroupType", g.info.get("GroupType"));
		n.body.addProperty("IsAccepted", false);
		synchronized (server) {
			server.notes.add(n);
		}
	}

	@Test
	public void groupInvitationsAreAcceptedInTheListOrFromTheGroupsScreenAndReloadWithoutDoubling() {
		BackendServer.User admin = registered("vic", "13900003021", "x"), me = registered("wes", "13900003022", "secret");
		BackendServer.Group hikers = group("g-hike", "Hikers", 3, 5002211, admin.id, 1), cooks = group("g-cook", "Cooks", 4, 5002222, admin.id, 1);
		invite(hikers, me);
		invite(cooks, me);
		MainActivity main = groupsTab("wes", "13900003022");
		ListView groups = (ListView) tabView(main, R.id.lv_group);
		until(() -> groups.getAdapter().getCount() == 3);
		ContactsTest.row(groups, 0).findViewById(R.id.rlyt_group_news).performClick();
		NewGroupActivity invitations = next(main, NewGroupActivity.class);
		ListView list = ((PullToRefreshListView) invitations.findViewById(R.id.lv_new_group)).getRefreshableView();
		NewGroupAdapter adapter = (NewGroupAdapter) ContactsTest.rows(list);
		until(() -> adapter.getCount() == 2);

		ContactsTest.row(list, 0).findViewById(R.id.btn_new_group_is_accepted).performClick();
		until(() -> adapter.getItem(0).isIsAccepted());
		assertEquals(0, (int) hikers.roles.get(me.id));

		ContactsTest.row(list, 1).performClick();
		PartyGroupDetailInfoActivity detail = next(invitations, PartyGroupDetailInfoActivity.class);
		Button accept = detail.findViewById(R.id.btn_confirm_add_group);
		until(() -> detail.getString(R.string.text_accept_apply).equals(accept.getText().toString()));
		accept.performClick();
		until(detail::isFinishing);
		shadowOf(invitations).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertTrue(adapter.getItem(1).isIsAccepted());
		assertTrue(cooks.roles.containsKey(me.id));

		invitations.sendBroadcast(new Intent("receiver_new_group"));
		shadowOf(Looper.getMainLooper()).idle();
		until(() -> adapter.getCount() == 2 && adapter.getItem(1).isIsAccepted());
	}

	@Test
	public void theHeaderRowsShowTheUnreadCountsAndTheTabReloadsWhenShownAgain() {
		BackendServer.User admin = registered("xia", "13900003041", "x"), me = registered("yves", "13900003042", "secret");
		invite(group("g-knit", "Knitters", 3, 5003311, admin.id, 1), me);
		message("NotificationCnt", me, 7, 1000);
		MainActivity main = groupsTab("yves", "13900003042");
		ListView groups = (ListView) tabView(main, R.id.lv_group);
		until(() -> "1".equals(((TextView) ContactsTest.row(groups, 0).findViewById(R.id.tv_group_news_num)).getText().toString()));
		assertFalse(ContactsTest.row(groups, 1).findViewById(R.id.tv_group_news_num).isShown());
		assertTrue(ContactsTest.row(groups, 2).findViewById(R.id.tv_group_news_num).isShown());

		group("g-yarn", "Yarn", 3, 5003322, me.id, 0);
		main.findViewById(R.id.btn_tab_contact).performClick();
		main.findViewById(R.id.btn_tab_group).performClick();
		until(() -> groups.getAdapter().getCount() == 4);
	}

	private static int lastMessage = 5000;

	/** a validation message (or a notification, by kind) for the user, Body given as key, value pairs */
	static BackendServer.Note message(String kind, BackendServer.User to, int msgType, long timestamp, Object... body) {
		BackendServer.Note n = new BackendServer.Note();
		n.kind = kind;
		n.toUserId = to.id;
		n.body.addProperty("Id", ++lastMessage);
		n.body.addProperty("MsgType", msgType);
		JsonObject b = new JsonObject();
		b.addProperty("Timestamp", String.valueOf(timestamp));
		b.addProperty("RequestState", 0);
		for (int i = 0; i < body.length; i += 2)
			b.add((String) body[i], new Gson().toJsonTree(body[i + 1]));
		n.body.add("Body", b);
		synchronized (server) {
			server.notes.add(n);
		}
		return n;
	}

	private static int state(ValidationAdapter adapter, int position) {
		return adapter.getItem(position).getBody().getRequestState();
	}

	@Test
	public void validationMessagesArePagedAcceptedByTypeOpenedAndDeletedAndBackReportsTheAccept() {
		BackendServer.User me = registered("yara", "13900003031", "secret"), zack = registered("zack", "13900003032", "x");
		BackendServer.Group mine = group("g-val", "Valiant", 3, 5003311, me.id, 1), other = group("g-inv", "Inviting", 3, 5003322, zack.id, 1);
		message("ValidationMsgCnt", me, 0, 2000, "RequesterId", zack.id, "GroupId", mine.id, "Source", "zack-nick");
		message("ValidationMsgCnt", me, 3, 1999, "GroupId", other.id);
		message("ValidationMsgCnt", me, 1, 1998, "RequestId", 77, "ActivityId", 7);
		message("ValidationMsgCnt", me, 14, 1997, "ActivityId", 7);
		message("ValidationMsgCnt", me, 2, 1996, "GroupId", other.id);
		message("ValidationMsgCnt", me, 14, 1995, "ActivityId", 8);
		for (int i = 6; i < 12; i++)
			message("ValidationMsgCnt", me, 2, 2000 - i, "GroupId", other.id);
		synchronized (server) {
			// the parties that the type 14 messages invite to
			for (int id : new int[] {7, 8}) {
				BackendServer.Party p = new BackendServer.Party();
				p.info.addProperty("ActivityId", id);
				server.parties.add(p);
			}
		}
		MainActivity main = groupsTab("yara", "13900003031");
		ListView groups = (ListView) tabView(main, R.id.lv_group);
		until(() -> groups.getAdapter().getCount() == 4);
		ContactsTest.row(groups, 1).findViewById(R.id.rlyt_group_news).performClick();
		ValidationActivity validation = next(main, ValidationActivity.class);
		ListView list = ((PullToRefreshListView) validation.findViewById(R.id.lv_pulltorefresh)).getRefreshableView();
		ValidationAdapter adapter = (ValidationAdapter) ContactsTest.rows(list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		until(() -> adapter.getCount() == 10);
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScroll(list, 1, 10, 11);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		until(() -> adapter.getCount() == 12);
		assertEquals("1989", adapter.getItem(11).getBody().getTimestamp());

		ContactsTest.row(list, 0).performClick();
		UserDetailInfoActivity applicant = next(validation, UserDetailInfoActivity.class);
		applicant.findViewById(R.id.btn_request_accept).performClick();
		until(applicant::isFinishing);
		shadowOf(validation).receiveResult(applicant.getIntent(), shadowOf(applicant).getResultCode(), shadowOf(applicant).getResultIntent());
		assertEquals(1, state(adapter, 0));
		assertEquals(0, (int) mine.roles.get(zack.id));
		for (int position = 1; position <= 3; position++)
			ContactsTest.row(list, position).findViewById(R.id.btn_new_friend_is_accepted).performClick();
		until(() -> state(adapter, 1) == 1 && state(adapter, 2) == 1 && state(adapter, 3) == 1);
		assertTrue(other.roles.containsKey(me.id));

		ContactsTest.row(list, 5).performClick();
		Intent party = shadowOf(validation).getNextStartedActivity();
		assertEquals(5, party.getIntExtra("position", -1));
		shadowOf(validation).receiveResult(party, Activity.RESULT_OK, new Intent().putExtra("position", 5));
		assertEquals(1, state(adapter, 5));

		ContactsTest.row(list, 4).performLongClick();
		ContactsTest.confirm();
		until(() -> adapter.getCount() == 11);
		assertEquals(11, server.notes.stream().filter(n -> n.toUserId == me.id).count());

		validation.onBackPressed();
		assertTrue(shadowOf(validation).getResultIntent().getBooleanExtra("is_accepted", false));
	}

	@Test
	public void othersPartiesContactsTransfersInvitationsAndApplicationsAreListedTogetherAndAccepted() throws Exception {
		BackendServer.User me = registered("cleo", "13900003051", "secret"), dov = registered("dov", "13900003052", "secret");
		registered("eli", "13900003053", "secret");
		group("g-club", "Club", 3, 5005511, dov.id, 1, me.id, 0);
		String dovs = CardTest.session("dov");
		for (String name : new String[] {"Picnic", "Dinner"})
			CardTest.post(dovs, "Activity/CreateActivity", "{\"GroupId\":\"g-club\",\"ActivityName\":\"" + name + "\"}");
		BackendServer.Party picnic = server.parties.get(server.parties.size() - 2), dinner = server.parties.get(server.parties.size() - 1);
		CardTest.post(dovs, "Activity/UpdateActivity", "{\"ActivityId\":" + picnic.info.get("ActivityId") + ",\"Contacts\":[" + dov.id + "," + me.id + "]}");
		CardTest.post(dovs, "Group/TransferGroup", "{\"groupId\":\"g-club\",\"userId\":" + me.id + "}");
		String band = CardTest.post(dovs, "Group/CreateActivityGroup", "{\"group\":{\"GroupName\":\"Band\"},\"users\":[" + me.id + "]}")
				.getAsJsonObject("data").getAsJsonObject("Group").get("Id").getAsString();
		String call = CardTest.post(CardTest.session("cleo"), "CreateGroup/CreateGroup", "{\"group\":{\"GroupName\":\"Callers\",\"GroupType\":1}}").get("data").getAsString();
		CardTest.post(CardTest.session("eli"), "Group/ApplyAddingAsGroup", "{\"groupId\":\"" + call + "\"}");

		MainActivity main = groupsTab("cleo", "13900003051");
		ListView groups = (ListView) tabView(main, R.id.lv_group);
		until(() -> groups.getAdapter().getCount() == 5);
		ContactsTest.row(groups, 1).findViewById(R.id.rlyt_group_news).performClick();
		ValidationActivity validation = next(main, ValidationActivity.class);
		ListView list = ((PullToRefreshListView) validation.findViewById(R.id.lv_pulltorefresh)).getRefreshableView();
		ValidationAdapter adapter = (ValidationAdapter) ContactsTest.rows(list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		until(() -> adapter.getCount() == 6);
		// newest first: eli's application (0), the invitation to Band (3), the transfer (2), the contact request (1), the parties (14)
		for (int position : new int[] {0, 1, 3, 4, 5})
			ContactsTest.row(list, position).findViewById(R.id.btn_new_friend_is_accepted).performClick();
		until(() -> state(adapter, 0) + state(adapter, 1) + state(adapter, 3) + state(adapter, 4) + state(adapter, 5) == 5);
		assertTrue(server.groups.get(call).roles.containsKey(server.find("eli").id));
		assertTrue(server.groups.get(band).roles.containsKey(me.id));
		assertTrue(picnic.members.contains(me.id) && dinner.members.contains(me.id));

		ContactsTest.row(list, 2).performClick();
		TransferGroupVerificationDetailInfoActivity club = next(validation, TransferGroupVerificationDetailInfoActivity.class);
		until(() -> "Club".equals(((TextView) club.findViewById(R.id.tv_group_detail_member_groupname)).getText().toString()));
	}

	@Test
	public void aPartyMadeInMyGroupIsNotifiedAndOpens() throws Exception {
		BackendServer.User me = registered("finn", "13900003061", "secret"), gwen = registered("gwen", "13900003062", "secret");
		group("g-hikes", "Hikes", 3, 5006611, gwen.id, 1, me.id, 0);
		CardTest.post(CardTest.session("gwen"), "Activity/CreateActivity", "{\"GroupId\":\"g-hikes\",\"ActivityName\":\"Hike\"}");
		MainActivity main = groupsTab("finn", "13900003061");
		ListView groups = (ListView) tabView(main, R.id.lv_group);
		until(() -> groups.getAdapter().getCount() == 4);
		ContactsTest.row(groups, 2).findViewById(R.id.rlyt_group_news).performClick();
		NotificationsActivity notes = next(main, NotificationsActivity.class);
		ListView list = ((PullToRefreshListView) notes.findViewById(R.id.lv_pulltorefresh)).getRefreshableView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		until(() -> ContactsTest.rows(list).getCount() == 1);
		View row = ContactsTest.row(list, 0);
		assertEquals("gwen-nick", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("created Hike", ((TextView) row.findViewById(R.id.tv_tips)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tv_time)).getText().toString().matches("\\d\\d月\\d\\d日 \\d\\d:\\d\\d"));
		row.performClick();
		Intent party = shadowOf(notes).getNextStartedActivity();
		assertEquals(PartyDetailNewActivity.class.getName(), party.getComponent().getClassName());
		assertEquals(server.parties.get(server.parties.size() - 1).info.get("ActivityId").getAsInt(), party.getIntExtra("activity_id", 0));
	}

	@Test
	public void notificationsArePagedOpenThePartyUserOrGroupAndAreDeleted() {
		BackendServer.User me = registered("abel", "13900003041", "secret"), bea = registered("bea", "13900003042", "x");
		message("NotificationCnt", me, 6, 3000, "ActivityId", 61);
		message("NotificationCnt", me, 12, 2999, "UserId", bea.id);
		message("NotificationCnt", me, 11, 2998, "GroupId", "g-n1", "Source", "Noted", "AdminId", me.id);
		message("NotificationCnt", me, 2, 2997, "GroupId", "g-n2", "Source", "Other", "AdminId", bea.id);
		for (int i = 4; i < 11; i++)
			message("NotificationCnt", me, 13, 3000 - i, "ActivityId", 60 + i);
		MainActivity main = groupsTab("abel", "13900003041");
		ListView groups = (ListView) tabView(main, R.id.lv_group);
		until(() -> groups.getAdapter().getCount() == 3);
		ContactsTest.row(groups, 2).findViewById(R.id.rlyt_group_news).performClick();
		NotificationsActivity notes = next(main, NotificationsActivity.class);
		ListView list = ((PullToRefreshListView) notes.findViewById(R.id.lv_pulltorefresh)).getRefreshableView();
		ListAdapter adapter = ContactsTest.rows(list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		until(() -> adapter.getCount() == 10);
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScroll(list, 1, 10, 11);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		until(() -> adapter.getCount() == 11);

		ContactsTest.row(list, 0).performClick();
		Intent party = shadowOf(notes).getNextStartedActivity();
		assertEquals(PartyDetailNewActivity.class.getName(), party.getComponent().getClassName());
		assertEquals(61, party.getIntExtra("activity_id", 0));
		ContactsTest.row(list, 1).performClick();
		Intent user = shadowOf(notes).getNextStartedActivity();
		assertEquals(UserDetailInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(bea.id, user.getIntExtra("id", 0));
		ContactsTest.row(list, 2).performClick();
		Intent admin = shadowOf(notes).getNextStartedActivity();
		assertEquals(PartyGroupDetailActivity.class.getName(), admin.getComponent().getClassName());
		assertEquals(1, admin.getIntExtra("group_role", -1));
		ContactsTest.row(list, 3).performClick();
		Intent member = shadowOf(notes).getNextStartedActivity();
		assertEquals("g-n2", member.getStringExtra("group_id"));
		assertEquals(0, member.getIntExtra("group_role", -1));

		ContactsTest.row(list, 3).performLongClick();
		ContactsTest.confirm();
		until(() -> adapter.getCount() == 10);
		assertTrue(server.notes.stream().noneMatch(n -> n.toUserId == me.id && n.body.getAsJsonObject("Body").get("Timestamp").getAsString().equals("2997")));
	}

	@Test
	public void twoNotificationsDeletedBeforeTheFirstReplyRemoveThoseTwoRows() {
		BackendServer.User me = registered("abby", "13900003043", "secret");
		for (int i = 0; i < 3; i++)
			message("NotificationCnt", me, 6, 3000 - i, "ActivityId", 70 + i);
		MainActivity main = groupsTab("abby", "13900003043");
		ListView groups = (ListView) tabView(main, R.id.lv_group);
		until(() -> groups.getAdapter().getCount() == 3);
		ContactsTest.row(groups, 2).findViewById(R.id.rlyt_group_news).performClick();
		NotificationsActivity notes = next(main, NotificationsActivity.class);
		ListView list = ((PullToRefreshListView) notes.findViewById(R.id.lv_pulltorefresh)).getRefreshableView();
		ListAdapter adapter = ContactsTest.rows(list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		until(() -> adapter.getCount() == 3);
		// both deletes go out before either reply is handled
		View first = ContactsTest.row(list, 0), second = ContactsTest.row(list, 1);
		first.performLongClick();
		ContactsTest.confirm();
		second.performLongClick();
		ContactsTest.confirm();
		until(() -> adapter.getCount() == 1);
		ContactsTest.row(list, 0).performClick();
		assertEquals(72, shadowOf(notes).getNextStartedActivity().getIntExtra("activity_id", 0));
	}
}
