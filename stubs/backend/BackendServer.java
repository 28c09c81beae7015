/*
 * Stands in for the app's backend, which can't be had here: a small working replacement on the
 * JDK's HTTP server, bound to 127.0.0.1, state in memory. The app reaches it when the system
 * property app.server is set to baseUrl(). Every answer is the envelope {code, message, data}:
 * code "1" success, "2" a message to show, "3" the session is invalid.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	/** Who may call an endpoint: anyone, a holder of a known token, or a logged-in user. */
	static final int OPEN = 0, TOKEN = 1, USER = 2;
	/** The keys of Message/GetAllUnreadMessageCount; a Note's kind is one of them. */
	static final String[] UNREAD_KINDS = {"ValidationMsgCnt", "NotificationCnt", "GroupInvitationCnt",
			"GroupApplicationCnt", "FriendApplicationCnt", "GroupMessageTotal", "SettingsMessageCnt"};
	/** The kind of a card exchange request in notes. */
	static final String CARD_EXCHANGE = "CardExchange";

	interface Endpoint {
		Object answer(Call c);
	}

	/** One request: its JSON body, its Token header and the user that token belongs to. */
	public static class Call {
		public final JsonObject body;
		public final String token;
		public User user;
		/** The body as sent, for the calls whose body is a JSON array. */
		public JsonElement raw;
		/** The message a successful answer carries (the app shows some of them). */
		public String message = "";

		Call(JsonObject body, String token) {
			this.body = body;
			this.token = token;
		}

		public String str(String key) {
			JsonElement e = body.get(key);
			return e == null || e.isJsonNull() ? null : e.getAsString();
		}

		public int num(String key, int def) {
			String s = str(key);
			try {
				return s == null || s.trim().isEmpty() ? def : Integer.parseInt(s.trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** Thrown by an endpoint to answer with code "2" (or "3") and a message. */
	public static class Refusal extends RuntimeException {
		final String code;

		Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static class User {
		public final int id;
		public String userName, nickName, cellphone, password, photo, imToken;
		/** Friend rows (with SyncOption 0 add, 1 update, 2 delete) keyed by the snapshot they were made at. */
		public final TreeMap<Long, JsonObject> friendLog = new TreeMap<>();

		public User(int id) {
			this.id = id;
		}
	}

	public static class Group {
		public final String id;
		/** The group's fields as MyGroupsResult reads them (GroupName, Photo, GroupNumber, ...). */
		public final JsonObject info = new JsonObject();
		/** Member user id → role. */
		public final Map<Integer, Integer> roles = new LinkedHashMap<>();
		/** Those who quit it and still list it, quitted, until they clear it (Group/ClearGroup). */
		public final Set<Integer> quitted = new HashSet<>();

		public Group(String id) {
			this.id = id;
		}
	}

	/** An unfinished or finished party: its PartyInfo fields and its members. */
	public static class Party {
		public final JsonObject info = new JsonObject();
		public final Set<Integer> members = new HashSet<>();
		/** Those who left it and those who share their distance. */
		public final Set<Integer> quitted = new HashSet<>(), sharing = new HashSet<>();
		public boolean finished;
		/** The album (PartyPhoto fields and UploaderId), its capacity, and each member's last location (PartyMember fields and ETA). */
		public final List<JsonObject> album = new ArrayList<>();
		public int albumCapacity = 100;
		public final Map<Integer, JsonObject> whereabouts = new HashMap<>();
	}

	/** Something waiting for a user: an unread message of one of UNREAD_KINDS, or a card exchange request. */
	public static class Note {
		public int toUserId;
		public String kind;
		public boolean done;
		public final JsonObject body = new JsonObject();
	}

	private final HttpServer server;
	final Map<String, Endpoint> endpoints = new HashMap<>();
	private final Map<String, Integer> access = new HashMap<>();
	public final Map<Integer, User> users = new LinkedHashMap<>();
	/** Token → user id; 0 for an anonymous token. */
	public final Map<String, Integer> tokens = new HashMap<>();
	public final Map<String, Group> groups = new LinkedHashMap<>();
	/** The last group id given: group ids are numbers (the app reads them as longs), sent as strings; a group number is 100000 more. */
	int lastGroupId;
	/** Read by tests while requests run: copy-on-write, so a reader never meets a change mid-way. */
	public final List<Party> parties = new CopyOnWriteArrayList<>();
	public final List<Note> notes = new CopyOnWriteArrayList<>();
	public final Map<Integer, byte[]> photos = new HashMap<>();
	/** The newest app version; an older AppVersion is told to update. */
	public volatile String latestVersion = "1.0";
	/** The oldest app version still served; an older AppVersion must update. */
	public volatile String minimumVersion = "0";
	private long snapshot;

	private BackendServer(int port) throws IOException {
		// The app repeats the whole body in a "data" header, a registration photo included.
		if (System.getProperty("sun.net.httpserver.maxReqHeaderSize") == null)
			System.setProperty("sun.net.httpserver.maxReqHeaderSize", String.valueOf(1 << 24));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/v1_1_0/", this::handle);
		on("api/ChatWeb/GetToken", OPEN, c -> newToken(0));
		on("api/ChatWeb/CheckCellphone", TOKEN, this::checkCellphone);
		on("api/ChatWeb/Register", TOKEN, this::register);
		on("api/ChatWeb/Login", TOKEN, this::login);
		on("api/ChatWeb/Logout", TOKEN, c -> { tokens.remove(c.token); return null; });
		on("api/User/ChangePassword", TOKEN, this::changePassword);
		on("api/Config/GetServersUrl", TOKEN, this::serversUrl);
		on("api/CreateGroup/GetMyGroups", USER, this::myGroups);
		on("api/DataSync/GetSyncData", USER, this::syncData);
		on("api/Version/DetectVersion", TOKEN, this::detectVersion);
		on("api/Message/GetAllUnreadMessageCount", USER, this::unreadCounts);
		on("api/BusinessCard/GetCardExchangeRequestCount", USER, c -> count(c.user, CARD_EXCHANGE));
		Friends.install(this);
		PartyGroups.install(this);
		CallGroups.install(this);
		Parties.install(this);
		PartyPlaces.install(this);
		Cards.install(this);
		Me.install(this);
	}

	public static BackendServer start(int port) throws IOException {
		BackendServer s = new BackendServer(port);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/v1_1_0/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
	}

	void on(String path, int level, Endpoint e) {
		endpoints.put(path, e);
		access.put(path, level);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/v1_1_0/".length());
		Endpoint e = endpoints.get(path);
		if (e == null) {
			byte[] photo = path.matches("photos/\\d+\\.jpg") ? photos.get(Integer.valueOf(path.replaceAll("\\D", ""))) : null;
			reply(ex, photo == null ? 404 : 200, "image/jpeg", photo == null ? new byte[0] : photo);
			return;
		}
		JsonObject answer = new JsonObject();
		try {
			String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			JsonElement body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
			Call c = new Call(body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(),
					ex.getRequestHeaders().getFirst("Token"));
			c.raw = body;
			Integer userId = c.token == null ? null : tokens.get(c.token);
			c.user = userId == null ? null : users.get(userId);
			int level = access.get(path);
			if (level > OPEN && userId == null || level == USER && c.user == null)
				throw new Refusal("3", "Please log in again");
			JsonElement data = GSON.toJsonTree(e.answer(c));
			answer.addProperty("code", "1");
			answer.addProperty("message", c.message);
			answer.add("data", data);
		} catch (Refusal r) {
			answer.addProperty("code", r.code);
			answer.addProperty("message", r.getMessage());
			answer.add("data", null);
		} catch (RuntimeException r) {
			// A body that is no JSON is the caller's fault; anything else is a fault in here.
			if (!(r instanceof JsonParseException))
				r.printStackTrace();
			reply(ex, r instanceof JsonParseException ? 400 : 500, "text/plain", String.valueOf(r).getBytes(StandardCharsets.UTF_8));
			return;
		}
		reply(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	static Refusal refuse(String message) {
		return new Refusal("2", message);
	}

	private String newToken(int userId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, userId);
		return token;
	}

	/** Finds a user by user name or cellphone. */
	public User find(String name) {
		for (User u : users.values())
			if (name != null && (name.equals(u.userName) || name.equals(u.cellphone)))
				return u;
		return null;
	}

	/** Keeps a base64 JPEG and gives its path, which the app puts after its server; null for a blank or broken one. */
	String savePhoto(String base64) {
		if (base64 == null || base64.isEmpty())
			return null;
		try {
			photos.put(photos.size() + 1, Base64.getMimeDecoder().decode(base64));
			return "photos/" + photos.size() + ".jpg";
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private Object checkCellphone(Call c) {
		User u = find(c.str("cellphone"));
		if (u == null || !u.cellphone.equals(c.str("cellphone")))
			return null;
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Id", u.id);
		m.put("UserName", u.userName);
		return m;
	}

	private Object register(Call c) {
		String name = c.str("username"), phone = c.str("cellphone"), pwd = c.str("password");
		if (name == null || name.isEmpty() || phone == null || phone.isEmpty() || pwd == null || pwd.isEmpty())
			throw refuse("User name, cellphone and password are required");
		if (find(name) != null || find(phone) != null)
			throw refuse(find(name) != null ? "This user name is taken" : "This cellphone is already registered");
		User u = new User(users.size() + 1);
		u.userName = name;
		u.cellphone = phone;
		u.nickName = c.str("nickname");
		u.password = pwd;
		u.photo = savePhoto(c.str("photo"));
		u.imToken = UUID.randomUUID().toString();
		users.put(u.id, u);
		return login(c);
	}

	/** The token the call carries becomes the user's session (the app keeps the token of GetToken). */
	private Object login(Call c) {
		User u = find(c.str("username"));
		if (u == null || !u.password.equalsIgnoreCase(String.valueOf(c.str("password"))))
			throw refuse("Wrong user name or password");
		tokens.put(c.token, u.id);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Id", u.id);
		m.put("Cellphone", u.cellphone);
		m.put("NickName", u.nickName);
		m.put("Photo", u.photo);
		m.put("UserName", u.userName);
		m.put("IMToken", u.imToken);
		return m;
	}

	private Object changePassword(Call c) {
		String old = c.str("OldPassword"), pwd = c.str("NewPassword");
		User u = c.user;
		if (old != null && !old.isEmpty()) {
			if (u == null)
				throw new Refusal("3", "Please log in again");
			if (!u.password.equalsIgnoreCase(old))
				throw refuse("The old password is wrong");
		} else if ((u = users.get(c.num("ResetPasswordUserId", -1))) == null)
			throw refuse("No such user");
		if (pwd == null || pwd.isEmpty())
			throw refuse("The new password is empty");
		u.password = pwd;
		return "";
	}

	private Object serversUrl(Call c) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("sharingModuleUrl", baseUrl() + "share/");
		m.put("groupSharingUrlFormat", baseUrl() + "share/group?id=%s&key=%s");
		m.put("activitySharingUrlFormat", baseUrl() + "share/activity?id=%s&key=%s");
		m.put("activityStoryUrlFormat", baseUrl() + "share/story?id=%s");
		m.put("userSharingUrlFormat", baseUrl() + "share/user?id=%s&key=%s");
		return m;
	}

	private Object myGroups(Call c) {
		List<JsonObject> list = new ArrayList<>();
		for (Group g : groups.values()) {
			boolean member = g.roles.containsKey(c.user.id);
			if (!member && !g.quitted.contains(c.user.id))
				continue;
			int role = g.roles.getOrDefault(c.user.id, 0);
			JsonObject row = g.info.deepCopy();
			row.addProperty("Id", g.id);
			row.addProperty("Role", role);
			// an admin (any role but 0) sees the open applications to join the group
			row.addProperty("RequestCount", role == 0 ? 0 : Friends.applicants(this, g).size());
			if (!member)
				row.addProperty("IsQuited", true);
			list.add(row);
		}
		return list;
	}

	/** Records a change of one of owner's friends for GetSyncData (row: the Friend fields). */
	public synchronized void friendChanged(User owner, JsonObject row, int syncOption) {
		JsonObject r = row.deepCopy();
		r.addProperty("SyncOption", syncOption);
		owner.friendLog.put(++snapshot, r);
	}

	private Object syncData(Call c) {
		long since;
		try {
			since = Long.parseLong(c.str("Snapshot"));
		} catch (NumberFormatException e) {
			since = 0;
		}
		Map<String, Object> delta = new LinkedHashMap<>();
		delta.put("Friend", new ArrayList<>(c.user.friendLog.tailMap(since, false).values()));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Snapshot", String.valueOf(snapshot));
		m.put("DeltaData", delta);
		return m;
	}

	/** Compares dotted versions part by part as numbers. */
	static int compareVersions(String a, String b) {
		String[] x = String.valueOf(a).split("\\."), y = String.valueOf(b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	private Object detectVersion(Call c) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("NewestVersion", latestVersion);
		String v = c.str("AppVersion");
		String[] x = String.valueOf(v).split("\\."), y = latestVersion.split("\\.");
		// 0: newest; 1: a newer fix of the same major.minor (just a mark); 2: a newer release the
		// user may decline; 3: older than minimumVersion, an update the user must take.
		m.put("UpdateRecommendation", compareVersions(v, minimumVersion) < 0 ? 3 : compareVersions(v, latestVersion) >= 0 ? 0
				: part(x, 0) == part(y, 0) && part(x, 1) == part(y, 1) ? 1 : 2);
		m.put("DownloadUrl", baseUrl() + "download/" + latestVersion);
		m.put("ReleaseNoteUrl", baseUrl() + "download/" + latestVersion + "/notes");
		return m;
	}

	private int count(User u, String kind) {
		int n = 0;
		for (Note note : notes)
			if (note.toUserId == u.id && kind.equals(note.kind) && !note.done)
				n++;
		return n;
	}

	private Object unreadCounts(Call c) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String kind : UNREAD_KINDS)
			m.put(kind, count(c.user, kind));
		return m;
	}
}
