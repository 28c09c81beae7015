/*
 * Part of the backend replacement (see BackendServer), which stands in for the app's backend that
 * can't be had here: the endpoints of the Me tab: profile, settings, feedback, web pages, push.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

final class Me {
	static void install(BackendServer s) {
		s.on("api/User/UpdateUserInfo", BackendServer.USER, c -> updateUserInfo(s, c));
		s.on("api/Feedback/PostFeedback", BackendServer.USER, c -> feedback(s, c));
	}

	/** Sets the nickname and/or the photo (base64) given, for each friend's next sync too; answers both as they now are. */
	private static Object updateUserInfo(BackendServer s, BackendServer.Call c) {
		String nickname = c.str("nickname"), photo = c.str("photo");
		if (photo != null) {
			String path = s.savePhoto(photo);
			if (path == null)
				throw BackendServer.refuse("The photo is no picture");
			c.user.photo = path;
		}
		if (nickname != null)
			c.user.nickName = nickname;
		for (BackendServer.User u : s.users.values())
			Friends.friendUpdated(s, u, c.user.id, row -> {
				row.addProperty("NickName", c.user.nickName);
				row.addProperty("Photo", c.user.photo);
			});
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("NickName", c.user.nickName);
		m.put("Photo", c.user.photo);
		return m;
	}

	private static Object feedback(BackendServer s, BackendServer.Call c) {
		String content = c.str("Content");
		if (content == null || content.trim().isEmpty())
			throw BackendServer.refuse("The feedback is empty");
		// Kept as a note for the operators (toUserId 0).
		BackendServer.Note note = new BackendServer.Note();
		note.kind = "Feedback";
		note.body.add("Feedback", c.body);
		note.body.addProperty("UserId", c.user.id);
		s.notes.add(note);
		// The app shows the message of this success.
		c.message = "Thank you for your feedback";
		return null;
	}
}
