package com.fensano.zainar.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.fensano.zainar.AppTest;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.AddFriendActivity;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.NewFriendActivity;
import com.fensano.zainar.adapter.NewFriendAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fensano.zainar.activity.UserDetailInfoActivity;

import java.time.Duration;

import org.junit.Test;

/** issue 4: adding friends, their requests and the phone's contacts */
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
}
