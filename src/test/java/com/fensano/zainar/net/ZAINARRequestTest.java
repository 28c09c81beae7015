package com.fensano.zainar.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.fensano.zainar.net.pojo.BaseResult;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZAINARRequestTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Type type = new TypeToken<BaseResult<String>>() {}.getType();

	/** makes parseNetworkResponse reachable */
	private static class Probe extends ZAINARRequest<BaseResult<String>> {
		Probe(Context c, String body, Type t, boolean isGetToken) {
			super(c, Request.Method.POST, "https://api.example/v1_1_0/api/X", body, t, isGetToken, null, null);
		}

		Response<BaseResult<String>> parse(String json) {
			return parseNetworkResponse(new NetworkResponse(json.getBytes(StandardCharsets.UTF_8)));
		}
	}

	@Test
	public void theStoredTokenGoesOnlyOnRequestsThatDoNotFetchOne() throws Exception {
		context.getSharedPreferences("ht_framework", Context.MODE_PRIVATE).edit().putString("TOKEN", "t-1").commit();

		Map<String, String> headers = new Probe(context, "{\"a\":1}", type, false).getHeaders();
		assertEquals("t-1", headers.get("Token"));
		assertEquals(TimeZone.getDefault().getID(), headers.get("TimeZone"));
		assertEquals("{\"a\":1}", headers.get("data"));
		// a header value must be ASCII; the escaped body reads as the same JSON
		String data = new Probe(context, "{\"Name\":\"聚会\"}", type, false).getHeaders().get("data");
		assertTrue(data, data.chars().allMatch(c -> c < 0x7f));
		assertEquals("聚会", new org.json.JSONObject(data).getString("Name"));
		assertFalse(new Probe(null, null, type, true).getHeaders().containsKey("Token"));

		context.getSharedPreferences("ht_framework", Context.MODE_PRIVATE).edit().putString("TOKEN", "  ").commit();
		Probe probe = new Probe(context, null, type, false);
		assertFalse(probe.getHeaders().containsKey("Token"));
		assertNotEquals(probe.getHeaders().get("requestid"), probe.getHeaders().get("requestid"));
	}

	@Test
	public void answersAreMappedAndBadJsonIsAParseError() {
		BaseResult<String> ok = new Probe(context, null, type, true).parse("{\"code\":\"2\",\"message\":\"m\",\"data\":\"d\"}").result;
		assertEquals("2", ok.getCode());
		assertEquals("m", ok.getMessage());
		assertEquals("d", ok.getData());

		assertTrue(new Probe(context, null, type, true).parse("{not json").error instanceof ParseError);
		Response<BaseResult<String>> untyped = new Probe(context, null, null, true).parse("{\"code\":\"1\"}");
		assertTrue(untyped.isSuccess());
		assertNull(untyped.result);
	}

	@Test
	public void onlyTheAppsOwnHostsAreSentToTheServerSetting() {
		System.setProperty("app.server", "http://127.0.0.1:9/v1_1_0/");
		try {
			assertEquals("http://127.0.0.1:9/v1_1_0/api/ChatWeb/Login", VolleyUtil.serverUrl("https://api.party.example/v1_1_0/api/ChatWeb/Login"));
			assertEquals("https://elsewhere.org/v1_1_0/x", VolleyUtil.serverUrl("https://elsewhere.org/v1_1_0/x"));
		} finally {
			System.clearProperty("app.server");
		}
		assertEquals("https://api.example/v1_1_0/x", VolleyUtil.serverUrl("https://api.example/v1_1_0/x"));
	}
}
