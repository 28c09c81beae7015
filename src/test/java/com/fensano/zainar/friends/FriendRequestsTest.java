package com.fensano.zainar.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.fensano.zainar.AppTest;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.AddFriendActivity;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.UserDetailInfoActivity;

import org.junit.Test;

/** issue 4: adding friends, their requests and the phone's contacts */
public class FriendRequestsTest extends AppTest {

	private static UserDetailInfoActivity search(AddFriendActivity add, String text) {
		type(add, R.id.et_search_friend, text);
		((EditText) add.findViewById(R.id.et_search_friend)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		until(() -> org.robolectric.Shadows.shadowOf(add).peekNextStartedActivity() != null);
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
}
