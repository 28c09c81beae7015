package com.fensano.zainar.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.fensano.zainar.AppTest;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.UserListActivity;
import com.fensano.zainar.net.pojo.UserInfo;
import com.fensano.zainar.activity.card.ExchangeCardActivity;
import com.fensano.zainar.activity.card.NewFormativeCardActivity;
import com.fensano.zainar.activity.card.SomeoneCardActivity;
import com.fensano.zainar.card.CardTest;
import com.fensano.zainar.widget.TwoButtonDialog;
import com.fensano.zainar.activity.partygroup.CreatePartyShortCutActivity;
import io.rong.imkit.ConversationActivity;
import com.fensano.zainar.activity.SearchLocalContactActivity;
import com.fensano.zainar.activity.UserDetailForContactActivity;
import com.fensano.zainar.db.DatabaseHelper;
import com.fensano.zainar.fragment.ContactFragment;
import com.fensano.zainar.db.dao.ContactDao;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** the contacts tab and what is done from it */
public class ContactsTest extends AppTest {

	/** a Friend row of GetSyncData for u */
	static JsonObject row(BackendServer.User u) {
		JsonObject r = new JsonObject();
		r.addProperty("UserId", u.id);
		r.addProperty("NickName", u.nickName);
		r.addProperty("UserName", u.userName);
		r.addProperty("Photo", u.photo);
		r.addProperty("CardExchanged", false);
		return r;
	}

	static MainActivity contactsTab(String name, String phone) {
		MainActivity main = loginAs(name, phone);
		main.findViewById(R.id.btn_tab_contact).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** the contacts tab's own view of the id (other tabs' title bars have the same ids) */
	static View tabView(MainActivity main, int id) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof ContactFragment)
				return f.getView().findViewById(id);
		return null;
	}

	/** the list's own adapter, under the header a pull-to-refresh list adds */
	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** the shown row of the adapter's position */
	static View row(ListView list, int position) {
		int p = position + list.getHeaderViewsCount();
		list.setSelection(p);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return list.getChildAt(p - list.getFirstVisiblePosition());
	}

	static ContactDao stored(int userId) {
		return new DatabaseHelper(app()).getmContactDaoImpl().getContactByUserId(userId);
	}

	@Test
	public void syncAppliesFriendRowsAndTheLetterBarJumpsToTheirSection() {
		BackendServer.User me = registered("carol", "13900001001", "secret");
		BackendServer.User ann = registered("ann", "13900001002", "x"), zed = registered("zed", "13900001003", "x"),
				bob = registered("bob", "13900001004", "x");
		ann.nickName = "Ann";
		zed.nickName = "Zed";
		bob.nickName = "Bob";
		server.friendChanged(me, row(zed), 0);
		server.friendChanged(me, row(bob), 0);
		server.friendChanged(me, row(ann), 0);
		bob.nickName = "Abby";
		server.friendChanged(me, row(bob), 1);
		server.friendChanged(me, row(ann), 2);
		BackendServer.Note note = new BackendServer.Note();
		note.toUserId = me.id;
		note.kind = "FriendApplicationCnt";
		server.notes.add(note);

		MainActivity main = contactsTab("carol", "13900001001");
		ListView list = main.findViewById(R.id.lv_header_contact);
		TextView badge = main.findViewById(R.id.tv_new_friend_num);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && badge.isShown());
		assertEquals("1", badge.getText().toString());
		assertEquals("Abby", ((ContactDao) list.getAdapter().getItem(0)).getNickName());
		assertEquals("Zed", ((ContactDao) list.getAdapter().getItem(1)).getNickName());
		assertEquals("Abby", stored(bob.id).getNickName());
		assertNull(stored(ann.id));

		View blade = main.findViewById(R.id.view_letterlistview);
		float y = blade.getHeight() * 26.5f / 27;
		blade.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getSelectedItemPosition());
	}

	static void befriend(BackendServer.User a, BackendServer.User b) {
		server.friendChanged(a, row(b), 0);
		server.friendChanged(b, row(a), 0);
	}

	@Test
	public void aFriendsNewNicknameShowsAfterTheNextSync() throws Exception {
		BackendServer.User me = registered("nia", "13900001005", "secret"), oli = registered("oli", "13900001006", "secret");
		befriend(me, oli);
		MainActivity main = contactsTab("nia", "13900001005");
		ListView list = main.findViewById(R.id.lv_header_contact);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		CardTest.post(CardTest.session("oli"), "User/UpdateUserInfo", "{\"nickname\":\"Olly\"}");
		// as JPushReceiver passes a friend event on to the main screen
		app().sendBroadcast(new Intent("receiver_main_unread_message").putExtra("key_receive_main", 1));
		until(() -> "Olly".equals(((ContactDao) list.getAdapter().getItem(0)).getNickName()));
	}

	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
	}

	@Test
	public void aFriendIsDeletedByALongPressOrFromTheDetailMenu() {
		BackendServer.User me = registered("dora", "13900001011", "secret");
		BackendServer.User dan = registered("dan", "13900001012", "x"), eve = registered("eve", "13900001013", "x");
		befriend(me, dan);
		befriend(me, eve);
		MainActivity main = contactsTab("dora", "13900001011");
		ListView list = main.findViewById(R.id.lv_header_contact);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.getAdapter().getView(0, null, list).findViewById(R.id.rl_content).performLongClick();
		confirm();
		until(() -> list.getAdapter().getCount() == 1);
		assertNull(stored(dan.id));
		assertEquals(2, dan.friendLog.lastEntry().getValue().get("SyncOption").getAsInt());

		list.getAdapter().getView(0, null, list).findViewById(R.id.rl_content).performClick();
		UserDetailForContactActivity detail = next(main, UserDetailForContactActivity.class);
		detail.findViewById(R.id.ibtn_title_more).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_second_option).performClick();
		confirm();
		until(detail::isFinishing);
		assertEquals(2, eve.friendLog.lastEntry().getValue().get("SyncOption").getAsInt());
	}

	@Test
	public void searchingMyContactsListsMatchesInSectionOrderAndDeletesOrOpensThem() {
		BackendServer.User me = registered("pam", "13900001021", "secret");
		BackendServer.User zara = registered("zara", "13900001022", "x"), anna = registered("anna", "13900001023", "x");
		zara.nickName = "Zara";
		anna.nickName = "Anna";
		befriend(me, zara);
		befriend(me, anna);
		befriend(me, registered("otis", "13900001024", "x"));
		MainActivity main = contactsTab("pam", "13900001021");
		ListView contacts = main.findViewById(R.id.lv_header_contact);
		until(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 3);
		tabView(main, R.id.ibtn_title_search_add_friend_left).performClick();
		SearchLocalContactActivity search = next(main, SearchLocalContactActivity.class);
		SearchView box = search.findViewById(R.id.sv_search);
		ListView list = search.findViewById(R.id.lv_search);

		box.setQuery("a", false);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Anna", ((ContactDao) list.getAdapter().getItem(0)).getNickName());
		assertEquals("Zara", ((ContactDao) list.getAdapter().getItem(1)).getNickName());
		View blade = search.findViewById(R.id.view_letter);
		blade.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, blade.getHeight() * 26.5f / 27, 0));
		assertEquals(1, list.getSelectedItemPosition());

		row(list, 1).findViewById(R.id.rl_content).performLongClick();
		confirm();
		until(() -> list.getAdapter().getCount() == 1);
		assertNull(stored(zara.id));
		row(list, 0).findViewById(R.id.rl_content).performClick();
		assertEquals(anna.id, next(search, UserDetailForContactActivity.class).getIntent().getIntExtra("id", 0));

		box.setQuery("qq", false);
		assertTrue(search.findViewById(R.id.tv_no_data).isShown());
	}

	@Test
	public void aFriendsDetailOpensTheirCardsAChatAndAQuickParty() {
		BackendServer.User me = registered("quinn", "13900001031", "secret"), rex = registered("rex", "13900001032", "x");
		JsonObject exchanged = row(rex);
		exchanged.addProperty("CardExchanged", true);
		server.friendChanged(me, exchanged, 0);
		MainActivity main = contactsTab("quinn", "13900001031");
		ListView list = main.findViewById(R.id.lv_header_contact);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		row(list, 0).findViewById(R.id.rl_content).performClick();
		UserDetailForContactActivity detail = next(main, UserDetailForContactActivity.class);
		assertEquals("rex-nick", ((TextView) detail.findViewById(R.id.tv_nickname)).getText().toString());

		detail.findViewById(R.id.rl_card).performClick();
		Intent cards = shadowOf(detail).getNextStartedActivity();
		assertEquals(SomeoneCardActivity.class.getName(), cards.getComponent().getClassName());
		assertEquals(rex.id, cards.getIntExtra("id", 0));
		detail.findViewById(R.id.btn_create_party).performClick();
		Intent party = shadowOf(detail).getNextStartedActivity();
		assertEquals(CreatePartyShortCutActivity.class.getName(), party.getComponent().getClassName());
		assertEquals(rex.id, party.getIntExtra("id", 0));

		detail.findViewById(R.id.btn_chat).performClick();
		until(detail::isFinishing);
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("chat-" + me.id + "-" + rex.id, chat.getData().getQueryParameter("targetId"));
		assertEquals("quinn-nick, rex-nick", chat.getData().getQueryParameter("title"));
	}

	@Test
	public void aFriendsDetailOffersACardFirstThenSendsMine() throws Exception {
		BackendServer.User me = registered("uma", "13900001033", "secret"), vic = registered("vic", "13900001034", "secret");
		befriend(me, vic);
		MainActivity main = contactsTab("uma", "13900001033");
		ListView list = main.findViewById(R.id.lv_header_contact);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		row(list, 0).findViewById(R.id.rl_content).performClick();
		UserDetailForContactActivity detail = next(main, UserDetailForContactActivity.class);
		detail.findViewById(R.id.ibtn_title_more).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_first_option).performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof TwoButtonDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		assertEquals(4024, shadowOf(detail).getNextStartedActivityForResult().requestCode);
		assertEquals(NewFormativeCardActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		String mine = CardTest.session("uma");
		CardTest.formCard(mine, "Work", "Uma", "Uma Co");
		detail.findViewById(R.id.ibtn_title_more).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_first_option).performClick();
		until(() -> shadowOf(detail).peekNextStartedActivity() != null);
		ExchangeCardActivity exchange = next(detail, ExchangeCardActivity.class);
		assertEquals(vic.id, exchange.getIntent().getIntExtra("id", 0));
		assertEquals(1, exchange.getIntent().getIntExtra("source_type", 0));
		assertEquals(1, exchange.getIntent().getIntExtra("card_request_type", 0));
		CardTest.row(exchange, R.id.lv_change_card, 0).findViewById(R.id.ll_card).performClick();
		exchange.findViewById(R.id.btn_title_confirm).performClick();
		until(exchange::isFinishing);
		JsonObject asked = CardTest.post(CardTest.session("vic"), "BusinessCard/GetCardExchangeRequest", "{\"PageNum\":1,\"PageCount\":10}")
				.getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals(me.id, asked.get("UserId").getAsInt());
		assertEquals("From contacts", asked.get("Remark").getAsString());
	}

	private static UserInfo user(int id, String nickName, int isAccepted) {
		UserInfo u = new UserInfo();
		u.setId(id);
		u.setNickName(nickName);
		u.setIsAccepted(isAccepted);
		return u;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aUserListIsSectionedByLetterAndMarksMeUnacceptedAndApplied() {
		MainActivity main = loginAs("gus", "13900001041");
		int me = server.find("gus").id;
		main.toUserInfo(new ArrayList<>(Arrays.asList(user(me + 100, "Cy", 0), user(me, "Gus", 0), user(me + 101, "Amy", 2),
				user(me + 102, "Al", 1))), "Members");
		UserListActivity users = next(main, UserListActivity.class);
		assertEquals("Members", ((TextView) users.findViewById(R.id.tv_title)).getText().toString());
		ListView list = users.findViewById(R.id.lv_users);
		assertEquals(4, list.getAdapter().getCount());
		View amy = row(list, 0), al = row(list, 1);
		assertEquals("A", text(amy, R.id.tv_friends_item_header_text));
		assertTrue(amy.findViewById(R.id.ll_friends_item_header_parent).isShown());
		assertFalse(al.findViewById(R.id.ll_friends_item_header_parent).isShown());
		assertEquals(users.getString(R.string.text_already_apply), text(amy, R.id.tv_role));
		assertEquals("", text(al, R.id.tv_role));
		assertEquals(users.getString(R.string.text_unaccepted), text(row(list, 2), R.id.tv_role));
		assertEquals("G", text(row(list, 3), R.id.tv_friends_item_header_text));
		assertEquals(users.getString(R.string.text_me), text(row(list, 3), R.id.tv_role));
	}
}
