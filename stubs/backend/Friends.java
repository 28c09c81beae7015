/*
 * Part of the backend replacement (see BackendServer), which stands in for the app's backend that
 * can't be had here: the endpoints of contacts, friends, the groups tab, validation messages and notifications.
 */
package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Note;
import backend.BackendServer.User;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import static backend.BackendServer.USER;
import static backend.BackendServer.refuse;

final class Friends {

	/** A friend request is a Note of this kind to the one asked, its body the User row NewFriendActivity reads. */
	static final String FRIEND_APPLICATION = "FriendApplicationCnt";
	/**
	 * A validation message or a notification is a Note of one of these kinds, its body the
	 * ValidationMsg / NotificationMsg row ({Id, MsgType, Body: {Timestamp, RequestState, GroupId, ...}}).
	 * Validation MsgType 0: RequesterId asks to join GroupId (to its admins); 1: ActivityId asks the user to be its contact;
	 * 2: GroupId is transferred to the user; 3: GroupId invites the user; 14: ActivityId invites the user.
	 * Notification MsgType 6, 7, 8, 9: ActivityId of my group is created, edited, cancelled, ended; 11: UserId joined
	 * my GroupId; 12: UserId accepted my friend request.
	 */
	static final String VALIDATION = "ValidationMsgCnt", NOTIFICATION = "NotificationCnt";
	/** An invitation to a group is a Note of this kind, its body the GroupInfo row (GroupId, GroupName, ..., IsAccepted). */
	static final String GROUP_INVITATION = "GroupInvitationCnt";
	private static int lastNoteId;

	static void install(BackendServer s) {
		s.on("api/User/SearchUser", USER, c -> searchUser(s, c));
		s.on("api/Friend/ApplyAddingAsFriend", USER, c -> apply(s, c));
		s.on("api/Friend/GetFriendApplication", USER, c -> applications(s, c));
		s.on("api/NonFriend/AcceptFriendInvitation", USER, c -> accept(s, c, s.users.get(c.num("id", -1))));
		s.on("api/Friend/DeleteFromMyFriends", USER, c -> unfriend(s, c));
		s.on("api/Message/ProcessMessage", USER, c -> process(s, c));
		s.on("api/Group/SearchGroup", USER, c -> searchGroup(s, c));
		s.on("api/Group/ApplyAddingAsGroup", USER, c -> applyToGroup(s, c));
		s.on("api/Group/AcceptGroupInvitation", USER, c -> acceptApplicant(s, c));
		s.on("api/Group/GetJoinGroupInvitation", USER, c -> invitations(s, c));
		s.on("api/NonGroup/AcceptGroupInvitation", USER, c -> acceptInvitation(s, c));
		s.on("api/Message/GetValidationMsg1", USER, c -> page(s, c, VALIDATION));
		s.on("api/Message/GetNotifications", USER, c -> page(s, c, NOTIFICATION));
		s.on("api/Message/AcceptActivityContactAssignment", USER, c -> acceptAssignment(s, c));
		s.on("api/Sharing/GetSharingKey", USER, c -> shareKey(s, c));
		s.on("api/NonGroupCount/SendStatusToServer", USER, c -> sendStatus(s, c));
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

	/** a's current friend row about userId (the last one recorded, unless a deletion), or null. */
	static JsonObject friend(User a, int userId) {
		JsonObject last = null;
		for (JsonObject row : a.friendLog.values())
			if (row.has("UserId") && row.get("UserId").getAsInt() == userId)
				last = row;
		return last == null || last.get("SyncOption").getAsInt() == 2 ? null : last;
	}

	/** Records a's friend row about userId, if they are friends, with the change made (SyncOption 1). */
	static void friendUpdated(BackendServer s, User a, int userId, Consumer<JsonObject> change) {
		JsonObject row = friend(a, userId);
		if (row != null) {
			row = row.deepCopy();
			change.accept(row);
			s.friendChanged(a, row, 1);
		}
	}

	/** Whether b is among a's friends. */
	static boolean friends(User a, User b) {
		return friend(a, b.id) != null;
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
		JsonObject b = message(s, NOTIFICATION, from.id, 12);
		b.addProperty("UserId", c.user.id);
		b.addProperty("Source", c.user.nickName);
		b.addProperty("Photo", c.user.photo);
		b.addProperty("Tip", "accepted your friend request");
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

	/** The caller's note of that id; MsgType 4 is a friend request, any other a validation message or notification. */
	private static Note own(BackendServer s, Call c) {
		boolean friend = c.num("MsgType", -1) == 4;
		for (Note n : s.notes) {
			JsonElement id = n.body.get(friend ? "RequestId" : "Id");
			if (n.toUserId == c.user.id && (friend ? FRIEND_APPLICATION.equals(n.kind) : !FRIEND_APPLICATION.equals(n.kind))
					&& id != null && id.getAsInt() == c.num("Id", -1))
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
			handled(n);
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

	/** A new validation message or notification for the user, stamped now. */
	static JsonObject message(BackendServer s, String kind, int toUserId, int msgType) {
		Note n = new Note();
		n.kind = kind;
		n.toUserId = toUserId;
		n.body.addProperty("Id", ++lastNoteId);
		n.body.addProperty("MsgType", msgType);
		JsonObject body = new JsonObject();
		// The UTC time that the app shows; its fraction, the id, keeps the stamps apart and in order.
		body.addProperty("Timestamp", CallGroups.utc(System.currentTimeMillis()) + String.format(".%06d", lastNoteId));
		body.addProperty("RequestState", 0);
		n.body.add("Body", body);
		s.notes.add(n);
		return body;
	}

	/** A validation message or notification about the group: GroupId, Source its name, Photo and Tip. */
	static JsonObject groupMessage(BackendServer s, String kind, int toUserId, int msgType, BackendServer.Group g, String tip) {
		JsonObject b = message(s, kind, toUserId, msgType);
		b.addProperty("GroupId", g.id);
		b.add("Source", g.info.get("GroupName"));
		b.add("Photo", g.info.get("Photo"));
		b.addProperty("Tip", tip);
		return b;
	}

	/** Tells the admins of a party group but the caller that the user joined it (notification 11). */
	private static void joined(BackendServer s, BackendServer.Group g, int userId, Call c) {
		if (!"1".equals(field(g, "GroupType")))
			for (Map.Entry<Integer, Integer> e : g.roles.entrySet())
				if (e.getValue() != 0 && e.getKey() != c.user.id) {
					JsonObject b = groupMessage(s, NOTIFICATION, e.getKey(), 11, g, s.users.get(userId).nickName + " joined the group");
					b.addProperty("AdminId", e.getKey());
					b.addProperty("UserId", userId);
				}
	}

	/** The user's open invitations to the group (validation messages of type 3) and applications to it are withdrawn. */
	static void withdrawn(BackendServer s, BackendServer.Group g, int userId) {
		for (Note n : about(s, VALIDATION, 3, userId, g.id))
			body(n).addProperty("RequestState", 2);
		for (Note n : applications(s, g, userId))
			body(n).addProperty("RequestState", 2);
	}

	private static JsonObject body(Note n) {
		return n.body.getAsJsonObject("Body");
	}

	static void handled(Note n) {
		n.done = true;
		if (n.body.has("Body"))
			body(n).addProperty("RequestState", 1);
		if (GROUP_INVITATION.equals(n.kind))
			n.body.addProperty("IsAccepted", true);
	}

	private static String stamp(Note n) {
		return body(n).get("Timestamp").getAsString();
	}

	/**
	 * The caller's messages of a kind, newest first, at most pageCount; they are read now. The next page is asked
	 * for with the last row's Timestamp, as startTime (validation messages) or endTime (notifications).
	 */
	private static Object page(BackendServer s, Call c, String kind) {
		String start = c.str("startTime") == null || c.str("startTime").isEmpty() ? c.str("endTime") : c.str("startTime");
		List<Note> mine = new ArrayList<>();
		for (Note n : s.notes)
			if (kind.equals(n.kind) && n.toUserId == c.user.id && (start == null || start.isEmpty() || stamp(n).compareTo(start) < 0))
				mine.add(n);
		mine.sort((a, b) -> stamp(b).compareTo(stamp(a)));
		List<JsonObject> list = new ArrayList<>();
		for (Note n : mine.subList(0, Math.min(mine.size(), c.num("pageCount", mine.size())))) {
			n.done = true;
			list.add(n.body);
		}
		return list;
	}

	private static BackendServer.Group group(BackendServer s, String id) {
		BackendServer.Group g = id == null ? null : s.groups.get(id);
		if (g == null)
			throw refuse("No such group");
		return g;
	}

	private static String field(BackendServer.Group g, String key) {
		JsonElement e = g.info.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** The open notes of a kind for the user about the group (GroupId in the note or its Body); for validation messages of msgType. */
	static List<Note> about(BackendServer s, String kind, int msgType, int toUserId, String groupId) {
		List<Note> list = new ArrayList<>();
		for (Note n : s.notes) {
			JsonObject b = n.body.has("Body") ? body(n) : n.body;
			if (kind.equals(n.kind) && n.toUserId == toUserId && b.has("GroupId") && groupId.equals(b.get("GroupId").getAsString())
					&& (!n.body.has("MsgType") || n.body.get("MsgType").getAsInt() == msgType)
					&& (!b.has("RequestState") || b.get("RequestState").getAsInt() == 0) && !(n.body.has("IsAccepted") && n.body.get("IsAccepted").getAsBoolean()))
				list.add(n);
		}
		return list;
	}

	/** The admins' open messages about the user's application to join the group. */
	private static List<Note> applications(BackendServer s, BackendServer.Group g, int userId) {
		List<Note> list = new ArrayList<>();
		for (int admin : g.roles.keySet())
			for (Note n : about(s, VALIDATION, 0, admin, g.id))
				if (body(n).get("RequesterId").getAsInt() == userId)
					list.add(n);
		return list;
	}

	/** The users with an open application to join the group. */
	static Set<Integer> applicants(BackendServer s, BackendServer.Group g) {
		Set<Integer> ids = new LinkedHashSet<>();
		for (int admin : g.roles.keySet())
			for (Note n : about(s, VALIDATION, 0, admin, g.id))
				ids.add(body(n).get("RequesterId").getAsInt());
		return ids;
	}

	/** -1 none, 0 invited, 1 a member, 2 applied. */
	static int joinState(BackendServer s, BackendServer.Group g, User u) {
		return g.roles.containsKey(u.id) ? 1 : !about(s, GROUP_INVITATION, 0, u.id, g.id).isEmpty()
				|| !about(s, VALIDATION, 3, u.id, g.id).isEmpty() ? 0 : applications(s, g, u.id).isEmpty() ? -1 : 2;
	}

	private static Object searchGroup(BackendServer s, Call c) {
		for (BackendServer.Group g : s.groups.values()) {
			if (!String.valueOf(c.str("groupNumber")).equals(field(g, "GroupNumber")))
				continue;
			JsonObject group = new JsonObject();
			group.addProperty("Id", g.id);
			for (String key : new String[] {"GroupName", "Photo", "GroupNumber", "GroupType"})
				group.add(key, g.info.get(key));
			JsonObject status = new JsonObject();
			status.addProperty("isAccepted", g.roles.containsKey(c.user.id) ? 1 : 0);
			status.addProperty("isadmin", g.roles.getOrDefault(c.user.id, 0));
			JsonObject m = new JsonObject();
			m.add("group", group);
			m.add("mystatus", status);
			return m;
		}
		throw refuse("No such group");
	}

	/** The group as one who may join it sees it: its fields, members, sponsor (the first member) and the caller's JoinState. */
	/** The caller asks to join: each admin gets a validation message of type 0. */
	static Object applyToGroup(BackendServer s, Call c) {
		BackendServer.Group g = group(s, c.str("groupId"));
		int state = joinState(s, g, c.user);
		if (state == 1)
			throw refuse("Already a member");
		if (state == 2)
			return "";
		for (Map.Entry<Integer, Integer> e : g.roles.entrySet()) {
			if (e.getValue() == 0)
				continue;
			JsonObject b = message(s, VALIDATION, e.getKey(), 0);
			b.addProperty("RequesterId", c.user.id);
			b.addProperty("UserId", c.user.id);
			b.addProperty("GroupId", g.id);
			b.addProperty("Source", c.user.nickName);
			b.addProperty("Photo", c.user.photo);
			b.addProperty("Tip", c.str("reason"));
		}
		return "";
	}

	/** An admin lets requestUserId into the group. */
	private static Object acceptApplicant(BackendServer s, Call c) {
		BackendServer.Group g = group(s, c.str("groupId"));
		if (g.roles.getOrDefault(c.user.id, 0) == 0)
			throw refuse("Not an admin of this group");
		int userId = c.num("requestUserId", -1);
		List<Note> open = applications(s, g, userId);
		if (open.isEmpty())
			throw refuse("No such application");
		open.forEach(Friends::handled);
		g.roles.putIfAbsent(userId, 0);
		joined(s, g, userId, c);
		return "";
	}

	/** The caller's invitations to groups still there, each with the group's fields as GroupInfo reads them. */
	private static Object invitations(BackendServer s, Call c) {
		List<JsonObject> list = new ArrayList<>();
		for (Note n : s.notes) {
			BackendServer.Group g = GROUP_INVITATION.equals(n.kind) && n.toUserId == c.user.id ? s.groups.get(n.body.get("GroupId").getAsString()) : null;
			if (g == null)
				continue;
			JsonObject row = n.body.deepCopy();
			for (String key : new String[] {"GroupName", "GroupNumber", "GroupType", "Photo"})
				row.add(key, g.info.get(key));
			list.add(row);
		}
		return list;
	}

	/** The caller accepts the group's invitation and becomes a member. */
	private static Object acceptInvitation(BackendServer s, Call c) {
		BackendServer.Group g = group(s, c.str("groupid"));
		List<Note> open = about(s, GROUP_INVITATION, 0, c.user.id, g.id);
		open.addAll(about(s, VALIDATION, 3, c.user.id, g.id));
		if (open.isEmpty())
			throw refuse("No invitation to this group");
		open.forEach(Friends::handled);
		g.roles.putIfAbsent(c.user.id, 0);
		joined(s, g, c.user.id, c);
		// No data: the app reads it as a String in one place and as an object in another.
		return null;
	}

	/** The caller accepts a party's request (validation type 1, Body.RequestId) to be its contact. */
	private static Object acceptAssignment(BackendServer s, Call c) {
		for (Note n : s.notes)
			if (VALIDATION.equals(n.kind) && n.toUserId == c.user.id && n.body.get("MsgType").getAsInt() == 1
					&& body(n).get("RequestId").getAsInt() == c.num("RequestId", -1)) {
				handled(n);
				return "";
			}
		throw refuse("No such request");
	}

	/** The key of a shared object (ObjectType 1 a group), the same each time it is asked for. */
	private static Object shareKey(BackendServer s, Call c) {
		String id = c.str("ObjectId");
		if (c.num("ObjectType", 0) == 1)
			group(s, id);
		return UUID.nameUUIDFromBytes((c.str("ObjectType") + ":" + id).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
	}

	/**
	 * A member answers the group's status request: whether the group may get the member's status
	 * (currentstatus 1/0) and for how long (expirationofcurrentstatus, minutes; 0 no limit). Kept in
	 * the group's info under MemberStatus, by user id; answered with a message to show.
	 */
	private static Object sendStatus(BackendServer s, Call c) {
		BackendServer.Group g = group(s, c.str("groupid"));
		if (!g.roles.containsKey(c.user.id))
			throw refuse("Not a member of this group");
		JsonObject status = new JsonObject();
		status.addProperty("GroupId", g.id);
		status.addProperty("UserId", c.user.id);
		status.addProperty("CurrentStatus", c.num("currentstatus", 0));
		status.addProperty("ExpirationOfCurrentStatus", c.str("expirationofcurrentstatus"));
		if (!g.info.has("MemberStatus"))
			g.info.add("MemberStatus", new JsonObject());
		g.info.getAsJsonObject("MemberStatus").add(String.valueOf(c.user.id), status);
		c.message = status.get("CurrentStatus").getAsInt() == 1 ? "The group may now see your status" : "The group will not see your status";
		return null;
	}
}
