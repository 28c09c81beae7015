/*
 * Part of the backend replacement (see BackendServer), which stands in for the app's backend that
 * can't be had here: the endpoints of business cards and their exchange.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Keeps each user's cards (CardType 0 picture, 1 form), the card holder of each user (copies of the
 * cards received) and the exchange requests, which are notes of kind CARD_EXCHANGE (done once
 * accepted, so GetCardExchangeRequestCount counts the open ones).
 */
final class Cards {

	/** The remark of a request by its SourceType (0 group, 1 contacts, 2 party, 3 card holder). */
	private static final String[] SOURCES = {"Met in a group", "From contacts", "Met at a party", "From the card holder"};

	/** A card in a user's holder: a copy of it, who gave it, when and how. */
	private static final class Held {
		final int holder, from;
		final JsonObject card;

		Held(int holder, int from, JsonObject card) {
			this.holder = holder;
			this.from = from;
			this.card = card;
		}
	}

	private final BackendServer s;
	/** CardId → card, in the order they were made; and CardId → owner. */
	private final Map<Integer, JsonObject> cards = new LinkedHashMap<>();
	private final Map<Integer, Integer> owners = new HashMap<>();
	/** Every holder's cards, oldest first. */
	private final List<Held> held = new ArrayList<>();
	private int lastCardId, lastRequestId;

	private Cards(BackendServer s) {
		this.s = s;
	}

	static void install(BackendServer s) {
		Cards c = new Cards(s);
		s.on("api/BusinessCard/GetMyCards", BackendServer.USER, x -> c.mine(x.user.id));
		s.on("api/BusinessCard/GetMyCardTagList", BackendServer.USER, c::tags);
		s.on("api/BusinessCard/CreateCard", BackendServer.USER, c::create);
		s.on("api/BusinessCard/UpdateMyCard", BackendServer.USER, c::update);
		s.on("api/BusinessCard/DeleteFromMyCards", BackendServer.USER, c::delete);
		s.on("api/BusinessCard/GetMyCardHolder", BackendServer.USER, c::holder);
		s.on("api/BusinessCard/GetCardsFromCardHolderByUser", BackendServer.USER, c::heldFrom);
		s.on("api/BusinessCard/DeleteCardsFromCardHolderByUser", BackendServer.USER, c::dropUser);
		s.on("api/BusinessCard/DeleteFromMyCardHolderById", BackendServer.USER, c::dropCards);
		s.on("api/BusinessCard/GetLastExchangedCard", BackendServer.USER, c::last);
		s.on("api/BusinessCard/RequestToExchangeCard", BackendServer.USER, c::request);
		s.on("api/BusinessCard/AcceptCardExchangeRequest", BackendServer.USER, c::accept);
		s.on("api/BusinessCard/GetCardExchangeRequest", BackendServer.USER, c::requests);
		s.on("api/BusinessCard/GetCardOfExchangeRequest", BackendServer.USER, c::requestCard);
		// Message type 5 is a card exchange request; other types go to whoever registered the path before.
		BackendServer.Endpoint other = s.endpoints.get("api/Message/ProcessMessage");
		s.on("api/Message/ProcessMessage", BackendServer.USER, x -> x.num("MsgType", -1) == 5 || other == null ? c.dropRequest(x) : other.answer(x));
	}

	private static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	private List<JsonObject> mine(int userId) {
		List<JsonObject> list = new ArrayList<>();
		for (Map.Entry<Integer, JsonObject> e : cards.entrySet())
			if (owners.get(e.getKey()) == userId)
				list.add(e.getValue());
		return list;
	}

	private Object tags(BackendServer.Call x) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (JsonObject card : mine(x.user.id)) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("CardId", card.get("CardId").getAsInt());
			m.put("CardTag", card.get("CardTag").getAsString());
			list.add(m);
		}
		return list;
	}

	/** The caller's card of that id. */
	private JsonObject own(BackendServer.Call x, int cardId) {
		Integer owner = owners.get(cardId);
		if (owner == null || owner != x.user.id)
			throw BackendServer.refuse("No such card");
		return cards.get(cardId);
	}

	/** The trimmed CardTag of the call, which none of the caller's other cards may have. */
	private String tag(BackendServer.Call x, int cardId) {
		String tag = x.str("CardTag") == null ? "" : x.str("CardTag").trim();
		if (tag.isEmpty())
			throw BackendServer.refuse("The card tag is empty");
		for (JsonObject card : mine(x.user.id))
			if (card.get("CardId").getAsInt() != cardId && tag.equals(card.get("CardTag").getAsString()))
				throw BackendServer.refuse("This tag already exists");
		return tag;
	}

	private JsonObject form(BackendServer.Call x) {
		JsonElement form = x.body.get("FormativeCard");
		if (form == null || !form.isJsonObject())
			throw BackendServer.refuse("The card is empty");
		return form.getAsJsonObject().deepCopy();
	}

	/** A form card, or a picture card whose PictureCard.Picture is a base64 JPEG. */
	private Object create(BackendServer.Call x) {
		JsonObject card = new JsonObject();
		card.addProperty("CardId", lastCardId + 1);
		card.addProperty("CardTag", tag(x, 0));
		int type = x.num("CardType", 1) == 0 ? 0 : 1;
		card.addProperty("CardType", type);
		if (type == 0) {
			JsonElement p = x.body.get("PictureCard");
			JsonElement base64 = p != null && p.isJsonObject() ? p.getAsJsonObject().get("Picture") : null;
			String url = base64 == null || base64.isJsonNull() ? null : s.savePhoto(base64.getAsString());
			if (url == null)
				throw BackendServer.refuse("The picture is missing");
			JsonObject picture = new JsonObject();
			picture.addProperty("Picture", url);
			card.add("PictureCard", picture);
		} else
			card.add("FormativeCard", form(x));
		cards.put(++lastCardId, card);
		owners.put(lastCardId, x.user.id);
		return null;
	}

	/** A new tag, and for a form card its new fields; a picture stays as it was made. */
	private Object update(BackendServer.Call x) {
		int id = x.num("CardId", -1);
		JsonObject card = own(x, id);
		card.addProperty("CardTag", tag(x, id));
		if (card.get("CardType").getAsInt() == 1)
			card.add("FormativeCard", form(x));
		return null;
	}

	/** The ids of a body like [3,"4"]. */
	private static Set<Integer> ids(BackendServer.Call x) {
		Set<Integer> ids = new HashSet<>();
		if (x.raw != null && x.raw.isJsonArray())
			for (JsonElement e : x.raw.getAsJsonArray())
				ids.add(e.getAsInt());
		return ids;
	}

	private Object delete(BackendServer.Call x) {
		for (int id : ids(x)) {
			own(x, id);
			cards.remove(id);
			owners.remove(id);
		}
		return null;
	}

	/** Everyone whose card the caller holds, with the company and position of the newest form card. */
	private Object holder(BackendServer.Call x) {
		Map<Integer, Map<String, Object>> rows = new LinkedHashMap<>();
		for (Held h : held) {
			BackendServer.User u = s.users.get(h.from);
			if (h.holder != x.user.id || u == null)
				continue;
			Map<String, Object> row = rows.computeIfAbsent(h.from, k -> new LinkedHashMap<>());
			row.put("UserId", u.id);
			row.put("UserNick", u.nickName);
			row.put("UserPhoto", u.photo);
			if (h.card.get("CardType").getAsInt() == 1) {
				JsonObject form = h.card.getAsJsonObject("FormativeCard");
				row.put("Company", form.has("Company") ? form.get("Company").getAsString() : null);
				row.put("Position", form.has("Position") ? form.get("Position").getAsString() : null);
			}
		}
		return new ArrayList<>(rows.values());
	}

	/** The cards the caller holds from UserId, newest first, with ExchangeTime and Remark. */
	private Object heldFrom(BackendServer.Call x) {
		List<JsonObject> list = new ArrayList<>();
		for (Held h : held)
			if (h.holder == x.user.id && h.from == x.num("UserId", -1))
				list.add(0, h.card);
		return list;
	}

	private Object dropUser(BackendServer.Call x) {
		held.removeIf(h -> h.holder == x.user.id && h.from == x.num("UserId", -1));
		return null;
	}

	private Object dropCards(BackendServer.Call x) {
		Set<Integer> ids = ids(x);
		held.removeIf(h -> h.holder == x.user.id && ids.contains(h.card.get("CardId").getAsInt()));
		return null;
	}

	/** The card of the caller's that UserId received last, if any. */
	private Object last(BackendServer.Call x) {
		JsonObject last = null;
		for (Held h : held)
			if (h.holder == x.num("UserId", -1) && h.from == x.user.id)
				last = h.card;
		return last;
	}

	/** Puts a copy of the card in holder's holder (a card held before moves to now). */
	private void keep(int holder, int from, JsonObject card, String remark) {
		JsonObject copy = card.deepCopy();
		copy.addProperty("ExchangeTime", now());
		copy.addProperty("Remark", remark);
		held.removeIf(h -> h.holder == holder && h.card.get("CardId").equals(copy.get("CardId")));
		held.add(new Held(holder, from, copy));
	}

	/** Sends a copy of one of the caller's cards to each of UserIds; an open request to the same user is replaced. */
	private Object request(BackendServer.Call x) {
		JsonObject card = own(x, x.num("CardId", -1));
		int source = x.num("SourceType", -1);
		JsonElement to = x.body.get("UserIds");
		if (to == null || !to.isJsonArray() || to.getAsJsonArray().size() == 0)
			throw BackendServer.refuse("No one to send the card to");
		for (JsonElement e : to.getAsJsonArray()) {
			BackendServer.User u = s.users.get(e.getAsInt());
			if (u == null || u.id == x.user.id)
				throw BackendServer.refuse("No such user");
			s.notes.removeIf(n -> n.toUserId == u.id && BackendServer.CARD_EXCHANGE.equals(n.kind) && !n.done
					&& n.body.get("UserId").getAsInt() == x.user.id);
			BackendServer.Note note = new BackendServer.Note();
			note.toUserId = u.id;
			note.kind = BackendServer.CARD_EXCHANGE;
			note.body.addProperty("RequestId", ++lastRequestId);
			note.body.addProperty("UserId", x.user.id);
			note.body.addProperty("SourceType", source);
			note.body.addProperty("SourceId", x.str("SourceId"));
			note.body.addProperty("IsAccepted", false);
			JsonObject copy = card.deepCopy();
			copy.addProperty("ExchangeTime", now());
			copy.addProperty("Remark", source >= 0 && source < SOURCES.length ? SOURCES[source] : null);
			note.body.add("Card", copy);
			s.notes.add(note);
		}
		return null;
	}

	/** The caller's request of that RequestId. */
	private BackendServer.Note note(BackendServer.Call x, String key) {
		for (BackendServer.Note n : s.notes)
			if (n.toUserId == x.user.id && BackendServer.CARD_EXCHANGE.equals(n.kind)
					&& n.body.get("RequestId").getAsInt() == x.num(key, -1))
				return n;
		throw BackendServer.refuse("No such request");
	}

	/** Each of the two now holds the other's card; friends get each other's friend row marked CardExchanged. */
	private Object accept(BackendServer.Call x) {
		BackendServer.Note n = note(x, "RequestId");
		if (n.done)
			throw BackendServer.refuse("This request is accepted already");
		JsonObject mine = own(x, x.num("CardId", -1)), theirs = n.body.getAsJsonObject("Card");
		String remark = theirs.has("Remark") && !theirs.get("Remark").isJsonNull() ? theirs.get("Remark").getAsString() : null;
		int from = n.body.get("UserId").getAsInt();
		keep(x.user.id, from, theirs, remark);
		keep(from, x.user.id, mine, remark);
		Friends.friendUpdated(s, x.user, from, row -> row.addProperty("CardExchanged", true));
		Friends.friendUpdated(s, s.users.get(from), x.user.id, row -> row.addProperty("CardExchanged", true));
		n.done = true;
		n.body.addProperty("IsAccepted", true);
		return null;
	}

	/** The caller's requests, newest first, PageCount a page. */
	private Object requests(BackendServer.Call x) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (BackendServer.Note n : s.notes) {
			BackendServer.User u = s.users.get(n.body.has("UserId") ? n.body.get("UserId").getAsInt() : -1);
			if (n.toUserId != x.user.id || !BackendServer.CARD_EXCHANGE.equals(n.kind) || u == null)
				continue;
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("UserId", u.id);
			row.put("UserNick", u.nickName);
			row.put("Photo", u.photo);
			row.put("Remark", n.body.getAsJsonObject("Card").get("Remark"));
			row.put("RequestId", n.body.get("RequestId").getAsInt());
			row.put("IsAccepted", n.done);
			row.put("StateTip", n.done ? "Exchanged" : "Exchange");
			list.add(0, row);
		}
		int count = Math.max(1, x.num("PageCount", 10)), from = Math.max(0, x.num("PageNum", 1) - 1) * count;
		return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + count, list.size())));
	}

	private Object requestCard(BackendServer.Call x) {
		return note(x, "RequestId").body.get("Card");
	}

	/** Option 2 deletes the request. */
	private Object dropRequest(BackendServer.Call x) {
		BackendServer.Note n = note(x, "Id");
		if (x.num("Option", -1) != 2)
			throw BackendServer.refuse("Unknown option");
		s.notes.remove(n);
		return null;
	}
}
