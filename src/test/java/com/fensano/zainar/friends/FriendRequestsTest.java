package com.fensano.zainar.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import backend.BackendServer;

import com.fensano.zainar.AppTest;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.AddFriendActivity;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.NewFriendActivity;
import com.fensano.zainar.activity.PhoneContactActivity;
import com.fensano.zainar.activity.SearchPhoneContactActivity;
import com.fensano.zainar.adapter.NewFriendAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fensano.zainar.activity.UserDetailInfoActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** adding friends, their requests and the phone's contacts */
public class FriendRequestsTest extends AppTest {

	private static UserDetailInfoActivity search(AddFriendActivity add, String text) {
		type(add, R.id.et_search_friend, text);
		((EditText) add.findViewById(R.id.et_search_friend)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		until(() -> shadowOf(add).peekNextStartedActivity() != null);
		UserDetailInfoActivity detail = next(add, UserDetailInfoActivity.class);
		until(() -> ((TextView) detail.findViewById(R.id.tv_new_friend_nickname)).getText().length() > 0);
		return detail;
	}

	@Test
	public void aUserFoundByNameOrPhoneIsAskedToBeAFriendOnce() {
		BackendServer.User gina = registered("gina", "13900002002", "x");
		MainActivity main = ContactsTest.contactsTab("frank", "13900002001");
		ContactsTest.tabView(main, R.id.ibtn_title_add_friend).performClick();
		AddFriendActivity add = next(main, AddFriendActivity.class);

		UserDetailInfoActivity detail = search(add, "gina");
		assertEquals("gina-nick", ((TextView) detail.findViewById(R.id.tv_new_friend_nickname)).getText().toString());
		Button button = detail.findViewById(R.id.btn_request_accept);
		assertEquals(detail.getString(R.string.title_add_friend), button.getText().toString());
		button.performClick();
		until(detail::isFinishing);
		assertEquals(1, server.notes.stream().filter(n -> n.toUserId == gina.id && !n.done).count());

		UserDetailInfoActivity again = search(add, "13900002002");
		assertFalse(again.findViewById(R.id.btn_request_accept).getVisibility() == View.VISIBLE);
	}

	/** from's friend request to to, as another device would have sent it */
	static void request(BackendServer.User from, BackendServer.User to, int requestId) {
		BackendServer.Note n = new BackendServer.Note();
		n.kind = "FriendApplicationCnt";
		n.toUserId = to.id;
		n.body.addProperty("RequestId", requestId);
		n.body.addProperty("Id", from.id);
		n.body.addProperty("NickName", from.nickName);
		n.body.addProperty("IsAccepted", false);
		server.notes.add(n);
	}

	@Test
	public void aNewFriendIsAcceptedAndAppearsOnBothSidesAndARequestIsDeletedByALongPress() {
		BackendServer.User hank = registered("hank", "13900002011", "x"), jay = registered("jay", "13900002012", "x");
		BackendServer.User ivy = registered("ivy", "13900002013", "secret");
		request(hank, ivy, 9001);
		request(jay, ivy, 9002);
		MainActivity main = ContactsTest.contactsTab("ivy", "13900002013");
		TextView badge = (TextView) ContactsTest.tabView(main, R.id.tv_new_friend_num);
		until(() -> "2".equals(badge.getText().toString()));
		ContactsTest.tabView(main, R.id.rlyt_new_friend).performClick();
		NewFriendActivity newFriend = next(main, NewFriendActivity.class);
		ListView list = ((PullToRefreshListView) newFriend.findViewById(R.id.lv_new_friend)).getRefreshableView();
		NewFriendAdapter adapter = (NewFriendAdapter) ContactsTest.rows(list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		until(() -> adapter.getCount() == 2);
		adapter.getView(0, null, list).findViewById(R.id.btn_new_friend_is_accepted).performClick();
		until(() -> adapter.getItem(0).isIsAccepted());
		ContactsTest.row(list, 1).performLongClick();
		ContactsTest.confirm();
		until(() -> adapter.getCount() == 1);
		assertTrue(server.notes.stream().noneMatch(n -> n.toUserId == ivy.id && n.body.get("Id").getAsInt() == jay.id));

		newFriend.onBackPressed();
		shadowOf(main).receiveResult(newFriend.getIntent(), shadowOf(newFriend).getResultCode(), shadowOf(newFriend).getResultIntent());
		ListView contacts = (ListView) ContactsTest.tabView(main, R.id.lv_header_contact);
		until(() -> contacts.getAdapter().getCount() == 1);
		assertEquals("hank-nick", ContactsTest.stored(hank.id).getNickName());
		assertEquals(ivy.id, hank.friendLog.lastEntry().getValue().get("UserId").getAsInt());
	}

	/** the device's address book: Kim (a friend), Lee (a user), Max (no user) */
	public static class PhoneBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {"Kim", "13900002021"});
			c.addRow(new Object[] {"Lee", "13900002022"});
			c.addRow(new Object[] {"Max", "13900002029"});
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static String status(ListView list, int position) {
		View row = ContactsTest.row(list, position);
		View button = row.findViewById(R.id.btn_add);
		return button.getVisibility() == View.VISIBLE ? ((TextView) button).getText().toString()
				: ((TextView) row.findViewById(R.id.tv_status)).getText().toString();
	}

	@Test
	public void phoneContactsAreShownByFriendTypeAndInvitedOrAskedAndSearched() {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		BackendServer.User kim = registered("kim", "13900002021", "x"), lee = registered("lee", "13900002022", "x");
		BackendServer.User me = registered("otto", "13900002020", "secret");
		ContactsTest.befriend(me, kim);
		MainActivity main = ContactsTest.contactsTab("otto", "13900002020");
		ContactsTest.tabView(main, R.id.ibtn_title_add_friend).performClick();
		AddFriendActivity add = next(main, AddFriendActivity.class);
		add.findViewById(R.id.tv_phone_contact).performClick();
		PhoneContactActivity phone = next(add, PhoneContactActivity.class);
		ListView list = phone.findViewById(R.id.phone_contact_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals(add.getString(R.string.text_already_added), status(list, 0));
		assertEquals(add.getString(R.string.text_add), status(list, 1));
		assertEquals(add.getString(R.string.text_invite), status(list, 2));
		ContactsTest.row(list, 1).findViewById(R.id.btn_add).performClick();
		ContactsTest.row(list, 2).findViewById(R.id.btn_add).performClick();
		String waiting = add.getString(R.string.text_waiting_for_verification);
		until(() -> waiting.equals(status(list, 1)) && waiting.equals(status(list, 2)));
		assertTrue(server.notes.stream().anyMatch(n -> n.toUserId == lee.id && n.body.get("Id").getAsInt() == me.id));

		phone.findViewById(R.id.ibtn_title_search_right).performClick();
		SearchPhoneContactActivity search = next(phone, SearchPhoneContactActivity.class);
		SearchView box = search.findViewById(R.id.sv_search);
		box.setQuery("Le", false);
		ListView found = search.findViewById(R.id.lv_search);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals(waiting, status(found, 0));
		box.setQuery("Zed", false);
		assertTrue(search.findViewById(R.id.tv_no_data).isShown());
	}
}
