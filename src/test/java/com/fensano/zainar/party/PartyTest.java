package com.fensano.zainar.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.fensano.zainar.AppTest;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BigImgActivity;
import com.fensano.zainar.activity.CaptureActivity;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.WebviewActivity;
import com.fensano.zainar.activity.callgroup.SelectMembersActivity;
import com.fensano.zainar.activity.card.NewFormativeCardActivity;
import com.fensano.zainar.activity.partygroup.CreatePartyActivity;
import com.fensano.zainar.activity.partygroup.CreatePartyShortCutActivity;
import com.fensano.zainar.activity.partygroup.PartyDetailInfoActivity;
import com.fensano.zainar.activity.partygroup.PartyDetailNewActivity;
import com.fensano.zainar.activity.partygroup.PartyGroupDetailActivity;
import com.fensano.zainar.activity.partygroup.PartyGroupMembersActivity;
import com.fensano.zainar.activity.partygroup.PartyEditActivity;
import com.fensano.zainar.activity.partygroup.PartyGroupTimeActivity;
import com.fensano.zainar.activity.partygroup.PartyHasQuitedDetailActivity;
import com.fensano.zainar.activity.partygroup.PartySelectContactActivity;
import com.fensano.zainar.activity.partygroup.PartyUserActivity;
import com.fensano.zainar.activity.partygroup.PartyUserDetailActivity;
import com.fensano.zainar.activity.partygroup.TotalFeeActivity;
import com.fensano.zainar.activity.partygroup.PartyVisibilityActivity;
import com.fensano.zainar.activity.user.UserQRCodeActivity;
import com.fensano.zainar.fragment.PartyListFragment;
import com.fensano.zainar.net.pojo.PartyDetail;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.PickerView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** parties: create, lists, detail, join, edit, fee, trips, share feed */
public class PartyTest extends AppTest {

	/** a group in the backend with the given admin (role 1) and members (role 0) */
	static BackendServer.Group group(String id, String name, BackendServer.User admin, BackendServer.User... members) {
		synchronized (server) {
			BackendServer.Group g = new BackendServer.Group(id);
			g.info.addProperty("GroupName", name);
			g.roles.put(admin.id, 1);
			for (BackendServer.User m : members)
				g.roles.put(m.id, 0);
			server.groups.put(id, g);
			return g;
		}
	}

	/** a party of group g sponsored (and contacted) by sponsor, as one made through the app is kept; times in UTC */
	static BackendServer.Party party(BackendServer.Group g, BackendServer.User sponsor, String name, String start, String end) {
		synchronized (server) {
			BackendServer.Party p = new BackendServer.Party();
			p.info.addProperty("ActivityId", server.parties.size() + 1);
			p.info.addProperty("GroupId", g.id);
			p.info.addProperty("ActivityName", name);
			p.info.addProperty("AllDayEvent", 0);
			p.info.addProperty("StartTime", start);
			p.info.addProperty("EndTime", end);
			p.info.addProperty("EstimatedFeePerPerson", -1);
			p.info.addProperty("TotalFee", -1);
			p.info.addProperty("Visibility", 2);
			p.info.addProperty("ActivityState", 0);
			p.info.addProperty("SponsorId", sponsor.id);
			JsonObject contact = new JsonObject();
			contact.addProperty("Id", sponsor.id);
			contact.addProperty("NickName", sponsor.nickName);
			contact.addProperty("Cellphone", sponsor.cellphone);
			p.info.add("Contacts", new com.google.gson.JsonArray());
			p.info.getAsJsonArray("Contacts").add(contact);
			p.members.add(sponsor.id);
			server.parties.add(p);
			return p;
		}
	}

	/** the UTC time of the local day days from now at the given hh:mm */
	static String utc(int days, String time) {
		String local = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
		return StringUtil.changeTimeZoneStrToUTC(local + " " + time + ":00");
	}

	static BackendServer.User user(String name, String phone) {
		BackendServer.User u = server.find(name);
		return u != null ? u : registered(name, phone, "secret");
	}

	/** the intent of the screen a started last for a result (taken off both lists of started screens) */
	static Intent startedForResult(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).getNextStartedActivity();
		return i;
	}

	/** runs the screen from's last started one and hands its result back to from (steps end it) */
	static <T extends Activity> T answer(Activity from, Class<T> cls, java.util.function.Consumer<T> steps) {
		Intent started = startedForResult(from);
		assertEquals(cls.getName(), started.getComponent().getClassName());
		T sub = Robolectric.buildActivity(cls, started).setup().get();
		steps.accept(sub);
		until(sub::isFinishing);
		shadowOf(from).receiveResult(started, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		return sub;
	}

	/** picks an album image for the poster and crops it as the crop screen would */
	static void pickPoster(Activity a, int posterRow) throws Exception {
		a.findViewById(posterRow).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_second_option).performClick();
		Intent pick = startedForResult(a);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = startedForResult(a);
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream o = new FileOutputStream(new File(out.getPath()))) {
			Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
	}

	/** on the time screen: the start a year from now (the end an hour later), confirmed */
	static void nextYear(PartyGroupTimeActivity t) {
		t.findViewById(R.id.rlyt_start_time).performClick();
		View picker = shadowOf(app()).getLatestPopupWindow().getContentView();
		((PickerView) ((ViewGroup) picker.findViewById(R.id.time_picker)).getChildAt(0)).setSelected(2);
		picker.findViewById(R.id.tv_ok).performClick();
		t.findViewById(R.id.btn_title_confirm).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void createAPartyInAGroupOpensTheGroupOnTheNotStartedTab() throws Exception {
		BackendServer.User host = user("host", "13900000701"), guest = user("guest", "13900000702");
		group("g-create", "Hikers", host, guest);
		loginAs("host", host.cellphone);
		CreatePartyActivity create = Robolectric.buildActivity(CreatePartyActivity.class,
				new Intent(app(), CreatePartyActivity.class).putExtra("group_id", "g-create")).setup().get();
		create.findViewById(R.id.btn_confirm_create_party).performClick();
		assertEquals(create.getString(R.string.toast_poster_upload), toast());
		pickPoster(create, R.id.rl_party_poster);
		create.findViewById(R.id.btn_confirm_create_party).performClick();
		assertEquals(create.getString(R.string.error_partyname_empty), toast());

		type(create, R.id.et_name_party, "Hill walk");
		create.findViewById(R.id.rl_party_time).performClick();
		answer(create, PartyGroupTimeActivity.class, PartyTest::nextYear);
		create.findViewById(R.id.rl_party_detail_info).performClick();
		answer(create, PartyDetailInfoActivity.class, d -> {
			type(d, R.id.et_info, "Bring water");
			type(d, R.id.et_money, "30");
			d.findViewById(R.id.btn_title_confirm).performClick();
		});
		assertEquals("Bring water", ((TextView) create.findViewById(R.id.tv_party_detail_info)).getText().toString());
		create.findViewById(R.id.rl_party_visibility).performClick();
		answer(create, PartyVisibilityActivity.class, v -> {
			v.findViewById(R.id.rly_in_app).performClick();
			v.findViewById(R.id.btn_title_confirm).performClick();
		});
		assertEquals(create.getString(R.string.text_party_allpeople), ((TextView) create.findViewById(R.id.tv_party_visibility)).getText().toString());
		create.findViewById(R.id.btn_confirm_create_party).performClick();
		until(() -> shadowOf(create).peekNextStartedActivity() != null);

		Intent opened = shadowOf(create).getNextStartedActivity();
		assertEquals(PartyGroupDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("g-create", opened.getStringExtra("group_id"));
		assertEquals(1, opened.getIntExtra("group_index", -1));
		assertTrue(create.isFinishing());
		BackendServer.Party p = server.parties.get(server.parties.size() - 1);
		assertEquals("Hill walk", p.info.get("ActivityName").getAsString());
		assertEquals(30, p.info.get("EstimatedFeePerPerson").getAsInt());
		assertEquals(3, p.info.get("Visibility").getAsInt());
		assertTrue(server.photos.containsKey(Integer.valueOf(p.info.get("Poster").getAsString().replaceAll("\\D", ""))));
	}

	@Test
	public void aCancelledCropLeavesNoPosterAndTheConfirmAsksForOne() throws Exception {
		BackendServer.User host = user("cropper", "13900000791");
		group("g-crop", "Croppers", host);
		loginAs("cropper", host.cellphone);
		CreatePartyActivity create = Robolectric.buildActivity(CreatePartyActivity.class,
				new Intent(app(), CreatePartyActivity.class).putExtra("group_id", "g-crop")).setup().get();
		type(create, R.id.et_name_party, "No poster");
		create.findViewById(R.id.rl_party_poster).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_second_option).performClick();
		shadowOf(create).receiveResult(startedForResult(create), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		shadowOf(create).receiveResult(startedForResult(create), Activity.RESULT_CANCELED, null);
		create.findViewById(R.id.btn_confirm_create_party).performClick();
		assertEquals(create.getString(R.string.toast_poster_upload), toast());
		assertFalse(create.isFinishing());
	}

	/** the host's friend (as the friends area records it), synced to the app from the contacts tab */
	static void befriend(MainActivity main, BackendServer.User host, BackendServer.User friend) {
		JsonObject row = new JsonObject();
		row.addProperty("UserId", friend.id);
		row.addProperty("NickName", friend.nickName);
		row.addProperty("UserName", friend.userName);
		server.friendChanged(host, row, 0);
		main.findViewById(R.id.btn_tab_contact).performClick();
		until(() -> main.mContactImpl.getContactByUserId(friend.id) != null);
	}

	@Test
	public void aQuickPartyWithAFriendMakesAGroupWithItsFirstParty() throws Exception {
		BackendServer.User host = user("quick", "13900000711"), pal = user("pal", "13900000712");
		MainActivity main = loginAs("quick", host.cellphone);
		befriend(main, host, pal);
		main.findViewById(R.id.ibtn_title_create_party_group).performClick();
		CreatePartyShortCutActivity quick = next(main, CreatePartyShortCutActivity.class);
		GridView grid = (GridView) quick.findViewById(R.id.gv_create_party_group_members);
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
		answer(quick, SelectMembersActivity.class, select -> {
			ListView friends = (ListView) select.findViewById(R.id.lv_select_members);
			for (int i = 0; i < friends.getAdapter().getCount(); i++) {
				View row = friends.getAdapter().getView(i, null, friends);
				if ("pal-nick".equals(((TextView) row.findViewById(R.id.tv_new_friend_nickname)).getText().toString()))
					row.findViewById(R.id.rl_content).performClick();
			}
			select.findViewById(R.id.btn_title_confirm).performClick();
		});
		assertEquals("2" + quick.getString(R.string.text_person), ((TextView) quick.findViewById(R.id.tv_group_member_num)).getText().toString());
		quick.findViewById(R.id.rl_group_members).performClick();
		answer(quick, PartyGroupMembersActivity.class, members -> {
			ListView list = (ListView) members.findViewById(R.id.lv_create_group_users);
			assertEquals(2, list.getAdapter().getCount());
			members.onBackPressed();
		});
		pickPoster(quick, R.id.rl_party_poster);
		type(quick, R.id.et_name_party, "Picnic");
		quick.findViewById(R.id.rl_party_time).performClick();
		PartyGroupTimeActivity time = answer(quick, PartyGroupTimeActivity.class, PartyTest::nextYear);
		String localStart = shadowOf(time).getResultIntent().getStringExtra("start_time");
		// the time screen reads UTC and shows (and gives back) the local time chosen before
		quick.findViewById(R.id.rl_party_time).performClick();
		PartyGroupTimeActivity again = answer(quick, PartyGroupTimeActivity.class, t -> t.findViewById(R.id.btn_title_confirm).performClick());
		assertEquals(localStart, shadowOf(again).getResultIntent().getStringExtra("start_time"));
		quick.findViewById(R.id.btn_confirm).performClick();
		until(() -> shadowOf(quick).peekNextStartedActivity() != null);

		Intent opened = shadowOf(quick).getNextStartedActivity();
		assertEquals(PartyGroupDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("group_index", -1));
		BackendServer.Group g = server.groups.get(opened.getStringExtra("group_id"));
		assertTrue(g.roles.containsKey(host.id));
		// the friend is in the new group, or invited to it
		assertTrue(g.roles.containsKey(pal.id) || server.notes.stream().anyMatch(n -> n.toUserId == pal.id && n.body.toString().contains(g.id)));
		BackendServer.Party p = server.parties.get(server.parties.size() - 1);
		assertEquals("Picnic", p.info.get("ActivityName").getAsString());
		assertEquals(g.id, p.info.get("GroupId").getAsString());
		assertEquals(StringUtil.changeTimeZoneStrToUTC(localStart), p.info.get("StartTime").getAsString());
		assertTrue(!localStart.equals(p.info.get("StartTime").getAsString()));
	}

	@Test
	public void tripsShowMyUnfinishedPartiesByDayAndPageOnScrolling() {
		BackendServer.User me = user("traveller", "13900000721"), guide = user("guide", "13900000722");
		BackendServer.Group g = group("g-trips", "Travels", guide, me);
		BackendServer.Party walk = party(g, guide, "Today's walk", utc(0, "23:59"), utc(1, "01:00"));
		walk.members.add(me.id);
		for (int i = 1; i <= 11; i++)
			party(g, me, "Trip " + i, utc(i, "10:00"), utc(i, "12:00"));
		party(g, guide, "Not mine", utc(2, "10:00"), utc(2, "11:00"));
		MainActivity main = loginAs("traveller", me.cellphone);
		PullToRefreshListView trips = (PullToRefreshListView) main.findViewById(R.id.lv_pull_to_refresh);
		ListView list = trips.getRefreshableView();
		until(() -> list.getAdapter().getCount() == 11);
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("Today's walk", ((TextView) first.findViewById(R.id.tv_party_partyname)).getText().toString());
		assertEquals(StringUtil.getTripFormatTimeText(utc(0, "23:59")), ((TextView) first.findViewById(R.id.tv_party_date)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.tv_party_date)).getText().toString().startsWith(main.getString(R.string.text_time_today)));
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.rly_trip_date).getVisibility());

		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScroll(list, 1, 10, 11);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		until(() -> list.getAdapter().getCount() == 13);
		assertEquals("Trip 11", ((TextView) list.getAdapter().getView(12, null, list).findViewById(R.id.tv_party_partyname)).getText().toString());
		// a pull (or a push) reloads the first page
		party(g, me, "Breakfast", utc(0, "23:58"), utc(1, "00:30"));
		trips.setRefreshing(true);
		until(() -> list.getAdapter().getCount() == 11);
		assertEquals("Breakfast", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_party_partyname)).getText().toString());
		first = list.getAdapter().getView(2, null, list);

		// the contacts of today's walk: the guide, dialled
		first.findViewById(R.id.ll_contact).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + guide.cellphone, dial.getDataString());

		list.performItemClick(first, 2, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(PartyDetailNewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(walk.info.get("ActivityId").getAsInt(), detail.getIntExtra("activity_id", 0));
	}

	/** the list of the group screen's tab of the given state (PartyListFragment.TYPE_*) */
	static ListView tab(PartyGroupDetailActivity detail, int state) {
		for (Fragment f : detail.getSupportFragmentManager().getFragments())
			if (f instanceof PartyListFragment && f.getArguments().getInt(PartyListFragment.KEY_TYPE) == state)
				return ((PullToRefreshListView) f.getView().findViewById(R.id.lv_pull_to_refresh)).getRefreshableView();
		throw new AssertionError("no tab " + state);
	}

	@Test
	public void aGroupListsItsPartiesByStateCachesThemPerTabAndJoinsOne() {
		BackendServer.User boss = user("boss", "13900000731"), me = user("joiner", "13900000732");
		BackendServer.Group g = group("g-lists", "Runners", boss, me);
		party(g, boss, "Running now", utc(-1, "10:00"), utc(1, "10:00"));
		BackendServer.Party later = party(g, boss, "Later", utc(3, "10:00"), utc(3, "12:00"));
		party(g, boss, "Ended", utc(-3, "10:00"), utc(-3, "12:00")).info.addProperty("ActivityState", 2);
		party(g, boss, "Called off", utc(-2, "10:00"), utc(-2, "12:00")).info.addProperty("ActivityState", 3);
		loginAs("joiner", me.cellphone);
		PartyGroupDetailActivity detail = Robolectric.buildActivity(PartyGroupDetailActivity.class,
				new Intent(app(), PartyGroupDetailActivity.class).putExtra("group_id", g.id).putExtra("group_name", "Runners")
						.putExtra("group_role", 0).putExtra("group_index", 1)).setup().get();
		ListView started = tab(detail, 1), unstarted = tab(detail, 0), history = tab(detail, 2);
		until(() -> started.getAdapter().getCount() == 2 && unstarted.getAdapter().getCount() == 2 && history.getAdapter().getCount() == 3);
		assertEquals("Called off", ((TextView) history.getAdapter().getView(1, null, history).findViewById(R.id.tv_party_name)).getText().toString());
		for (int state = 0; state < 3; state++)
			assertEquals(state == 2 ? 2 : 1, ((PartyListFragment) detail.getSupportFragmentManager().getFragments().get(0)).mPartyImpl.getPartiesByPartyTypeAndGroupId(state, g.id).size());
		// a refresh of the started tab replaces its cached rows
		detail.findViewById(R.id.tv_party_start).performClick();
		until(() -> started.getAdapter().getCount() == 2 && !detail.findViewById(R.id.progress_title).isShown());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((PartyListFragment) detail.getSupportFragmentManager().getFragments().get(0)).mPartyImpl.getPartiesByPartyTypeAndGroupId(1, g.id).size());

		View row = unstarted.getAdapter().getView(1, null, unstarted);
		assertEquals(String.format(detail.getString(R.string.text_party_person_forecast_num), "1"), ((TextView) row.findViewById(R.id.tv_num_party_list)).getText().toString());
		row.findViewById(R.id.btn_join_party_list).performClick();
		until(() -> later.members.contains(me.id));
		until(() -> ((TextView) unstarted.getAdapter().getView(1, null, unstarted).findViewById(R.id.tv_num_party_list)).getText().toString()
				.equals(String.format(detail.getString(R.string.text_party_person_forecast_num), "2")));

		unstarted.performItemClick(row, 1, 0);
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(PartyDetailNewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(later.info.get("ActivityId").getAsInt(), open.getIntExtra("activity_id", 0));
	}

	/** the detail of party p opened as a list row opens it, with the extras given */
	static PartyDetailNewActivity detail(BackendServer.Party p, Intent extras) {
		Intent intent = new Intent(app(), PartyDetailNewActivity.class).putExtras(extras)
				.putExtra("activity_id", p.info.get("ActivityId").getAsInt());
		PartyDetailNewActivity d = Robolectric.buildActivity(PartyDetailNewActivity.class, intent).setup().get();
		until(() -> d.findViewById(R.id.tv_state).getVisibility() == View.VISIBLE);
		return d;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int members(PartyDetailNewActivity d) {
		return ((GridView) d.findViewById(R.id.gv_detail_member)).getAdapter().getCount();
	}

	@Test
	public void aMemberJoinsAndLeavesAPartyOnItsDetailAndAnInviteeJoinsByTheInvitation() {
		BackendServer.User boss = user("chef", "13900000741"), me = user("diner", "13900000742"), other = user("eater", "13900000743");
		BackendServer.Group g = group("g-detail", "Cooks", boss, me, other);
		BackendServer.Party p = party(g, boss, "Dinner", utc(2, "19:00"), utc(2, "21:00"));
		loginAs("diner", me.cellphone);
		PartyDetailNewActivity d = detail(p, new Intent());
		assertEquals(d.getString(R.string.text_party_unstart), text(d, R.id.tv_state));
		assertEquals(d.getString(R.string.text_not_join), text(d, R.id.tv_join));
		assertEquals("Cooks", text(d, R.id.tv_group_name));
		assertEquals(1, members(d));
		assertEquals(View.GONE, d.findViewById(R.id.btn_title_menu).getVisibility());
		d.findViewById(R.id.rly_bottom_join).performClick();
		until(() -> members(d) == 2);
		assertTrue(p.members.contains(me.id) && p.sharing.contains(me.id));
		assertEquals(d.getString(R.string.text_is_join), text(d, R.id.tv_join));
		assertEquals(View.GONE, d.findViewById(R.id.rly_bottom_join).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.rly_bottom_arrive).getVisibility());
		// the menu of a participant who is no contact: join/leave and location sharing
		d.findViewById(R.id.btn_title_menu).performClick();
		View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertEquals(d.getString(R.string.text_party_cancel_location), ((TextView) menu.findViewById(R.id.tv_second_option)).getText().toString());
		menu.findViewById(R.id.tv_second_option).performClick();
		until(() -> {
			d.findViewById(R.id.btn_title_menu).performClick();
			View again = shadowOf(app()).getLatestPopupWindow().getContentView();
			return d.getString(R.string.text_party_location).equals(((TextView) again.findViewById(R.id.tv_second_option)).getText().toString());
		});
		assertFalse(p.sharing.contains(me.id));
		menu = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertEquals(d.getString(R.string.text_party_cancel_join), ((TextView) menu.findViewById(R.id.tv_first_option)).getText().toString());
		menu.findViewById(R.id.tv_first_option).performClick();
		until(() -> members(d) == 1);
		assertFalse(p.members.contains(me.id));
		assertEquals(View.VISIBLE, d.findViewById(R.id.rly_bottom_join).getVisibility());
		d.findViewById(R.id.ly_member).performClick();
		assertEquals(PartyUserActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		// having left it and then the group, opened from a notification: no right to it
		g.roles.remove(me.id);
		PartyDetailNewActivity fromNote = detail(p, new Intent().putExtra("extra_from_notification", true));
		d.findViewById(R.id.tv_story).performClick();
		assertEquals(server.baseUrl() + "share/story?id=" + p.info.get("ActivityId").getAsInt(), shadowOf(d).getNextStartedActivity().getStringExtra("key_story_url"));
		assertEquals(fromNote.getString(R.string.dialog_no_party_right), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());

		// another member joins by the invitation (a validation message of type 14) from the validation list
		BackendServer.Note invitation = new BackendServer.Note();
		invitation.toUserId = other.id;
		invitation.kind = "ValidationMsgCnt";
		invitation.body.addProperty("Id", 77);
		invitation.body.addProperty("MsgType", 14);
		invitation.body.add("Body", new JsonObject());
		invitation.body.getAsJsonObject("Body").addProperty("ActivityId", p.info.get("ActivityId").getAsInt());
		server.notes.add(invitation);
		d.cleanData();
		loginAs("eater", other.cellphone);
		PartyDetailNewActivity invited = detail(p, new Intent().putExtra("position", 3).putExtra("key_not_accept", true).putExtra("key_msg_id", 77));
		invited.findViewById(R.id.rly_bottom_join).performClick();
		until(invited::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(invited).getResultCode());
		assertEquals(3, shadowOf(invited).getResultIntent().getIntExtra("position", -1));
		assertTrue(p.members.contains(other.id) && invitation.done);
	}

	/** the organiser's menu of the detail, opened, with the option of the given id clicked */
	static void organiserMenu(PartyDetailNewActivity d, int option, String text) {
		d.findViewById(R.id.btn_title_menu).performClick();
		TextView item = (TextView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(option);
		assertEquals(text, item.getText().toString());
		item.performClick();
	}

	@Test
	public void theOrganiserEndsCancelsSetsTheVisibilityAndSharesByQrCode() {
		BackendServer.User boss = user("organiser", "13900000751"), guest = user("visitor", "13900000752");
		BackendServer.Group g = group("g-organise", "Climbers", boss, guest);
		BackendServer.Party running = party(g, boss, "Climb", utc(-1, "08:00"), utc(1, "18:00"));
		BackendServer.Party planned = party(g, boss, "Next climb", utc(5, "08:00"), utc(5, "18:00"));
		loginAs("organiser", boss.cellphone);

		PartyDetailNewActivity d = detail(running, new Intent());
		assertEquals(d.getString(R.string.text_party_start), text(d, R.id.tv_state));
		organiserMenu(d, R.id.first_option, d.getString(R.string.text_party_toend));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
		until(d::isFinishing);
		assertEquals(2, running.info.get("ActivityState").getAsInt());
		assertEquals(View.GONE, detail(running, new Intent()).findViewById(R.id.btn_title_menu).getVisibility());

		PartyDetailNewActivity p = detail(planned, new Intent());
		assertEquals(p.getString(R.string.text_party_unstart), text(p, R.id.tv_state));
		organiserMenu(p, R.id.first_option, p.getString(R.string.text_party_edit));
		Intent edit = shadowOf(p).getNextStartedActivity();
		assertEquals(PartyEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("Next climb", ((PartyDetail) edit.getSerializableExtra("extra_party_detail")).getActivityName());

		organiserMenu(p, R.id.four_option, p.getString(R.string.text_party_visibility));
		AlertDialog radio = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(radio).clickOnItem(1);
		radio.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> planned.info.get("Visibility").getAsInt() == 3);

		p.findViewById(R.id.btn_title_share).performClick();
		until(() -> planned.info.has("ShareKey"));
		p.onDlgItemClick(null, 0);
		Intent qr = shadowOf(p).getNextStartedActivity();
		assertEquals(UserQRCodeActivity.class.getName(), qr.getComponent().getClassName());
		assertEquals(1, qr.getIntExtra("qrcode_type", 0));

		organiserMenu(p, R.id.second_option, p.getString(R.string.text_party_tocancel));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
		until(p::isFinishing);
		assertEquals(3, planned.info.get("ActivityState").getAsInt());
		assertEquals(p.getString(R.string.text_party_cancel), text(detail(planned, new Intent()), R.id.tv_state));
	}

	/** ticks or unticks the participant with the nickname on the contact choice */
	static void tick(PartySelectContactActivity choose, String nickName) {
		ListView list = (ListView) choose.findViewById(R.id.lv_select_members);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (nickName.equals(((TextView) row.findViewById(R.id.tv_new_friend_nickname)).getText().toString()))
				row.findViewById(R.id.rl_content).performClick();
		}
	}

	@Test
	public void theOrganiserEditsAPartyAndTheDetailShowsIt() {
		BackendServer.User boss = user("host2", "13900000761"), a = user("amy", "13900000762"), b = user("bob", "13900000763");
		BackendServer.Group g = group("g-edit", "Tea lovers", boss, a, b);
		BackendServer.Party tea = party(g, boss, "Tea", utc(4, "15:00"), utc(4, "17:00"));
		tea.info.addProperty("EstimatedFeePerPerson", 20);
		tea.members.add(a.id);
		tea.members.add(b.id);
		loginAs("host2", boss.cellphone);
		PartyDetailNewActivity d = detail(tea, new Intent());
		organiserMenu(d, R.id.first_option, d.getString(R.string.text_party_edit));
		String[] start = new String[1];
		answer(d, PartyEditActivity.class, edit -> {
			assertEquals(String.format(edit.getString(R.string.text_per_person), 20), text(edit, R.id.tv_fee_party_detail));
			type(edit, R.id.et_name_party_detail, "");
			edit.findViewById(R.id.btn_title_save).performClick();
			assertEquals(edit.getString(R.string.error_name_empty), ((EditText) edit.findViewById(R.id.et_name_party_detail)).getError().toString());
			type(edit, R.id.et_name_party_detail, "Green tea");
			edit.findViewById(R.id.rl_party_detail).performClick();
			answer(edit, PartyDetailInfoActivity.class, info -> {
				type(info, R.id.et_info, "Cups provided");
				type(info, R.id.et_money, "");
				info.findViewById(R.id.btn_title_confirm).performClick();
			});
			assertEquals("", text(edit, R.id.tv_fee_party_detail));
			edit.findViewById(R.id.rl_party_time).performClick();
			PartyGroupTimeActivity time = answer(edit, PartyGroupTimeActivity.class, PartyTest::nextYear);
			start[0] = shadowOf(time).getResultIntent().getStringExtra("start_time");
			edit.findViewById(R.id.rl_party_contact).performClick();
			answer(edit, PartySelectContactActivity.class, choose -> {
				tick(choose, "host2-nick");
				assertEquals(choose.getString(R.string.text_atleast_one_contact), toast());
				tick(choose, "amy-nick");
				tick(choose, "bob-nick");
				assertEquals(choose.getString(R.string.text_no_more_two_contact), toast());
				choose.findViewById(R.id.btn_title_confirm).performClick();
			});
			edit.findViewById(R.id.btn_title_save).performClick();
		});
		until(() -> text(d, R.id.tv_party_name).equals("Green tea"));
		// the time chosen (local) is kept in UTC and shown local again
		assertEquals(StringUtil.changeTimeZoneStrToUTC(start[0]), tea.info.get("StartTime").getAsString());
		assertEquals(StringUtil.getTimeFormatTextForTripAdapter(tea.info.get("StartTime").getAsString()), text(d, R.id.tv_start_time));
		assertEquals("Cups provided", text(d, R.id.tv_detail_short));
		assertEquals(-1, tea.info.get("EstimatedFeePerPerson").getAsInt());
		assertEquals(2, tea.info.getAsJsonArray("Contacts").size());
		assertTrue(tea.info.get("Contacts").toString().contains("\"Id\":" + a.id + ",") && tea.info.get("Contacts").toString().contains("\"Id\":" + boss.id + ","));
		assertEquals("amy-nick host2-nick", text(d, R.id.tv_contact1) + " " + text(d, R.id.tv_contact2));
	}

	@Test
	public void theOrganiserOfAnEndedPartyEntersAndClearsItsTotalCost() {
		BackendServer.User boss = user("treasurer", "13900000771"), a = user("payer", "13900000772");
		BackendServer.Group g = group("g-fee", "Savers", boss, a);
		BackendServer.Party trip = party(g, boss, "Boat trip", utc(-2, "09:00"), utc(-2, "17:00"));
		trip.info.addProperty("ActivityState", 2);
		trip.info.addProperty("EstimatedFeePerPerson", 25);
		trip.info.addProperty("Visibility", 3);
		loginAs("treasurer", boss.cellphone);
		PartyDetailNewActivity d = detail(trip, new Intent());
		assertEquals(View.VISIBLE, d.findViewById(R.id.ly_total).getVisibility());
		assertEquals(d.getString(R.string.text_not_edit), text(d, R.id.tv_total_arrow));
		d.findViewById(R.id.ly_total).performClick();
		answer(d, TotalFeeActivity.class, total -> {
			assertEquals("", text(total, R.id.et_total));
			type(total, R.id.et_total, "300");
			total.findViewById(R.id.btn_title_save).performClick();
		});
		assertEquals(String.format(d.getString(R.string.text_total_fee), 300), text(d, R.id.tv_total_arrow));
		assertTrue(text(d, R.id.tv_detail_short).endsWith(d.getString(R.string.text_total) + "：" + String.format(d.getString(R.string.text_total_fee), 300)));
		assertEquals(300, trip.info.get("TotalFee").getAsInt());
		assertEquals(25, trip.info.get("EstimatedFeePerPerson").getAsInt());
		assertEquals(3, trip.info.get("Visibility").getAsInt());

		d.findViewById(R.id.ly_total).performClick();
		answer(d, TotalFeeActivity.class, total -> {
			assertEquals("300", text(total, R.id.et_total));
			type(total, R.id.et_total, "");
			total.findViewById(R.id.btn_title_save).performClick();
		});
		assertEquals(-1, trip.info.get("TotalFee").getAsInt());
		assertEquals(d.getString(R.string.text_not_edit), text(d, R.id.tv_total_arrow));
	}

	@Test
	public void thePartiesOfAGroupILeftListItsHistoryUntilIClearIt() {
		BackendServer.User boss = user("leader", "13900000781"), me = user("leaver", "13900000782");
		BackendServer.Group g = group("g-left", "Old club", boss);
		BackendServer.Party old = party(g, boss, "Old meeting", utc(-9, "09:00"), utc(-9, "11:00"));
		old.info.addProperty("ActivityState", 2);
		old.quitted.add(me.id);
		party(g, boss, "Coming meeting", utc(9, "09:00"), utc(9, "11:00"));
		for (int i = 1; i <= 10; i++)
			party(g, boss, "Older " + i, utc(-9 - i, "09:00"), utc(-9 - i, "11:00")).info.addProperty("ActivityState", 2);
		loginAs("leaver", me.cellphone);
		PartyHasQuitedDetailActivity left = Robolectric.buildActivity(PartyHasQuitedDetailActivity.class,
				new Intent(app(), PartyHasQuitedDetailActivity.class).putExtra("group_id", g.id).putExtra("group_name", "Old club")).setup().get();
		ListView list = ((PullToRefreshListView) left.findViewById(R.id.lv_pull_to_refresh)).getRefreshableView();
		until(() -> list.getAdapter().getCount() == 11);
		assertEquals("Old meeting", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_party_name)).getText().toString());
		// the history pages on to older parties
		shadowOf(list).getOnScrollListener().onScroll(list, 1, 10, 11);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		until(() -> list.getAdapter().getCount() == 12);
		assertEquals("Older 10", ((TextView) list.getAdapter().getView(11, null, list).findViewById(R.id.tv_party_name)).getText().toString());
		left.findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
		until(left::isFinishing);
		assertFalse(old.quitted.contains(me.id));
	}

	@Test
	public void participantsListOrganisersFirstThenAToZAndOpenTheirDetail() {
		BackendServer.User boss = user("zoe", "13900000791"), me = user("mia", "13900000792"),
				b = user("bea", "13900000793"), c = user("cal", "13900000794");
		BackendServer.Group g = group("g-people", "Painters", boss, me, b, c);
		BackendServer.Party p = party(g, boss, "Paint out", utc(6, "10:00"), utc(6, "12:00"));
		p.members.add(me.id);
		p.members.add(b.id);
		p.members.add(c.id);
		c.photo = "photos/1.jpg";
		MainActivity main = loginAs("mia", me.cellphone);
		befriend(main, me, c);
		PartyDetailNewActivity d = detail(p, new Intent());
		d.findViewById(R.id.ly_member).performClick();
		Intent open = shadowOf(d).getNextStartedActivity();
		PartyUserActivity people = Robolectric.buildActivity(PartyUserActivity.class, open).setup().get();
		ListView list = (ListView) people.findViewById(R.id.lv_users);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_nick_name)).getText()).append(' ');
		assertEquals("zoe-nick bea-nick cal-nick mia-nick ", names.toString());

		// with a card of mine, the ticked participants are asked to exchange cards (SourceType 2)
		Button exchange = (Button) people.findViewById(R.id.btn_title_confirm);
		exchange.performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
		answer(people, NewFormativeCardActivity.class, card -> {
			type(card, R.id.et_tag, "Work");
			type(card, R.id.et_name, "Mia");
			type(card, R.id.et_cellphone, me.cellphone);
			card.findViewById(R.id.btn_title_confirm).performClick();
		});
		until(() -> people.findViewById(R.id.btn_title_left_cancel).getVisibility() == View.VISIBLE);
		list.getAdapter().getView(3, null, list).performClick();
		assertFalse(exchange.performClick());
		list.getAdapter().getView(1, null, list).performClick();
		list.getAdapter().getView(2, null, list).performClick();
		exchange.performClick();
		java.util.function.LongSupplier asked = () -> server.notes.stream().filter(n -> "CardExchange".equals(n.kind)
				&& n.body.get("UserId").getAsInt() == me.id && n.body.get("SourceType").getAsInt() == 2
				&& p.info.get("ActivityId").getAsString().equals(n.body.get("SourceId").getAsString())
				&& (n.toUserId == b.id || n.toUserId == c.id)).count();
		until(() -> asked.getAsLong() == 2);
		// a second round starts with nobody ticked; cancel goes back to browsing
		until(() -> people.findViewById(R.id.btn_title_left_cancel).getVisibility() == View.GONE);
		exchange.performClick();
		list.getAdapter().getView(1, null, list).performClick();
		list.getAdapter().getView(1, null, list).performClick();
		assertFalse(exchange.performClick());
		people.findViewById(R.id.btn_title_left_cancel).performClick();

		list.getAdapter().getView(2, null, list).performClick();
		PartyUserDetailActivity friend = next(people, PartyUserDetailActivity.class);
		assertEquals("cal-nick", text(friend, R.id.tv_nickname));
		assertEquals(View.VISIBLE, friend.findViewById(R.id.ly_chat).getVisibility());
		friend.findViewById(R.id.iv_photo).performClick();
		Intent big = shadowOf(friend).getNextStartedActivity();
		assertEquals(BigImgActivity.class.getName(), big.getComponent().getClassName());
		assertEquals("photos/1.jpg", big.getStringExtra("image_url"));

		list.getAdapter().getView(0, null, list).performClick();
		PartyUserDetailActivity organiser = next(people, PartyUserDetailActivity.class);
		assertEquals(View.VISIBLE, organiser.findViewById(R.id.tv_is_sponsor).getVisibility());
		assertEquals(View.GONE, organiser.findViewById(R.id.ly_chat).getVisibility());
	}

	private static String body(WebResourceResponse response) {
		return new java.util.Scanner(response.getData(), "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void theShareFeedShowsTheSharePageAndOpensLinksAndTheTitleBarScansAndCreates() {
		BackendServer.User me = user("reader", "13900000801");
		MainActivity main = loginAs("reader", me.cellphone);
		main.findViewById(R.id.tv_party_share).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WebView feed = (WebView) main.findViewById(R.id.wb_party_share);
		assertTrue(shadowOf(feed).getLastLoadedUrl().startsWith(server.baseUrl() + "share/?random="));
		String link = server.baseUrl() + "share/activity?id=1&key=k";
		assertTrue(shadowOf(feed).getWebViewClient().shouldOverrideUrlLoading(feed, link));
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(link, page.getStringExtra("url"));

		// the share page reads the token (action 1001); a page of another host gets none
		String token = main.getConfig().getToken();
		assertTrue(body(shadowOf(feed).getWebViewClient().shouldInterceptRequest(feed, server.baseUrl() + "share/zainar.html?action=1001")).contains(token));
		assertFalse(body(shadowOf(feed).getWebViewClient().shouldInterceptRequest(feed, "https://other.example/zainar.html?action=1001")).contains(token));

		// a shared party's page asks to make one like it (action 2001)
		String like = "{\"Name\":\"Kite day\",\"Landmark\":\"Beach\",\"Remark\":\"Wind\",\"EstimatedFeePerPerson\":25.0}";
		shadowOf(feed).getWebViewClient().shouldInterceptRequest(feed, server.baseUrl() + "share/zainar.html?action=2001&data=" + Uri.encode(like));
		CreatePartyShortCutActivity copy = next(main, CreatePartyShortCutActivity.class);
		assertEquals("Kite day", text(copy, R.id.et_name_party));
		assertEquals("Beach", text(copy, R.id.tv_party_place));
		assertEquals("Wind", text(copy, R.id.tv_party_detail_info));
		copy.findViewById(R.id.rl_party_detail_info).performClick();
		assertEquals("25", startedForResult(copy).getStringExtra("party_detail_money"));

		main.findViewById(R.id.btn_title_left_scan).performClick();
		assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.ibtn_title_create_party_group).performClick();
		Intent quick = shadowOf(main).getNextStartedActivity();
		assertEquals(CreatePartyShortCutActivity.class.getName(), quick.getComponent().getClassName());
		assertEquals(3, quick.getIntExtra("create_group_type", 0));
	}

	@Test
	public void aGroupsHistoryPagesBackByEndTime() {
		BackendServer.User boss = user("archivist", "13900000811");
		BackendServer.Group g = group("g-history", "Archive", boss);
		for (int i = 1; i <= 12; i++)
			party(g, boss, "Past " + i, utc(-i, "09:00"), utc(-i, "11:00")).info.addProperty("ActivityState", 2);
		loginAs("archivist", boss.cellphone);
		PartyGroupDetailActivity detail = Robolectric.buildActivity(PartyGroupDetailActivity.class,
				new Intent(app(), PartyGroupDetailActivity.class).putExtra("group_id", g.id).putExtra("group_name", "Archive")
						.putExtra("group_role", 1).putExtra("group_index", 2)).setup().get();
		ListView history = tab(detail, 2);
		until(() -> history.getAdapter().getCount() == 11);
		AbsListView.OnScrollListener scroll = shadowOf(history).getOnScrollListener();
		scroll.onScroll(history, 1, 10, 11);
		scroll.onScrollStateChanged(history, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		until(() -> history.getAdapter().getCount() == 13);
		for (int i = 1; i <= 12; i++)
			assertEquals("Past " + i, ((TextView) history.getAdapter().getView(i, null, history).findViewById(R.id.tv_party_name)).getText().toString());
	}
}
