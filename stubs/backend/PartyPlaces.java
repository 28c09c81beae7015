/*
 * Part of the backend replacement (see BackendServer), which stands in for the app's backend that
 * can't be had here: the endpoints of party album, places, arrival and navigation.
 */
package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Group;
import backend.BackendServer.Party;
import backend.BackendServer.User;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

final class PartyPlaces {

	/** A fix within this many metres of the party's place is an arrival. */
	static final double ARRIVAL_METRES = 200;

	static void install(BackendServer s) {
		s.on("api/Activity/GetActivityAlbum", BackendServer.USER, c -> album(s, c));
		s.on("api/Activity/UploadActivityPhoto", BackendServer.USER, c -> upload(s, c));
		s.on("api/Activity/DeleteActivityPhoto", BackendServer.USER, c -> delete(s, c));
		s.on("api/Activity/GetAllParticipantStatus", BackendServer.USER, c -> status(s, c));
		s.on("api/Activity/UpdateMyLocation", BackendServer.USER, c -> updateLocation(s, c));
		s.on("api/Activity/RequestAllNotArrivedUpdate", BackendServer.USER, c -> requestUpdates(s, c));
	}

	static Party party(BackendServer s, Call c) {
		int id = c.num("ActivityId", c.num("activityId", -1));
		for (Party p : s.parties)
			if (p.info.has("ActivityId") && p.info.get("ActivityId").getAsInt() == id)
				return p;
		throw BackendServer.refuse("No such party");
	}

	static boolean isContact(Party p, int userId) {
		if (p.info.has("Contacts") && p.info.get("Contacts").isJsonArray())
			for (JsonElement e : p.info.getAsJsonArray("Contacts"))
				if (e.getAsJsonObject().get("Id").getAsInt() == userId)
					return true;
		return false;
	}

	static boolean arrived(Party p, int userId) {
		JsonObject w = p.whereabouts.get(userId);
		return w != null && w.has("IsArrived") && w.get("IsArrived").getAsBoolean();
	}

	private static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	private static JsonObject person(User u, Party p) {
		JsonObject m = new JsonObject();
		m.addProperty("Id", u.id);
		m.addProperty("NickName", u.nickName);
		m.addProperty("Photo", u.photo);
		m.addProperty("IsContact", isContact(p, u.id));
		return m;
	}

	/** The album, newest first; a photo may be deleted by its uploader and by the party's contacts. */
	private static Object album(BackendServer s, Call c) {
		Party p = party(s, c);
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject photo : p.album) {
			JsonObject row = photo.deepCopy();
			row.addProperty("HasDeletePermission", photo.get("UploaderId").getAsInt() == c.user.id || isContact(p, c.user.id));
			list.add(0, row);
		}
		return list;
	}

	private static Object upload(BackendServer s, Call c) {
		Party p = party(s, c);
		if (!p.members.contains(c.user.id))
			throw BackendServer.refuse("Only participants add photos");
		if (p.album.size() >= p.albumCapacity)
			throw BackendServer.refuse("The album is full");
		String path = s.savePhoto(c.str("Photo"));
		if (path == null)
			throw BackendServer.refuse("No photo");
		JsonObject photo = new JsonObject();
		photo.addProperty("PhotoId", s.photos.size());
		photo.addProperty("Url", path);
		photo.addProperty("Url_HD", path);
		photo.addProperty("Url_Thumbnail", path);
		photo.addProperty("UploaderTip", c.user.nickName);
		photo.addProperty("UploadTime", now());
		photo.addProperty("UploaderId", c.user.id);
		p.album.add(photo);
		return photo;
	}

	private static Object delete(BackendServer s, Call c) {
		Party p = party(s, c);
		Set<Integer> ids = new LinkedHashSet<>();
		if (c.body.has("PhotoIds"))
			for (JsonElement e : c.body.getAsJsonArray("PhotoIds"))
				ids.add(e.getAsInt());
		int before = p.album.size();
		p.album.removeIf(photo -> ids.contains(photo.get("PhotoId").getAsInt())
				&& (photo.get("UploaderId").getAsInt() == c.user.id || isContact(p, c.user.id)));
		if (p.album.size() == before)
			throw BackendServer.refuse("No photo of these may be deleted");
		return true;
	}

	/** Participants and the party group's other members, with their last location and arrival. */
	private static Object status(BackendServer s, Call c) {
		Party p = party(s, c);
		Set<Integer> everyone = new LinkedHashSet<>(p.members);
		Group g = p.info.has("GroupId") ? s.groups.get(p.info.get("GroupId").getAsString()) : null;
		if (g != null)
			everyone.addAll(g.roles.keySet());
		List<JsonObject> participants = new ArrayList<>(), others = new ArrayList<>();
		for (int id : everyone) {
			User u = s.users.get(id);
			JsonObject m = p.whereabouts.containsKey(id) ? p.whereabouts.get(id).deepCopy() : new JsonObject();
			m.remove("ETA");
			for (String key : person(u, p).keySet())
				m.add(key, person(u, p).get(key));
			m.addProperty("PhoneNo", u.cellphone);
			m.addProperty("IsParticipated", p.members.contains(id));
			(p.members.contains(id) ? participants : others).add(m);
		}
		JsonObject data = new JsonObject();
		data.add("Participants", BackendServer.GSON.toJsonTree(participants));
		data.add("NonParticipants", BackendServer.GSON.toJsonTree(others));
		return data;
	}

	/** The great-circle distance in metres between two points (degrees). */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/**
	 * Keeps a participant's fix; its distance to the party's place decides arrival. A party without a
	 * place (at 0,0) has no arrival, and its tip keeps the distance the app reports.
	 */
	private static Object updateLocation(BackendServer s, Call c) {
		Party p = party(s, c);
		if (!p.members.contains(c.user.id))
			throw BackendServer.refuse("Only participants share their location");
		JsonObject w = new JsonObject();
		for (String key : new String[] {"Latitude", "Longitude", "Altitude"})
			w.addProperty(key, Double.parseDouble(c.str(key)));
		double lat = p.info.has("Latitude") ? p.info.get("Latitude").getAsDouble() : 0, lng = p.info.has("Longitude") ? p.info.get("Longitude").getAsDouble() : 0;
		boolean placed = lat != 0 || lng != 0;
		double distance = placed ? metres(w.get("Latitude").getAsDouble(), w.get("Longitude").getAsDouble(), lat, lng) : Double.parseDouble(c.str("Distance"));
		w.addProperty("IsArrived", placed && distance <= ARRIVAL_METRES);
		String tip = distance < 1000 ? (int) distance + "m" : String.format(Locale.US, "%.1fkm", distance / 1000);
		if (c.body.has("ETA")) {
			w.addProperty("ETA", c.num("ETA", 0));
			tip += "," + c.num("ETA", 0) + "min";
		}
		w.addProperty("LocationTip", tip);
		w.addProperty("LastUpdateTime", now());
		p.whereabouts.put(c.user.id, w);
		return null;
	}

	/** Asks every other participant not yet arrived for a fix (UpdateRequested until they send one). */
	private static Object requestUpdates(BackendServer s, Call c) {
		Party p = party(s, c);
		if (!p.members.contains(c.user.id))
			throw BackendServer.refuse("Only participants ask for locations");
		int asked = 0;
		for (int id : p.members)
			if (id != c.user.id && !arrived(p, id)) {
				p.whereabouts.computeIfAbsent(id, k -> new JsonObject()).addProperty("UpdateRequested", true);
				asked++;
			}
		if (asked == 0)
			throw BackendServer.refuse("Everyone has arrived");
		return null;
	}
}
