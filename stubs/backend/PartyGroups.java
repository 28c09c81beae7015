/*
 * Part of the backend replacement (see BackendServer), which stands in for the app's backend that
 * can't be had here: the endpoints of party groups: creation, details, members, settings, transfer.
 * A group's sponsor is info's SponsorId, the members who publish their phone number its
 * PublicPhones; accepted members are its roles (1 admin, 0 member);
 * invitations are notes (GroupInvitationCnt to the invitee) whose body names GroupId and UserId;
 * applications, joining and the join state are the friends area's (Friends.joinState).
 */
package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Group;
import backend.BackendServer.Note;
import backend.BackendServer.Party;
import backend.BackendServer.User;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class PartyGroups {

	static final String INVITED = Friends.GROUP_INVITATION;

	static void install(BackendServer s) {
		s.on("api/Group/CreateActivityGroup", BackendServer.USER, c -> create(s, c));
		s.on("api/Group/GetGroupDetail2", BackendServer.USER, c -> detail(s, c.user, group(s, c)));
		s.on("api/UpdateGroup/UpdateGroupInfo", BackendServer.USER, c -> update(s, c));
		s.on("api/Group/PublishPhoneNo", BackendServer.USER, c -> publish(s, c));
		s.on("api/Group/CheckForQuitGroup", BackendServer.USER, c -> checkQuit(s, c));
		s.on("api/Group/QuitGroup", BackendServer.USER, c -> quit(s, c));
		s.on("api/Group/TransferGroup", BackendServer.USER, c -> transfer(s, c));
		s.on("api/AddGroupMember/AddGroupMember", BackendServer.USER, c -> addMembers(s, c));
		s.on("api/DeleteGroupMember/DeleteGroupMember", BackendServer.USER, c -> deleteMembers(s, c));
	}

	/** A body value by its key in any case (the app sends groupId, GroupId and groupid). */
	private static String str(Call c, String key) {
		for (Map.Entry<String, JsonElement> e : c.body.entrySet())
			if (e.getKey().equalsIgnoreCase(key) && !e.getValue().isJsonNull())
				return e.getValue().isJsonObject() ? e.getValue().getAsJsonObject().get("Id").getAsString() : e.getValue().getAsString();
		return null;
	}

	/** The group the call names, or null. */
	static Group find(BackendServer s, Call c) {
		String id = str(c, "groupId");
		return s.groups.get(id != null ? id : str(c, "group") != null ? str(c, "group") : String.valueOf(str(c, "Id")));
	}

	private static Group group(BackendServer s, Call c) {
		Group g = find(s, c);
		if (g == null)
			throw BackendServer.refuse("The group doesn't exist");
		return g;
	}

	private static int sponsor(Group g) {
		return g.info.get("SponsorId").getAsInt();
	}

	private static Group admin(BackendServer s, Call c) {
		Group g = group(s, c);
		if (g.roles.getOrDefault(c.user.id, 0) == 0)
			throw BackendServer.refuse("Only the group's admin may do this");
		return g;
	}

	/** The undone invitation to user in group, or null. */
	private static Note invitation(BackendServer s, Group g, int userId) {
		for (Note n : s.notes)
			if (!n.done && INVITED.equals(n.kind) && n.toUserId == userId && g.id.equals(n.body.get("GroupId").getAsString()))
				return n;
		return null;
	}

	private static void notify(BackendServer s, Group g, String kind, int to, User about, String reason) {
		Note n = new Note();
		n.toUserId = to;
		n.kind = kind;
		n.body.addProperty("GroupId", g.id);
		n.body.addProperty("GroupName", g.info.get("GroupName").getAsString());
		n.body.addProperty("UserId", about.id);
		n.body.addProperty("NickName", about.nickName);
		n.body.addProperty("Reason", reason);
		s.notes.add(n);
	}

	private static Object create(BackendServer s, Call c) {
		JsonObject info = c.body.getAsJsonObject("group");
		String name = info == null || !info.has("GroupName") ? "" : info.get("GroupName").getAsString().trim();
		if (name.isEmpty())
			throw BackendServer.refuse("The group name is empty");
		Group g = new Group(String.valueOf(++s.lastGroupId));
		g.info.addProperty("GroupName", name);
		g.info.addProperty("GroupNumber", String.valueOf(100000 + s.lastGroupId));
		g.info.addProperty("GroupType", info.has("GroupType") ? info.get("GroupType").getAsInt() : 3);
		g.info.addProperty("Photo", s.savePhoto(info.has("Photo") && !info.get("Photo").isJsonNull() ? info.get("Photo").getAsString() : null));
		g.info.addProperty("Timestamp", System.currentTimeMillis());
		g.info.addProperty("SponsorId", c.user.id);
		g.info.addProperty("IMGroupId", g.id);
		g.roles.put(c.user.id, 1);
		s.groups.put(g.id, g);
		if (c.body.has("users"))
			for (JsonElement id : c.body.getAsJsonArray("users"))
				invite(s, g, id.getAsInt());
		JsonObject row = g.info.deepCopy();
		row.addProperty("Id", g.id);
		row.addProperty("Role", 1);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Group", row);
		return m;
	}

	private static void invite(BackendServer s, Group g, int userId) {
		if (s.users.containsKey(userId) && !g.roles.containsKey(userId) && invitation(s, g, userId) == null) {
			notify(s, g, INVITED, userId, s.users.get(userId), null);
			Friends.groupMessage(s, Friends.VALIDATION, userId, 3, g, "invites you to join");
		}
	}

	/** The group as GroupResult reads it; Members holds the accepted, the invited (0) and the applicants (2). */
	static Object detail(BackendServer s, User me, Group g) {
		Map<Integer, Integer> accepted = new LinkedHashMap<>();
		for (Integer id : g.roles.keySet())
			accepted.put(id, 1);
		for (Note n : s.notes)
			if (!n.done && INVITED.equals(n.kind) && g.id.equals(n.body.get("GroupId").getAsString()))
				accepted.putIfAbsent(n.toUserId, 0);
		for (int applicant : Friends.applicants(s, g))
			accepted.putIfAbsent(applicant, 2);
		Set<Integer> phones = phones(g);
		List<JsonObject> members = new ArrayList<>();
		for (Map.Entry<Integer, Integer> e : accepted.entrySet()) {
			User u = s.users.get(e.getKey());
			JsonObject friend = Friends.friend(me, u.id);
			JsonObject m = new JsonObject();
			m.addProperty("Id", u.id);
			m.addProperty("NickName", u.nickName);
			m.addProperty("UserName", u.userName);
			m.addProperty("Cellphone", phones.contains(u.id) ? u.cellphone : null);
			m.addProperty("Photo", u.photo);
			// IsAdmin 0 member, 1 admin, 2 both: a party group's admin is a member too
			m.addProperty("IsAdmin", g.roles.getOrDefault(u.id, 0) == 0 ? 0 : 2);
			m.addProperty("IsAccepted", e.getValue());
			m.addProperty("IsSponsor", u.id == sponsor(g));
			m.addProperty("IsContact", friend != null);
			m.addProperty("CardExchanged", friend != null && friend.has("CardExchanged") && friend.get("CardExchanged").getAsBoolean());
			m.addProperty("FriendshipState", friend != null ? 3 : 0);
			members.add(m);
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Id", g.id);
		m.put("GroupName", g.info.get("GroupName").getAsString());
		m.put("GroupNumber", g.info.get("GroupNumber").getAsString());
		m.put("GroupType", g.info.get("GroupType").getAsInt());
		m.put("Photo", g.info.get("Photo").isJsonNull() ? null : g.info.get("Photo").getAsString());
		m.put("SponsorName", s.users.get(sponsor(g)).nickName);
		m.put("JoinState", Friends.joinState(s, g, me));
		m.put("IsPublicPhone", phones.contains(me.id));
		m.put("Members", members);
		return m;
	}

	private static Object update(BackendServer s, Call c) {
		Group g = admin(s, c);
		String name = str(c, "GroupName"), photo = str(c, "photo");
		if (name != null && !name.trim().isEmpty())
			g.info.addProperty("GroupName", name.trim());
		if (photo != null && !photo.isEmpty())
			g.info.addProperty("Photo", s.savePhoto(photo));
		g.info.addProperty("Timestamp", System.currentTimeMillis());
		return null;
	}

	private static Object publish(BackendServer s, Call c) {
		Group g = group(s, c);
		if (!g.roles.containsKey(c.user.id))
			throw BackendServer.refuse("You are not in this group");
		Set<Integer> phones = phones(g);
		if (Boolean.parseBoolean(str(c, "PublishPhoneNo")))
			phones.add(c.user.id);
		else
			phones.remove(c.user.id);
		g.info.add("PublicPhones", BackendServer.GSON.toJsonTree(phones));
		return null;
	}

	private static Set<Integer> phones(Group g) {
		Set<Integer> phones = new TreeSet<>();
		if (g.info.has("PublicPhones"))
			for (JsonElement id : g.info.getAsJsonArray("PublicPhones"))
				phones.add(id.getAsInt());
		return phones;
	}

	/** State 0: may quit; 1: in an unfinished party of the group (Tips say so); 2: the sponsor of others, who must transfer first. */
	private static Object checkQuit(BackendServer s, Call c) {
		Group g = group(s, c);
		Map<String, Object> m = new LinkedHashMap<>();
		int state = 0;
		for (Party p : s.parties)
			if (!p.finished && p.members.contains(c.user.id) && p.info.has("GroupId") && g.id.equals(p.info.get("GroupId").getAsString())) {
				state = 1;
				m.put("Tips", "You are in an unfinished party of this group: leave it first");
			}
		if (sponsor(g) == c.user.id && g.roles.size() > 1)
			state = 2;
		m.put("State", state);
		return m;
	}

	private static Object quit(BackendServer s, Call c) {
		Group g = group(s, c);
		if (!g.roles.containsKey(c.user.id))
			throw BackendServer.refuse("You are not in this group");
		if (sponsor(g) == c.user.id && g.roles.size() > 1)
			throw BackendServer.refuse("Transfer the group first");
		g.roles.remove(c.user.id);
		g.quitted.add(c.user.id);
		if (g.roles.isEmpty())
			s.groups.remove(g.id);
		return null;
	}

	private static Object transfer(BackendServer s, Call c) {
		Group g = group(s, c);
		int to = c.num("userId", -1);
		if (sponsor(g) != c.user.id)
			throw BackendServer.refuse("Only the group's owner may transfer it");
		if (to == c.user.id || !g.roles.containsKey(to))
			throw BackendServer.refuse("The new owner must be another member");
		g.roles.put(c.user.id, 0);
		g.roles.put(to, 1);
		g.info.addProperty("SponsorId", to);
		Friends.groupMessage(s, Friends.VALIDATION, to, 2, g, c.user.nickName + " made you the group's owner");
		return null;
	}

	private static Object addMembers(BackendServer s, Call c) {
		Group g = admin(s, c);
		List<Map<String, Object>> list = new ArrayList<>();
		for (JsonElement e : c.body.getAsJsonArray("users")) {
			int id = e.getAsJsonObject().get("Id").getAsInt();
			invite(s, g, id);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("UserId", id);
			m.put("IsAccepted", g.roles.containsKey(id) ? 1 : 0);
			list.add(m);
		}
		return list;
	}

	private static Object deleteMembers(BackendServer s, Call c) {
		Group g = admin(s, c);
		List<Integer> ids = new ArrayList<>();
		for (JsonElement e : c.body.getAsJsonArray("users"))
			ids.add(e.getAsJsonObject().get("Id").getAsInt());
		if (ids.contains(sponsor(g)) || ids.contains(c.user.id))
			throw BackendServer.refuse("The owner can't be removed");
		for (int id : ids) {
			g.roles.remove(id);
			Note n = invitation(s, g, id);
			if (n != null)
				s.notes.remove(n);
			Friends.withdrawn(s, g, id);
		}
		return null;
	}
}
