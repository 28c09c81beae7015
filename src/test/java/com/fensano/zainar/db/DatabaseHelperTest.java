package com.fensano.zainar.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fensano.zainar.db.dao.ContactDao;
import com.fensano.zainar.db.dao.CreateGroupUserDao;
import com.fensano.zainar.db.impl.ContactImpl;
import com.fensano.zainar.db.impl.CreateGroupUserImpl;
import com.fensano.zainar.net.pojo.Configure;
import com.fensano.zainar.net.pojo.Friend;
import com.google.gson.Gson;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private final DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());

	private ContactDao contact(int id, String nick) {
		Friend f = new Gson().fromJson("{\"UserId\":" + id + ",\"NickName\":\"" + nick + "\",\"UserName\":\"u" + id + "\"}", Friend.class);
		ContactDao c = new ContactDao();
		c.cloneContent(f);
		return c;
	}

	@Test
	public void contactsAreFoundByPartOfTheNickname() {
		ContactImpl contacts = helper.getmContactDaoImpl();
		contacts.deleteAll();
		contacts.create(contact(7, "张三丰"));
		contacts.create(contact(8, "Lisa"));

		List<ContactDao> found = contacts.getContactByNickname("三");
		assertEquals(1, found.size());
		assertEquals(7, found.get(0).getUserId());
		assertEquals("Z", found.get(0).getPinYin());
		assertNull(contacts.getContactByNickname("nobody"));

		contacts.delContactByUserId(7);
		assertNull(contacts.getContactByUserId(7));
		assertEquals("L", contacts.getContactByUserId(8).getPinYin());
	}

	@Test
	public void groupCreatorIsMemberAndAdminWhileContactsAreNeither() {
		CreateGroupUserImpl users = helper.getmCreateGroupUserImpl();
		users.deleteAll();
		Configure me = new Configure();
		me.setId(1);
		me.setNickName("me");
		CreateGroupUserDao mine = new CreateGroupUserDao();
		mine.cloneMyselfeAsAdminCreate(mine, me);
		users.create(mine);
		CreateGroupUserDao friend = new CreateGroupUserDao();
		friend.cloneContactCreate(friend, contact(2, "friend"));
		users.create(friend);

		assertEquals(1, users.getByIsMember(true).size());
		assertEquals(1, users.getByIsAdmin(true).get(0).getUserId());
		assertEquals(2, users.getByIsMemberAndIsAdmin(false, false).get(0).getUserId());
		assertNull(users.getByIsMemberAndIsAdmin(false, true));

		friend.setMember(true);
		users.updateCreateGroupUser(friend);
		assertEquals(2, users.getByIsMember(true).size());
	}
}
