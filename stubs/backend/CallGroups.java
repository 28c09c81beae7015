/*
 * Part of the backend replacement (see BackendServer), which stands in for the app's backend that
 * can't be had here: the endpoints of call groups: status, paging, online settings.
 */
package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Group;
import backend.BackendServer.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class CallGroups {

	/** How long a page waits for a manual response. */
	static final long PAGE_WAIT = 10 * 60 * 1000L;

	/** A page an admin sent: to whom, and when each responded (0: not yet). */
	static class Page {
		String id, groupId;
		int adminId;
		long time;
		final Map<Integer, Long> responses = new LinkedHashMap<>();
	}

	private final BackendServer s;
	/** Group id → user id → {role, IsAccepted 0} of those invited, not in Group.roles yet. */
	private final Map<String, Map<Integer, int[]>> pending = new HashMap<>();
	/** "groupId/userId" → the online settings last sent (IsMandatoryOnline, IsSettingEnable, Setting). */
	private final Map<String, JsonObject> online = new HashMap<>();
	/** "groupId/userId" → when that admin last read the paging history. */
	private final Map<String, Long> historyRead = new HashMap<>();
	private final List<Page> pages = new ArrayList<>();
	private long lastPageTime;

	private CallGroups(BackendServer s) {
		this.s = s;
	}

	static void install(BackendServer s) {
		CallGroups g = new CallGroups(s);
		s.on("api/CreateGroup/CreateGroup", BackendServer.USER, g::create);
		s.on("api/ChatWeb/GetStatus", BackendServer.USER, g::status);
		s.on("api/Message/GetUnreadGroupMessageCount", BackendServer.USER, g::unread);
		s.on("api/Group/PagingAllOnpenedAndOnlineMember", BackendServer.USER, g::pageAll);
		s.on("api/Group/PagingGroupMember", BackendServer.USER, g::pageOne);
		s.on("api/Group/GetAdminPagingRequestRecords", BackendServer.USER, g::records);
		s.on("api/Group/ResponsePaging", BackendServer.USER, g::respond);
		s.on("api/Group/GetPagingHistory", BackendServer.USER, g::history);
		s.on("api/Group/GetGroupDetails", BackendServer.USER, g::details);
		g.share("api/Group/GetGroupDetail2", g::detail2);
		s.on("api/Group/GetUserStatusOnlineSettings", BackendServer.USER, g::settings);
		s.on("api/Group/UpdateUserCurrentStatus", BackendServer.USER, g::updateSettings);
		g.share("api/UpdateGroup/UpdateGroupInfo", g::updateInfo);
		s.on("api/SetAdmin/SetAdmin", BackendServer.USER, g::setAdmin);
		g.share("api/AddGroupMember/AddGroupMember", g::addMembers);
		g.share("api/DeleteGroupMember/DeleteGroupMember", g::deleteMembers);
		g.share("api/Group/QuitGroup", g::quit);
		g.share("api/NonGroup/AcceptGroupInvitation", g::accept);
		g.share("api/Group/ApplyAddingAsGroup", g::apply);
		BackendServer.Endpoint invitations = s.endpoints.get("api/Group/GetJoinGroupInvitation");
		s.on("api/Group/GetJoinGroupInvitation", BackendServer.USER, c -> g.invitations(c, invitations));
	}

	/** A path that other groups' areas answer too: a call group's (GroupType 1) calls come here, the others go on. */
	private void share(String path, BackendServer.Endpoint mine) {
		BackendServer.Endpoint other = s.endpoints.get(path);
		s.on(path, BackendServer.USER, c -> other == null || isCallGroup(c) ? mine.answer(c) : other.answer(c));
	}

	private boolean isCallGroup(Call c) {
		Group g = PartyGroups.find(s, c);
		return g != null && g.info.has("GroupType") && g.info.get("GroupType").getAsInt() == 1;
	}

	static String utc(long time) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(time));
	}

	/** A UTC time as the app sends it (a paging cursor has its space as "%20"); -1 when blank. */
	static long parseUtc(String time) {
		if (time == null || time.trim().isEmpty())
			return -1;
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return f.parse(time.replace("%20", " ").replace('T', ' ')).getTime();
		} catch (ParseException e) {
			throw BackendServer.refuse("Bad time: " + time);
		}
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static int num(JsonObject o, String key, int def) {
		String v = str(o, key);
		return v == null || v.isEmpty() ? def : Integer.parseInt(v);
	}

	private Group group(String id) {
		Group g = id == null ? null : s.groups.get(id);
		if (g == null)
			throw BackendServer.refuse("No such group");
		return g;
	}

	private Map<Integer, int[]> pending(Group g) {
		return pending.computeIfAbsent(g.id, k -> new LinkedHashMap<>());
	}

	private static boolean isAdmin(Group g, User u) {
		Integer role = g.roles.get(u.id);
		return role != null && role != 0;
	}

	private static Group adminOf(Group g, User u) {
		if (!isAdmin(g, u))
			throw BackendServer.refuse("Only an admin of the group may do this");
		return g;
	}

	private static boolean isMember(Group g, int userId) {
		Integer role = g.roles.get(userId);
		return role != null && role != 1;
	}

	/**
	 * Online as the member last answered the group's status request (kept in MemberStatus by
	 * NonGroupCount/SendStatusToServer), else by its settings: always, or now within a period on one
	 * of its repeat days (UTC).
	 */
	boolean online(Group g, int userId) {
		JsonObject answer = g.info.has("MemberStatus") ? g.info.getAsJsonObject("MemberStatus").getAsJsonObject(String.valueOf(userId)) : null;
		if (answer != null)
			return num(answer, "CurrentStatus", 1) == 1;
		JsonObject set = online.get(g.id + "/" + userId);
		if (set == null || num(set, "IsMandatoryOnline", 1) == 1)
			return true;
		if (num(set, "IsSettingEnable", 0) != 1 || !set.has("Setting") || !set.get("Setting").isJsonArray())
			return false;
		return within(set.getAsJsonArray("Setting"), System.currentTimeMillis());
	}

	/**
	 * Whether the time falls in one of the periods (UTC "yyyy-MM-dd HH:mm:ss"): its time of day
	 * from start to end, on a repeat day ("1,3,5": 1 Monday … 7 Sunday) or, with none, on the
	 * start's date.
	 */
	static boolean within(JsonArray periods, long time) {
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		now.setTimeInMillis(time);
		String today = utc(time);
		String clock = today.substring(11, 16);
		int day = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		for (JsonElement e : periods) {
			JsonObject p = e.getAsJsonObject();
			String start = utc(parseUtc(str(p, "StartTime"))), end = utc(parseUtc(str(p, "EndTime")));
			String days = str(p, "RepeatDays");
			boolean onDay = days == null || days.trim().isEmpty() ? start.startsWith(today.substring(0, 10))
					: days.contains(String.valueOf(day));
			String from = start.substring(11, 16), to = end.substring(11, 16);
			// A period of a UTC+ user's morning may run over UTC midnight: 23:00-01:00.
			boolean inTime = from.compareTo(to) <= 0 ? clock.compareTo(from) >= 0 && clock.compareTo(to) <= 0
					: clock.compareTo(from) >= 0 || clock.compareTo(to) <= 0;
			if (onDay && inTime)
				return true;
		}
		return false;
	}

	private Object create(Call c) {
		JsonObject info = c.body.getAsJsonObject("group");
		String name = str(info, "GroupName");
		if (name == null || name.trim().isEmpty())
			throw BackendServer.refuse("The group name is empty");
		Group g = new Group(String.valueOf(++s.lastGroupId));
		g.info.addProperty("GroupName", name.trim());
		g.info.addProperty("Photo", s.savePhoto(str(info, "Photo")));
		g.info.addProperty("GroupNumber", String.valueOf(100000 + s.lastGroupId));
		g.info.addProperty("GroupType", num(info, "GroupType", 1));
		g.info.addProperty("AllowGetStatus", num(info, "AllowGetStatus", 1));
		g.info.addProperty("AllowGetLocation", num(info, "AllowGetLocation", 1));
		g.info.addProperty("Timestamp", System.currentTimeMillis());
		g.info.addProperty("IsQuited", false);
		g.info.addProperty("IMGroupId", g.id);
		g.roles.put(c.user.id, 2);
		s.groups.put(g.id, g);
		if (c.body.has("users") && c.body.get("users").isJsonArray())
			for (JsonElement e : c.body.getAsJsonArray("users")) {
				JsonObject u = e.getAsJsonObject();
				int id = num(u, "Id", 0);
				if (id == c.user.id)
					g.roles.put(id, num(u, "IsAdmin", 2));
				else if (s.users.containsKey(id))
					invite(g, id, num(u, "IsAdmin", 0));
			}
		if (!isAdmin(g, c.user))
			g.roles.put(c.user.id, 2);
		return g.id;
	}

	/** Invites the user with the role: pending until accepted, and told by a validation message of type 3. */
	private void invite(Group g, int id, int role) {
		if (pending(g).put(id, new int[]{role, 0}) == null)
			Friends.groupMessage(s, Friends.VALIDATION, id, 3, g, "invites you to join");
	}

	/** Everyone of the group and those invited or applying (the friends area's applications), each with role and IsAccepted. */
	private Map<Integer, int[]> people(Group g) {
		Map<Integer, int[]> all = new LinkedHashMap<>();
		for (Map.Entry<Integer, Integer> e : g.roles.entrySet())
			all.put(e.getKey(), new int[]{e.getValue(), 1});
		all.putAll(pending(g));
		for (int id : Friends.applicants(s, g))
			all.putIfAbsent(id, new int[]{0, 2});
		return all;
	}

	private Page lastPageTo(Group g, int userId) {
		for (int i = pages.size() - 1; i >= 0; i--)
			if (pages.get(i).groupId.equals(g.id) && pages.get(i).responses.containsKey(userId))
				return pages.get(i);
		return null;
	}

	private Object status(Call c) {
		Group g = adminOf(group(c.str("groupId")), c.user);
		List<Map<String, Object>> list = new ArrayList<>();
		int members = 0, on = 0;
		for (Map.Entry<Integer, int[]> e : people(g).entrySet()) {
			if (e.getValue()[0] == 1)
				continue;
			User u = s.users.get(e.getKey());
			boolean isOn = e.getValue()[1] == 1 && online(g, u.id);
			members++;
			on += isOn ? 1 : 0;
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("UserId", u.id);
			m.put("NickName", u.nickName);
			m.put("Photo", u.photo);
			m.put("Cellphone", u.cellphone);
			m.put("IsAdmin", e.getValue()[0]);
			m.put("IsAccepted", e.getValue()[1]);
			m.put("CurrentStatus", isOn ? 1 : 0);
			JsonObject set = online.get(g.id + "/" + u.id);
			m.put("LastUpdatedTimeOfStatus", set == null ? null : str(set, "UpdatedTime"));
			Page p = lastPageTo(g, u.id);
			long answered = p == null ? 0 : p.responses.get(u.id);
			m.put("ResponseType", answered > 0 ? 1 : 0);
			m.put("ResponsedTime", answered > 0 ? utc(answered) : null);
			m.put("ResponseMessage", p == null ? null : answered > 0 ? "Responded" : "Not responded");
			list.add(m);
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("GroupId", g.id);
		m.put("Status", list);
		m.put("Tips", on + " of " + members + " members online");
		return m;
	}

	/** Responses (messageType 1) to the group's pages since the admin last read the history. */
	private Object unread(Call c) {
		Group g = group(c.str("groupId"));
		if (c.num("messageType", 1) != 1 || !isAdmin(g, c.user))
			return 0;
		long read = historyRead.getOrDefault(g.id + "/" + c.user.id, 0L);
		int n = 0;
		for (Page p : pages)
			if (p.groupId.equals(g.id))
				for (long t : p.responses.values())
					n += t > read ? 1 : 0;
		return n;
	}

	private Page page(Group g, User admin, List<Integer> to) {
		Page p = new Page();
		p.id = String.valueOf(pages.size() + 1);
		p.groupId = g.id;
		p.adminId = admin.id;
		// Pages keep distinct times to the second: paging cursors compare them.
		p.time = lastPageTime = Math.max(System.currentTimeMillis() / 1000 * 1000, lastPageTime + 1000);
		for (int id : to)
			p.responses.put(id, 0L);
		pages.add(p);
		return p;
	}

	private Object pageAll(Call c) {
		Group g = adminOf(group(c.str("GroupId")), c.user);
		List<Integer> to = new ArrayList<>();
		for (int id : g.roles.keySet())
			if (id != c.user.id && isMember(g, id) && online(g, id))
				to.add(id);
		if (to.isEmpty())
			throw BackendServer.refuse("No member is online");
		page(g, c.user, to);
		c.message = "Paged " + to.size() + " online member(s)";
		return "";
	}

	private Object pageOne(Call c) {
		Group g = adminOf(group(c.str("GroupId")), c.user);
		int id = c.num("UserId", 0);
		if (!isMember(g, id) || id == c.user.id)
			throw BackendServer.refuse("Not a member of the group");
		if (!online(g, id))
			throw BackendServer.refuse("The member is offline");
		List<Integer> to = new ArrayList<>();
		to.add(id);
		page(g, c.user, to);
		c.message = "Paged " + s.users.get(id).nickName;
		return "";
	}

	/** Pages of the group (to me alone when mine), newest first, before startTime, at most pageCount. */
	private List<Page> pagesBefore(Group g, Call c, Integer to) {
		long before = parseUtc(c.str("startTime"));
		List<Page> list = new ArrayList<>();
		for (int i = pages.size() - 1; i >= 0 && list.size() < c.num("pageCount", 10); i--) {
			Page p = pages.get(i);
			if (p.groupId.equals(g.id) && (to == null || p.responses.containsKey(to)) && (before < 0 || p.time < before))
				list.add(p);
		}
		return list;
	}

	private Object records(Call c) {
		Group g = group(c.str("groupId"));
		List<Map<String, Object>> list = new ArrayList<>();
		long now = System.currentTimeMillis();
		for (Page p : pagesBefore(g, c, c.user.id)) {
			User admin = s.users.get(p.adminId);
			long answered = p.responses.get(c.user.id);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("RequestId", p.id);
			m.put("Title", admin.nickName);
			m.put("AdminNickname", admin.nickName);
			m.put("AdminUserPhoto", admin.photo);
			m.put("RequestTime", utc(p.time));
			m.put("IsResponsed", answered > 0 ? 1 : 0);
			m.put("ResponseTime", answered > 0 ? utc(answered) : null);
			m.put("NeedManualResponse", answered == 0 && now < p.time + PAGE_WAIT ? 1 : 0);
			m.put("ExpirationUTCTime", utc(p.time + PAGE_WAIT));
			m.put("Tip", "Respond before " + utc(p.time + PAGE_WAIT).substring(11, 16) + " UTC");
			list.add(m);
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Records", list);
		return m;
	}

	private Object respond(Call c) {
		for (Page p : pages)
			if (p.id.equals(c.str("RequestId")) && p.responses.containsKey(c.user.id)) {
				if (p.responses.get(c.user.id) > 0 || System.currentTimeMillis() >= p.time + PAGE_WAIT)
					throw BackendServer.refuse("This page can no longer be answered");
				p.responses.put(c.user.id, System.currentTimeMillis());
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("ResResult", 1);
				return m;
			}
		throw BackendServer.refuse("No such page");
	}

	private Object history(Call c) {
		Group g = adminOf(group(c.str("groupId")), c.user);
		List<Page> found = pagesBefore(g, c, null);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Page p : found) {
			List<Map<String, Object>> responses = new ArrayList<>();
			for (Map.Entry<Integer, Long> e : p.responses.entrySet()) {
				User u = s.users.get(e.getKey());
				Map<String, Object> r = new LinkedHashMap<>();
				r.put("MemberNickName", u.nickName);
				r.put("MemberPhoto", u.photo);
				r.put("IsResponsed", e.getValue() > 0 ? 1 : 0);
				r.put("ResponseTime", e.getValue() > 0 ? utc(e.getValue()) : null);
				responses.add(r);
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("RequestTime", utc(p.time));
			m.put("Tips", s.users.get(p.adminId).nickName + " paged " + p.responses.size() + " member(s)");
			m.put("Responses", responses);
			list.add(m);
		}
		historyRead.put(g.id + "/" + c.user.id, System.currentTimeMillis());
		Map<String, Object> m = new LinkedHashMap<>();
		int remain = 0;
		for (Page p : pages)
			if (p.groupId.equals(g.id) && !found.isEmpty() && p.time < found.get(found.size() - 1).time)
				remain = 1;
		m.put("HasRemain", remain);
		m.put("Requests", list);
		return m;
	}

	private Map<String, Object> userInfo(User u, int[] state) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Id", u.id);
		m.put("NickName", u.nickName);
		m.put("UserName", u.userName);
		m.put("Cellphone", u.cellphone);
		m.put("Photo", u.photo);
		m.put("IsAdmin", state[0]);
		m.put("IsAccepted", state[1]);
		return m;
	}

	private JsonObject groupResult(Group g) {
		JsonObject o = g.info.deepCopy();
		o.addProperty("Id", g.id);
		return o;
	}

	private Object details(Call c) {
		Group g = group(c.str("groupId"));
		List<Map<String, Object>> admins = new ArrayList<>(), users = new ArrayList<>(), both = new ArrayList<>();
		for (Map.Entry<Integer, Integer> e : g.roles.entrySet()) {
			int role = e.getValue();
			(role == 0 ? users : role == 1 ? admins : both).add(userInfo(s.users.get(e.getKey()), new int[]{role, 1}));
		}
		int[] mine = people(g).getOrDefault(c.user.id, new int[]{0, -1});
		Map<String, Object> my = new LinkedHashMap<>();
		my.put("isAccepted", mine[1]);
		my.put("isadmin", mine[0]);
		my.put("status", mine[1] == 1 && online(g, c.user.id) ? 1 : 0);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("group", groupResult(g));
		m.put("admins", admins);
		m.put("users", users);
		m.put("adminMembers", both);
		m.put("mystatus", my);
		return m;
	}

	/** The group with all its people (those invited or applying too) as Members. */
	private Object detail2(Call c) {
		Group g = group(c.str("GroupId"));
		JsonObject o = groupResult(g);
		List<Map<String, Object>> members = new ArrayList<>();
		Map<Integer, int[]> people = people(g);
		for (Map.Entry<Integer, int[]> e : people.entrySet())
			members.add(userInfo(s.users.get(e.getKey()), e.getValue()));
		o.add("Members", BackendServer.GSON.toJsonTree(members));
		// JoinState -1 none, or the caller's IsAccepted: 0 invited, 1 a member, 2 applied
		int[] mine = people.get(c.user.id);
		o.addProperty("JoinState", mine == null ? -1 : mine[1]);
		for (Map.Entry<Integer, Integer> e : g.roles.entrySet())
			if (e.getValue() != 0 && !o.has("SponsorName"))
				o.addProperty("SponsorName", s.users.get(e.getKey()).nickName);
		return o;
	}

	private Object settings(Call c) {
		Group g = group(c.str("groupId"));
		JsonObject set = online.get(g.id + "/" + c.user.id);
		if (set != null)
			return set;
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("IsMandatoryOnline", 1);
		m.put("IsSettingEnable", 0);
		m.put("Setting", new ArrayList<>());
		return m;
	}

	private Object updateSettings(Call c) {
		Group g = group(c.str("groupid"));
		if (!g.roles.containsKey(c.user.id))
			throw BackendServer.refuse("Not a member of the group");
		JsonObject set = new JsonObject();
		set.addProperty("IsMandatoryOnline", c.num("IsMandatoryOnline", 1));
		set.addProperty("IsSettingEnable", c.num("IsSettingEnable", 0));
		JsonArray periods = new JsonArray();
		if (c.body.has("Setting") && c.body.get("Setting").isJsonArray())
			for (JsonElement e : c.body.getAsJsonArray("Setting")) {
				JsonObject p = e.getAsJsonObject();
				if (parseUtc(str(p, "StartTime")) >= parseUtc(str(p, "EndTime")))
					throw BackendServer.refuse("A period must start before it ends");
				periods.add(p);
			}
		set.add("Setting", periods);
		set.addProperty("UpdatedTime", utc(System.currentTimeMillis()));
		online.put(g.id + "/" + c.user.id, set);
		return "";
	}

	private Object updateInfo(Call c) {
		Group g = adminOf(group(c.str("Id")), c.user);
		if (c.str("GroupName") != null)
			g.info.addProperty("GroupName", c.str("GroupName"));
		if (c.str("photo") != null)
			g.info.addProperty("Photo", s.savePhoto(c.str("photo")));
		g.info.addProperty("AllowGetStatus", c.num("AllowGetStatus", 1));
		JsonObject o = g.info.deepCopy();
		o.addProperty("Id", 0);
		return o;
	}

	/** The users of an EditGroup body ({group: {Id}, users: [{Id, IsAdmin}]}) with the group, checked for an admin. */
	private List<JsonObject> edits(Call c, Group[] g) {
		g[0] = adminOf(group(str(c.body.getAsJsonObject("group"), "Id")), c.user);
		List<JsonObject> list = new ArrayList<>();
		if (c.body.has("users") && c.body.get("users").isJsonArray())
			for (JsonElement e : c.body.getAsJsonArray("users"))
				if (s.users.containsKey(num(e.getAsJsonObject(), "Id", 0)))
					list.add(e.getAsJsonObject());
		return list;
	}

	private List<Map<String, Object>> states(Group g, List<JsonObject> users) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (JsonObject u : users) {
			int id = num(u, "Id", 0);
			int[] state = people(g).get(id);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("UserId", id);
			m.put("NickName", s.users.get(id).nickName);
			m.put("IsAdmin", state == null ? 0 : state[0]);
			m.put("IsAccepted", state == null ? -1 : state[1]);
			list.add(m);
		}
		return list;
	}

	/** Gives each listed user of the group the role sent (0 member, 1 admin, 2 both). */
	private Object setAdmin(Call c) {
		Group[] g = new Group[1];
		List<JsonObject> users = edits(c, g);
		for (JsonObject u : users) {
			int id = num(u, "Id", 0), role = num(u, "IsAdmin", 0);
			if (g[0].roles.containsKey(id))
				g[0].roles.put(id, role);
			else if (pending(g[0]).containsKey(id))
				pending(g[0]).get(id)[0] = role;
		}
		c.message = "Saved";
		return states(g[0], users);
	}

	/** Invites the listed users with the role sent; one already in the group gets that role. */
	private Object addMembers(Call c) {
		Group[] g = new Group[1];
		List<JsonObject> users = edits(c, g);
		for (JsonObject u : users) {
			int id = num(u, "Id", 0), role = num(u, "IsAdmin", 0);
			if (g[0].roles.containsKey(id))
				g[0].roles.put(id, role);
			else
				invite(g[0], id, role);
		}
		c.message = "Invited";
		return states(g[0], users);
	}

	private Object deleteMembers(Call c) {
		Group[] g = new Group[1];
		List<JsonObject> users = edits(c, g);
		for (JsonObject u : users) {
			int id = num(u, "Id", 0);
			if (id == c.user.id)
				throw BackendServer.refuse("Quit the group instead");
			g[0].roles.remove(id);
			pending(g[0]).remove(id);
			Friends.withdrawn(s, g[0], id);
		}
		c.message = "Removed";
		return states(g[0], users);
	}

	private Object quit(Call c) {
		Group g = group(c.str("groupId"));
		if (g.roles.remove(c.user.id) == null)
			throw BackendServer.refuse("Not a member of the group");
		g.quitted.add(c.user.id);
		return "";
	}

	private Object accept(Call c) {
		Group g = group(c.str("groupid"));
		int[] state = pending(g).get(c.user.id);
		if (state == null || state[1] != 0)
			throw BackendServer.refuse("No invitation to this group");
		pending(g).remove(c.user.id);
		Friends.about(s, Friends.VALIDATION, 3, c.user.id, g.id).forEach(Friends::handled);
		g.roles.put(c.user.id, state[0]);
		// No data: the app reads it as a String in one place and as an object in another.
		return null;
	}

	/** The invitations of the other groups' areas, then the caller's open ones to call groups. */
	private Object invitations(Call c, BackendServer.Endpoint others) {
		List<Object> list = new ArrayList<>((List<?>) others.answer(c));
		for (Map.Entry<String, Map<Integer, int[]>> e : pending.entrySet()) {
			int[] state = e.getValue().get(c.user.id);
			if (state != null && state[1] == 0 && s.groups.containsKey(e.getKey())) {
				JsonObject row = groupResult(s.groups.get(e.getKey()));
				row.addProperty("GroupId", e.getKey());
				row.addProperty("IsAccepted", false);
				list.add(row);
			}
		}
		return list;
	}

	private Object apply(Call c) {
		Group g = group(c.str("groupId"));
		if (people(g).containsKey(c.user.id))
			throw BackendServer.refuse("Already in or invited to the group");
		// Each admin is asked (a validation message of type 0), as for any group.
		return Friends.applyToGroup(s, c);
	}
}
