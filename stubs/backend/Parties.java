/*
 * Part of the backend replacement (see BackendServer), which stands in for the app's backend that
 * can't be had here: the endpoints of parties: create, lists, detail, join, edit, fee, trips.
 */
package backend;

import static backend.BackendServer.USER;
import static backend.BackendServer.refuse;

import backend.BackendServer.Call;
import backend.BackendServer.Group;
import backend.BackendServer.Note;
import backend.BackendServer.Party;
import backend.BackendServer.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

final class Parties {

	/** The fields UpdateActivity may change. */
	private static final String[] EDITABLE = {"ActivityName", "AllDayEvent", "StartTime", "EndTime", "Latitude",
			"Longitude", "Altitude", "LocationDesc", "TolerantDistance", "CityName", "Landmark", "Remark",
			"EstimatedFeePerPerson", "TotalFee", "Visibility"};

	static void install(BackendServer s) {
		s.on("api/Activity/CreateActivity", USER, c -> create(s, c));
		s.on("api/Activity/GetActivitiesOfGroup", USER, c -> ofGroup(s, c));
		s.on("api/Activity/GetUnfinishedActivities", USER, c -> unfinished(s, c));
		s.on("api/Activity/GetActivityDetail", USER, c -> detail(s, party(s, c.num("activityId", 0)), c.user));
		s.on("api/Activity/UpdateSettingsInActivity", USER, c -> settings(s, c));
		s.on("api/Activity/UpdateActivity", USER, c -> update(s, c));
		s.on("api/Activity/TerminateActivity", USER, c -> end(s, c, 2));
		s.on("api/Activity/CancelActivity", USER, c -> end(s, c, 3));
		// Object type 0 is a party; other types go to the area that was here before.
		BackendServer.Endpoint visibility = s.endpoints.get("api/Sharing/SetVisibility"), key = s.endpoints.get("api/Sharing/GetSharingKey");
		s.on("api/Sharing/SetVisibility", USER, c -> {
			if (c.num("ObjectType", 0) != 0 && visibility != null)
				return visibility.answer(c);
			organised(s, c).info.addProperty("Visibility", c.num("VisibilityScope", 2));
			return "";
		});
		s.on("api/Sharing/GetSharingKey", USER, c -> {
			if (c.num("ObjectType", 0) != 0 && key != null)
				return key.answer(c);
			Party p = party(s, c.num("ObjectId", 0));
			if (!p.info.has("ShareKey"))
				p.info.addProperty("ShareKey", UUID.randomUUID().toString().replace("-", ""));
			return p.info.get("ShareKey").getAsString();
		});
		// Clears what is left of a group the caller has quit: it leaves their groups, its parties no longer count them as quitted.
		s.on("api/Group/ClearGroup", USER, c -> {
			Group g = group(s, c.str("GroupId"));
			if (g.roles.containsKey(c.user.id))
				throw refuse("You are still in this group");
			g.quitted.remove(c.user.id);
			for (Party p : s.parties)
				if (c.str("GroupId").equals(str(p, "GroupId")))
					p.quitted.remove(c.user.id);
			return "";
		});
		BackendServer.Endpoint other = s.endpoints.get("api/Message/ProcessMessage");
		s.on("api/Message/ProcessMessage", USER, c -> c.num("MsgType", -1) == 14 ? join(s, c, other) : other.answer(c));
		BackendServer.Endpoint groups = s.endpoints.get("api/Group/CreateActivityGroup");
		s.on("api/Group/CreateActivityGroup", USER, c -> quick(s, c, groups));
	}

	static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	static String str(Party p, String key) {
		JsonElement e = p.info.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** 0 not started, 1 running (its start time passed), 2 ended, 3 cancelled. */
	static int state(Party p) {
		int state = p.info.has("ActivityState") ? p.info.get("ActivityState").getAsInt() : p.finished ? 2 : 0;
		return state >= 2 ? state : str(p, "StartTime").compareTo(now()) <= 0 ? 1 : 0;
	}

	static Party party(BackendServer s, int id) {
		for (Party p : s.parties)
			if (p.info.has("ActivityId") && p.info.get("ActivityId").getAsInt() == id)
				return p;
		throw refuse("No such party");
	}

	/** The ids of the party's contacts (kept as Contact objects: Id, NickName, Cellphone). */
	static List<Integer> contacts(Party p) {
		List<Integer> ids = new ArrayList<>();
		if (p.info.has("Contacts"))
			for (JsonElement e : p.info.getAsJsonArray("Contacts"))
				ids.add(e.isJsonObject() ? e.getAsJsonObject().get("Id").getAsInt() : e.getAsInt());
		return ids;
	}

	private static JsonObject contact(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("Id", u.id);
		o.addProperty("NickName", u.nickName);
		o.addProperty("Cellphone", u.cellphone);
		return o;
	}

	private static int sponsor(Party p) {
		return p.info.has("SponsorId") ? p.info.get("SponsorId").getAsInt() : -1;
	}

	static Group group(BackendServer s, String id) {
		Group g = s.groups.get(id);
		if (g == null)
			throw refuse("No such group");
		return g;
	}

	private static boolean isContact(Party p, int userId) {
		return contacts(p).contains(userId);
	}

	/** The party of the call's ActivityId, if the caller is one of its contacts (organisers). */
	private static Party organised(BackendServer s, Call c) {
		Party p = party(s, c.num("ActivityId", c.num("ObjectId", 0)));
		if (!isContact(p, c.user.id))
			throw refuse("Only an organiser may do this");
		return p;
	}

	private static JsonObject person(BackendServer s, User u) {
		JsonObject o = new JsonObject();
		o.addProperty("Id", u.id);
		o.addProperty("NickName", u.nickName);
		o.addProperty("UserName", u.userName);
		o.addProperty("Cellphone", u.cellphone);
		o.addProperty("Photo", u.photo);
		return o;
	}

	/** The party as a list row (PartyInfo, PartyDao) for user u. */
	static JsonObject row(BackendServer s, Party p, User u) {
		JsonObject o = p.info.deepCopy();
		o.remove("ShareKey");
		o.remove("SponsorId");
		JsonArray contacts = new JsonArray();
		for (int id : contacts(p))
			contacts.add(person(s, s.users.get(id)));
		o.add("Contacts", contacts);
		o.addProperty("ActivityState", state(p));
		Group g = s.groups.get(str(p, "GroupId"));
		o.addProperty("GroupName", g == null || !g.info.has("GroupName") ? "" : g.info.get("GroupName").getAsString());
		o.addProperty("IsParticipated", p.members.contains(u.id));
		o.addProperty("IsContact", isContact(p, u.id) ? 1 : 0);
		o.addProperty("ParticipantCount", p.members.size());
		o.addProperty("Timestamp", str(p, state(p) >= 2 ? "EndTime" : "StartTime"));
		return o;
	}

	static JsonObject detail(BackendServer s, Party p, User u) {
		JsonObject o = row(s, p, u);
		// A party without a place is at 0,0.
		for (String key : new String[] {"Latitude", "Longitude", "Altitude"})
			if (!o.has(key))
				o.addProperty(key, 0);
		for (JsonElement e : o.getAsJsonArray("Contacts"))
			e.getAsJsonObject().remove("Photo");
		JsonArray people = new JsonArray();
		for (int id : p.members) {
			JsonObject m = person(s, s.users.get(id)), friend = Friends.friend(u, id);
			m.addProperty("IsContact", isContact(p, id));
			m.addProperty("IsSponsor", id == sponsor(p));
			m.addProperty("FriendshipState", friend != null ? 3 : 0);
			m.addProperty("CardExchanged", friend != null && friend.has("CardExchanged") && friend.get("CardExchanged").getAsBoolean());
			people.add(m);
		}
		o.add("Participants", people);
		o.addProperty("IsContact", isContact(p, u.id));
		o.addProperty("SponsorNickName", s.users.containsKey(sponsor(p)) ? s.users.get(sponsor(p)).nickName : null);
		Group g = s.groups.get(str(p, "GroupId"));
		o.addProperty("IsAdmin", g == null ? 0 : g.roles.getOrDefault(u.id, 0));
		o.addProperty("ShowDistance", p.sharing.contains(u.id));
		// Quitted: has quit the party's group since taking part in (or leaving) the party.
		o.addProperty("IsQuitted", (g == null || !g.roles.containsKey(u.id)) && (p.members.contains(u.id) || p.quitted.contains(u.id)));
		o.addProperty("StoryUrl", s.baseUrl() + "share/story?id=" + str(p, "ActivityId"));
		return o;
	}

	private static Object create(BackendServer s, Call c) {
		Group g = group(s, c.str("GroupId"));
		Map<String, Object> m = new LinkedHashMap<>();
		JsonObject group = g.info.deepCopy();
		group.addProperty("Id", g.id);
		group.addProperty("Role", g.roles.get(c.user.id));
		m.put("Group", group);
		m.put("Activity", detail(s, party(s, g, c.user, c.body), c.user));
		return m;
	}

	/** A new group with the users (made by the party-group area) and, when the body holds one, its first party. */
	private static Object quick(BackendServer s, Call c, BackendServer.Endpoint groups) {
		JsonObject group = c.body.getAsJsonObject("group");
		// The quick party's form has no group name: its new group is named after the party.
		if (c.body.has("activity") && group != null && (!group.has("GroupName") || group.get("GroupName").isJsonNull()))
			group.add("GroupName", c.body.getAsJsonObject("activity").get("ActivityName"));
		JsonObject answer = BackendServer.GSON.toJsonTree(groups.answer(c)).getAsJsonObject();
		if (c.body.has("activity")) {
			Group g = group(s, answer.getAsJsonObject("Group").get("Id").getAsString());
			answer.add("Activity", detail(s, party(s, g, c.user, c.body.getAsJsonObject("activity")), c.user));
		}
		return answer;
	}

	/** A new party of group g sponsored by u, from the fields of body; the group's other members are invited. */
	private static Party party(BackendServer s, Group g, User u, JsonObject body) {
		if (!g.roles.containsKey(u.id))
			throw refuse("You are not in this group");
		JsonElement name = body.get("ActivityName");
		if (name == null || name.isJsonNull() || name.getAsString().trim().isEmpty())
			throw refuse("The party needs a name");
		Party p = new Party();
		p.info.addProperty("GroupId", g.id);
		for (String key : EDITABLE)
			if (body.has(key))
				p.info.add(key, body.get(key));
		p.info.addProperty("ActivityId", s.parties.size() + 1);
		String poster = s.savePhoto(body.has("Poster") && !body.get("Poster").isJsonNull() ? body.get("Poster").getAsString() : null);
		p.info.addProperty("Poster", poster);
		p.info.addProperty("ActivityState", 0);
		p.info.addProperty("SponsorId", u.id);
		JsonArray contacts = new JsonArray();
		contacts.add(contact(u));
		p.info.add("Contacts", contacts);
		p.members.add(u.id);
		p.sharing.add(u.id);
		s.parties.add(p);
		// Every other member of the group is invited (a validation message of type 14) and told.
		for (int id : g.roles.keySet())
			if (id != u.id)
				message(s, Friends.VALIDATION, id, 14, p, u, "invites you to %s");
		tell(s, p, u, 6, "created %s");
		return p;
	}

	/** A validation message or notification about the party from the user (Source, Photo): its ids, StartTime and Tip. */
	private static JsonObject message(BackendServer s, String kind, int toUserId, int msgType, Party p, User by, String tip) {
		JsonObject b = Friends.message(s, kind, toUserId, msgType);
		b.addProperty("ActivityId", p.info.get("ActivityId").getAsInt());
		b.addProperty("GroupId", str(p, "GroupId"));
		b.addProperty("Source", by.nickName);
		b.addProperty("Photo", by.photo);
		b.addProperty("Tip", String.format(tip, str(p, "ActivityName")));
		b.addProperty("StartTime", str(p, "StartTime"));
		return b;
	}

	/** Tells the other members of the party's group what the user did (a notification: 6 created, 7 edited, 8 cancelled, 9 ended). */
	private static void tell(BackendServer s, Party p, User by, int msgType, String tip) {
		Group g = s.groups.get(str(p, "GroupId"));
		if (g != null)
			for (int id : g.roles.keySet())
				if (id != by.id)
					message(s, Friends.NOTIFICATION, id, msgType, p, by, tip);
	}

	/** A group's parties of one state (history: 2 and 3), paged by Timestamp: after startTime, or before endTime for history. */
	private static Object ofGroup(BackendServer s, Call c) {
		String groupId = c.str("groupId");
		int state = c.num("activityState", 0);
		boolean history = state >= 2;
		String cursor = c.str(history ? "endTime" : "startTime");
		List<JsonObject> rows = new ArrayList<>();
		for (Party p : s.parties) {
			int st = state(p);
			if (!str(p, "GroupId").equals(groupId) || (history ? st < 2 : st != state))
				continue;
			JsonObject row = row(s, p, c.user);
			String t = row.get("Timestamp").getAsString();
			if (cursor == null || cursor.isEmpty() || (history ? t.compareTo(cursor) < 0 : t.compareTo(cursor) > 0))
				rows.add(row);
		}
		Comparator<JsonObject> byTime = Comparator.comparing(r -> r.get("Timestamp").getAsString());
		rows.sort(history ? byTime.reversed() : byTime);
		int n = Math.min(rows.size(), c.num("pageCount", rows.size()));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Activities", new ArrayList<>(rows.subList(0, n)));
		m.put("HasRemain", rows.size() > n ? 1 : 0);
		return m;
	}

	/** The caller's unfinished parties of all groups by StartTime, after startTime when given. */
	private static Object unfinished(BackendServer s, Call c) {
		String after = c.str("startTime");
		List<JsonObject> rows = new ArrayList<>();
		for (Party p : s.parties)
			if (state(p) < 2 && p.members.contains(c.user.id)
					&& (after == null || after.isEmpty() || str(p, "StartTime").compareTo(after) > 0))
				rows.add(row(s, p, c.user));
		rows.sort(Comparator.comparing(r -> r.get("Timestamp").getAsString()));
		return new ArrayList<>(rows.subList(0, Math.min(rows.size(), c.num("pageCount", rows.size()))));
	}

	private static Object settings(BackendServer s, Call c) {
		Party p = party(s, c.num("ActivityId", 0));
		if (state(p) >= 2)
			throw refuse("The party is over");
		int joined = c.num("IsParticipated", -1), sharing = c.num("ShowDistance", -1);
		if (joined == 1) {
			p.members.add(c.user.id);
			p.quitted.remove(c.user.id);
		} else if (joined == 0) {
			if (c.user.id == sponsor(p))
				throw refuse("The sponsor can't leave the party");
			p.members.remove(c.user.id);
			p.quitted.add(c.user.id);
		}
		if (sharing == 1 || joined == 1)
			p.sharing.add(c.user.id);
		else if (sharing == 0 || joined == 0)
			p.sharing.remove(c.user.id);
		return "";
	}

	private static Object update(BackendServer s, Call c) {
		Party p = organised(s, c);
		// Visibility has its own call (Sharing/SetVisibility); the app's Party sends 0 for it here.
		for (String key : EDITABLE)
			if (c.body.has(key) && !key.equals("Visibility"))
				p.info.add(key, c.body.get(key));
		String poster = s.savePhoto(c.str("Poster"));
		if (poster != null)
			p.info.addProperty("Poster", poster);
		// The app's Party sends an empty list when the contacts stay as they are.
		if (c.body.has("Contacts") && c.body.getAsJsonArray("Contacts").size() > 0) {
			JsonArray contacts = new JsonArray();
			for (JsonElement e : c.body.getAsJsonArray("Contacts")) {
				User u = s.users.get(e.isJsonObject() ? e.getAsJsonObject().get("Id").getAsInt() : e.getAsInt());
				if (u == null)
					throw refuse("No such user");
				contacts.add(contact(u));
			}
			if (contacts.size() > 2)
				throw refuse("A party has one or two contacts");
			// A contact assigned by someone else is asked (a validation message of type 1, its RequestId the party's).
			for (JsonElement e : contacts) {
				int id = e.getAsJsonObject().get("Id").getAsInt();
				if (id != c.user.id && !isContact(p, id))
					message(s, Friends.VALIDATION, id, 1, p, c.user, "asks you to organise %s").add("RequestId", p.info.get("ActivityId"));
			}
			p.info.add("Contacts", contacts);
		}
		tell(s, p, c.user, 7, "changed %s, starting ");
		return "";
	}

	private static Object end(BackendServer s, Call c, int state) {
		Party p = organised(s, c);
		if (state(p) >= 2 || state == 2 && state(p) == 0)
			throw refuse("The party can't be " + (state == 2 ? "ended" : "cancelled") + " now");
		p.info.addProperty("ActivityState", state);
		p.info.addProperty("EndTime", state == 2 ? now() : str(p, "EndTime"));
		p.finished = true;
		tell(s, p, c.user, state == 2 ? 9 : 8, state == 2 ? "ended %s" : "cancelled %s");
		return "";
	}

	/** Accepting a party's invitation (validation MsgType 14, Option 1) joins the party; the message itself is handled on. */
	private static Object join(BackendServer s, Call c, BackendServer.Endpoint other) {
		if (c.num("Option", 0) == 1)
			for (Note n : s.notes)
				if (n.toUserId == c.user.id && n.body.has("MsgType") && n.body.get("MsgType").getAsInt() == 14
						&& n.body.get("Id").getAsInt() == c.num("Id", 0)) {
					Party p = party(s, n.body.getAsJsonObject("Body").get("ActivityId").getAsInt());
					p.members.add(c.user.id);
					p.sharing.add(c.user.id);
				}
		return other.answer(c);
	}
}
