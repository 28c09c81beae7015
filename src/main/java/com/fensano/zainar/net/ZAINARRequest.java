/*
 * Sends a Volley request with a JSON body to the API and turns the reply into an object of the
 * requested type. The constructor keeps the body and, when given a context, opens the
 * "ht_framework" preferences. getHeaders later reads the saved TOKEN from them and adds the device
 * time zone ID, fixed JSON headers, an ASCII-escaped copy of the body and a random request id.
 * parseNetworkResponse decodes the reply bytes as UTF-8 and passes them to JsonUtil, turning
 * encoding or JSON syntax failures into a ParseError.
 */
package com.fensano.zainar.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.JsonSyntaxException;
import com.fensano.zainar.util.JsonUtil;
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * JSON request to the ZAINAR API.
 *
 * @param <T> the type parameter
 */
public class ZAINARRequest<T> extends JsonRequest<T>{

    public final static String TAG = ZAINARRequest.class.getSimpleName();

    /**
     * Target type handed to JsonUtil; it is tried before clazz, and when both are null a
     * successful reply yields a null object.
     */
    private Type type;
    private Class<T> clazz;
    private Context context = null;
    private String token;
    /**
     * When true, getHeaders skips the saved token and sends no Token header.
     */
    private boolean isGetToken;

    private String jsonRequest;

    private SharedPreferences sharedPreferences;

    public ZAINARRequest(Context context, int method, String url, String requestBody, Type type, boolean isGetToken
            , Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        this.type = type;
        this.context = context;
        this.isGetToken = isGetToken;
        this.jsonRequest = requestBody;

        // Without a context the preferences stay null, so a request built with isGetToken false
        // needs a context for getHeaders to read the token.
        if (context != null)
            sharedPreferences = this.context.getSharedPreferences("ht_framework", Context.MODE_PRIVATE);

    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<T> result;
        String json;
        try {
            // The body is always decoded as UTF-8, whatever charset the response headers name.
            json = new String(networkResponse.data, "utf-8");
            LogHelper.i(TAG, "<parseNetworkResponse> -- json = " + json);
            T obj = null;

            if (type != null) {
                obj = JsonUtil.json2Any(json, type);
            } else if (clazz != null){
                obj = JsonUtil.json2Any(json, clazz);
            }
            result = Response.success(obj, HttpHeaderParser.parseCacheHeaders(networkResponse));

        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }

        return result;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();

        if (!isGetToken) {
            //获取token
            String token = sharedPreferences.getString("TOKEN", null);
            // A missing or blank saved token leaves the Token header out rather than sending an
            // empty value.
            if (!StringUtil.isTrimBlank(token)) {
                headers.put("Token", token);
            }
        }
        //时区
        headers.put("TimeZone", getTimeZone());
        headers.put("dataType", "json");
        headers.put("X-Requested-With", "XMLHttpRequest");
        headers.put("Content-Type", "application/json; charset=utf-8");
        //参数
        headers.put("data", asciiJson(jsonRequest));
        headers.put("requestid", UUID.randomUUID().toString());
        return headers;
    }

    /**
     * A header value must be ASCII, so every other character is written as its JSON escape
     * (\\uXXXX), which reads as the same JSON. A null body stays null.
     */
    private static String asciiJson(String json) {
        if (json == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : json.toCharArray()) {
            sb.append(c < 0x7f ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    private String getTimeZone() {
        // Calendar.getInstance uses the device's default time zone, so the header carries an ID
        // such as Europe/Berlin.
        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = cal.getTimeZone();
        return timeZone.getID();
    }

}
