package com.fensano.zainar.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fensano.zainar.AppTest;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.LoadingDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowDialog;

/** Helpers of the card tests: another device of a user calling the backend, and list rows. */
public abstract class CardTest extends AppTest {

	/** posts the body to the backend with the token and returns the answer, its code checked to be "1" */
	public static JsonObject post(String token, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/" + path).openConnection();
		c.setDoOutput(true);
		if (token != null) {
			c.setRequestProperty("Token", token);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		JsonObject answer = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		assertEquals(answer.toString(), "1", answer.get("code").getAsString());
		return answer;
	}

	/** logs the user (password "secret") in from another device and returns its token */
	public static String session(String name) throws Exception {
		String token = post(null, "ChatWeb/GetToken", "{}").get("data").getAsString();
		post(token, "ChatWeb/Login", "{\"username\":\"" + name + "\",\"password\":\"" + StringUtil.MD5("secret") + "\"}");
		return token;
	}

	public static void formCard(String token, String tag, String name, String company) throws Exception {
		post(token, "BusinessCard/CreateCard", "{\"CardType\":1,\"CardTag\":\"" + tag + "\",\"FormativeCard\":{\"Name\":\""
				+ name + "\",\"Company\":\"" + company + "\",\"Position\":\"Chief\",\"Cellphone\":\"13900000000\"}}");
	}

	static void pictureCard(String token, String tag) throws Exception {
		post(token, "BusinessCard/CreateCard", "{\"CardType\":0,\"CardTag\":\"" + tag + "\",\"PictureCard\":{\"Picture\":\"/9j/4AAQSkZJRg==\"}}");
	}

	/** the user's first card id, as another device sees it */
	static int firstCardId(String token) throws Exception {
		return post(token, "BusinessCard/GetMyCardTagList", "").getAsJsonArray("data").get(0).getAsJsonObject().get("CardId").getAsInt();
	}

	/** a user registered with that nickname, logged in from another device: its token */
	static String user(String name, String phone, String nick) throws Exception {
		synchronized (server) {
			registered(name, phone, "secret").nickName = nick;
		}
		return session(name);
	}

	static int id(String name) {
		return server.find(name).id;
	}

	/** the first card of the user of token goes to the user toId as a request */
	static void request(String token, int toId, int sourceType) throws Exception {
		post(token, "BusinessCard/RequestToExchangeCard", "{\"CardId\":" + firstCardId(token) + ",\"SourceType\":" + sourceType
				+ ",\"SourceId\":null,\"UserIds\":[" + toId + "]}");
	}

	/** the newest request to the user of token */
	static int newestRequest(String token) throws Exception {
		return post(token, "BusinessCard/GetCardExchangeRequest", "{\"PageNum\":1,\"PageCount\":10}").getAsJsonArray("data")
				.get(0).getAsJsonObject().get("RequestId").getAsInt();
	}

	/** the users of the tokens exchange their first cards: from asks, to accepts */
	static void exchange(String from, String to, int toId) throws Exception {
		request(from, toId, 1);
		post(to, "BusinessCard/AcceptCardExchangeRequest", "{\"RequestId\":" + newestRequest(to) + ",\"CardId\":" + firstCardId(to) + "}");
	}

	/** the Me tab of a fresh MainActivity of the user */
	static MainActivity meTab(String name, String phone) {
		MainActivity main = loginAs(name, phone);
		main.findViewById(R.id.btn_tab_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** the laid-out row of the list at the position (scrolled to), once the list has that many rows */
	public static View row(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		shadowOf(Looper.getMainLooper()).idle();
		// scrolled to again while a reload replaces the adapter
		until(() -> {
			if (list.getAdapter() == null || list.getAdapter().getCount() <= position || list.getChildCount() == 0) {
				return false;
			}
			if (position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition()) {
				return true;
			}
			list.setSelection(position);
			return false;
		});
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static int rows(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	static String text(View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}

	/** idles until no loading dialog shows */
	static void loaded() {
		until(() -> !(ShadowDialog.getLatestDialog() instanceof LoadingDialog) || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** clicks the view of the dialog shown last */
	static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String error(Activity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}
}
