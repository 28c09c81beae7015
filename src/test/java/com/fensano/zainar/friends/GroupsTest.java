package com.fensano.zainar.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.fensano.zainar.AppTest;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.callgroup.CallGroupDetailForAdminActivity;
import com.fensano.zainar.activity.partygroup.PartyHasQuitedDetailActivity;
import com.fensano.zainar.db.DatabaseHelper;
import com.fensano.zainar.fragment.GroupFragment;

import org.junit.Test;

/** issue 4: the groups tab, joining groups, invitations, validation messages and notifications */
public class GroupsTest extends AppTest {

	/** a group of the given type, with members user id → role */
	static BackendServer.Group group(String id, String name, int type, int number, int... membersAndRoles) {
		BackendServer.Group g = new BackendServer.Group(id);
		g.info.addProperty("GroupName", name);
		g.info.addProperty("GroupType", type);
		g.info.addProperty("GroupNumber", String.valueOf(number));
		g.info.addProperty("IMGroupId", "im-" + id);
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
		call.info.addProperty("RequestCount", 2);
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
}
