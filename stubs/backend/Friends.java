/*
 * Part of the backend replacement (see BackendServer), which stands in for the app's backend that
 * can't be had here: the endpoints of contacts, friends, the groups tab, validation messages and notifications (issue 4).
 */
package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Note;
import backend.BackendServer.User;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static backend.BackendServer.USER;
import static backend.BackendServer.refuse;

final class Friends {

	/** A friend request is a Note of this kind to the one asked, its body the User row NewFriendActivity reads. */
	static final String FRIEND_APPLICATION = "FriendApplicationCnt";
	private static int lastNoteId;

	static void install(BackendServer s) {
		s.on("api/User/SearchUser", USER, c -> searchUser(s, c));
		s.on("api/Friend/ApplyAddingAsFriend", USER, c -> apply(s, c));
		s.on("api/Friend/GetFriendApplication", USER, c -> applications(s, c));
		s.on("api/NonFriend/AcceptFriendInvitation", USER, c -> accept(s, c, s.users.get(c.num("id", -1))));
		s.on("api/Friend/DeleteFromMyFriends", USER, c -> unfriend(s, c));
		s.on("api/Message/ProcessMessage", USER, c -> process(s, c));
		s.on("api/Group/CreateGroupForChat", USER, c -> chat(s, c));
		s.on("api/LocalContacts/BatchSearchUser", USER, c -> batchSearch(s, c));
		s.on("api/User/InviteFriend", USER, c -> {
			if (c.str("cellphone") == null || c.str("cellphone").isEmpty())
				throw refuse("No cellphone");
			return "";
		});
	}

	/** A Friend row of GetSyncData for u. */
	static JsonObject row(User u) {
		JsonObject r = new JsonObject();
		r.addProperty("UserId", u.id);
		r.addProperty("NickName", u.nickName);
		r.addProperty("UserName", u.userName);
		r.addProperty("Photo", u.photo);
		r.addProperty("CardExchanged", false);
		return r;
	}

	/** Whether b is among a's friends: the last change of b in a's friend log is no deletion. */
	static boolean friends(User a, User b) {
		boolean is = false;
		for (JsonObject r : a.friendLog.values())
			if (r.get("UserId").getAsInt() == b.id)
				is = r.get("SyncOption").getAsInt() != 2;
		return is;
	}

	static Note note(BackendServer s, String kind, int toUserId) {
		Note n = new Note();
		n.kind = kind;
		n.toUserId = toUserId;
		n.body.addProperty("RequestId", ++lastNoteId);
		s.notes.add(n);
		return n;
	}

	/** The open friend request from one user to another, or null. */
	private static Note request(BackendServer s, int from, int to) {
		for (Note n : s.notes)
			if (FRIEND_APPLICATION.equals(n.kind) && !n.done && n.toUserId == to && n.body.get("Id").getAsInt() == from)
				return n;
		return null;
	}

	/** The user found (SearchType 0 id, 1 user name, 2 cellphone) and how the caller stands to them. */
	private static Object searchUser(BackendServer s, Call c) {
		String cond = c.str("Condition");
		User u = c.num("SearchType", 1) == 0 ? s.users.get(c.num("Condition", -1)) : s.find(cond);
		if (u == null)
			throw refuse("No such user");
		JsonObject m = new JsonObject();
		m.addProperty("Id", u.id);
		m.addProperty("UserName", u.userName);
		m.addProperty("NickName", u.nickName);
		m.addProperty("Cellphone", u.cellphone);
		m.addProperty("Photo", u.photo);
		// 0 a stranger, 1 asked by the caller, 2 asking the caller, 3 a friend, 4 the caller
		int state = u == c.user ? 4 : friends(c.user, u) ? 3 : request(s, u.id, c.user.id) != null ? 2
				: request(s, c.user.id, u.id) != null ? 1 : 0;
		m.addProperty("FriendshipState", state);
		return m;
	}

	private static Object apply(BackendServer s, Call c) {
		User u = s.users.get(c.num("id", -1));
		if (u == null || u == c.user)
			throw refuse("No such user");
		if (friends(c.user, u))
			throw refuse("Already friends");
		if (request(s, c.user.id, u.id) == null) {
			Note n = note(s, FRIEND_APPLICATION, u.id);
			n.body.addProperty("Id", c.user.id);
			n.body.addProperty("NickName", c.user.nickName);
			n.body.addProperty("Photo", c.user.photo);
			n.body.addProperty("IsAccepted", false);
		}
		return "";
	}

	private static Object applications(BackendServer s, Call c) {
		List<JsonObject> list = new ArrayList<>();
		for (Note n : s.notes)
			if (FRIEND_APPLICATION.equals(n.kind) && n.toUserId == c.user.id)
				list.add(n.body);
		return list;
	}

	/** The caller accepts from's friend request: each becomes the other's friend. */
	private static Object accept(BackendServer s, Call c, User from) {
		Note n = from == null ? null : request(s, from.id, c.user.id);
		if (n == null)
			throw refuse("No such request");
		n.done = true;
		n.body.addProperty("IsAccepted", true);
		s.friendChanged(c.user, row(from), 0);
		s.friendChanged(from, row(c.user), 0);
		return "";
	}

	private static Object unfriend(BackendServer s, Call c) {
		User u = s.users.get(c.num("userId", -1));
		if (u == null || !friends(c.user, u))
			throw refuse("Not a friend");
		s.friendChanged(c.user, row(u), 2);
		s.friendChanged(u, row(c.user), 2);
		return "";
	}

	/** The caller's note of that id; MsgType 4 is a friend request. */
	private static Note own(BackendServer s, Call c) {
		for (Note n : s.notes) {
			JsonElement id = n.body.get("RequestId");
			if (n.toUserId == c.user.id && id != null && id.getAsInt() == c.num("Id", -1))
				return n;
		}
		throw refuse("No such message");
	}

	/** Option 1 accepts the message, 2 deletes it. */
	private static Object process(BackendServer s, Call c) {
		Note n = own(s, c);
		if (c.num("Option", 0) == 2) {
			s.notes.remove(n);
			return 1;
		}
		if (c.num("MsgType", -1) == 4)
			accept(s, c, s.users.get(n.body.get("Id").getAsInt()));
		else
			n.done = true;
		return 1;
	}

	/** Each phone contact with the user of its number: FriendType -1 none, 0 asked by the caller, 1 a friend, 2 to add. */
	private static Object batchSearch(BackendServer s, Call c) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : c.body.getAsJsonArray("data")) {
			JsonObject contact = e.getAsJsonObject();
			String phone = contact.get("cellphone").getAsString();
			User u = s.find(phone);
			JsonObject m = new JsonObject();
			m.addProperty("Cellphone", phone);
			m.addProperty("phoneName", contact.get("phonename").getAsString());
			if (u == null || !phone.equals(u.cellphone)) {
				m.addProperty("FriendType", -1);
			} else {
				m.addProperty("Id", String.valueOf(u.id));
				m.addProperty("UserName", u.userName);
				m.addProperty("NickName", u.nickName);
				m.addProperty("Photo", u.photo);
				m.addProperty("FriendType", friends(c.user, u) ? 1 : request(s, c.user.id, u.id) != null ? 0 : 2);
			}
			list.add(m);
		}
		return list;
	}

	/** The IM group of these users, named by their nicknames; the same users always get the same group. */
	private static Object chat(BackendServer s, Call c) {
		List<Integer> ids = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (JsonElement e : c.body.getAsJsonArray("users"))
			ids.add(e.getAsInt());
		ids.sort(null);
		for (int id : ids) {
			User u = s.users.get(id);
			if (u == null)
				throw refuse("No such user");
			names.add(u.nickName);
		}
		if (!ids.contains(c.user.id))
			throw refuse("Not a member");
		JsonObject m = new JsonObject();
		String id = "chat-" + ids.stream().map(String::valueOf).collect(Collectors.joining("-"));
		m.addProperty("Id", id);
		m.addProperty("IMGroupId", id);
		m.addProperty("GroupName", String.join(", ", names));
		m.addProperty("GroupType", "1");
		m.addProperty("IsQuited", "False");
		return m;
	}
}
