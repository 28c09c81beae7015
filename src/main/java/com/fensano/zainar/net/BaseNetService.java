/*
 * Base class for services that fetch JSON over Volley. A subclass first builds a URL with
 * generateUrl from the static serverURL plus a path template, then calls sendObjectRequest or
 * sendArrayRequest. Each send calls the listener's onStart, queues the request through VolleyUtil,
 * and later parses the body with the shared Gson into T or List<T>. On failure the listener gets
 * Volley's error message instead. serverURL and the other static URL fields must be assigned
 * before any call, or the built URL starts with "null".
 */
package com.fensano.zainar.net;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.fensano.zainar.MyApplication;
import com.fensano.zainar.util.LogHelper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseNetService<T> {
    private static final String TAG = "BaseNetService";
    /**
     * One Gson per service, used from both response callbacks to map the raw JSON text onto the
     * target type.
     */
    private final Gson gson = new Gson();

    protected Context mContext;

    /**
     * Callback order: onStart runs synchronously before the request is queued, then onResponse or
     * onError runs once Volley delivers the result.
     */
    public interface ObjectListener<T> {
        void onStart();
        void onResponse(T t);
        void onError(String error);
    }

    public interface ArrayListener<T> {
        void onStart();
        void onResponse(List<T> t);
        void onError(String error);
    }

    /**
     * Static, so every new service with a non-null context replaces it for all instances with the
     * private "ht_framework" preferences file.
     */
    private static SharedPreferences sharedPreferences;
    public static MyApplication mApplication;

    //URLs
    public static String serverURL;
    public static String loginURL;
    public static String getCategoryURL;


    /**
     * The context must be an Activity, because it is cast to one to reach the application. It is
     * kept in mContext so VolleyUtil.addRequest can use it.
     */
    public BaseNetService(Context context) {
        mContext = context;
        MyApplication application = (MyApplication) ((Activity)context).getApplication();
        if (context != null)
            sharedPreferences = context.getSharedPreferences("ht_framework", Context.MODE_PRIVATE);
    }

    protected String generateUrl(String data, List<NameValuePair> params) {
        String url = serverURL + data;
        for (NameValuePair nvp : params) {
            String value;
            if (nvp.getName() != null && nvp.getValue() == null)
                value = "";
            else
                value = nvp.getValue();
            // String.replace is literal, not regex, and replaces every occurrence of the
            // placeholder.
            url = url.replace("{"+ nvp.getName()+"}", value);
        }

        LogHelper.d(TAG, "URL:" + url);

        return url;
    }

    /**
     * Volley's JsonObjectRequest sends a GET when mJSONObject is null and a POST with that JSON as
     * the body otherwise.
     */
    protected void sendObjectRequest (String url, final ObjectListener<T> listener, final Class<T> clazz, final JSONObject mJSONObject) {
        if (listener != null)
            listener.onStart();

        LogHelper.d("Sending request: ", url);

        final JsonObjectRequest objectRequest = new JsonObjectRequest(url, mJSONObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogHelper.d("Get JSon response: ", response.toString());
                // Gson reparses the response text into clazz. JSON keys with no matching field are
                // ignored, and missing keys leave fields at their defaults.
                T data = gson.fromJson(response.toString(), clazz);

                if (listener != null)
                    listener.onResponse(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;

                LogHelper.e("Network error. ", error.getMessage());
                LogHelper.e("Network error. ", error.getLocalizedMessage());

                // getMessage() can be null for some Volley errors, so listeners should tolerate a
                // null error string.
                if (listener != null)
                    listener.onError(error.getMessage());
            }
        });

        VolleyUtil.addRequest(objectRequest, mContext);
    }

    /**
     * Always a GET. type must describe List<T>, for example a TypeToken of List<X>, because the
     * parsed result is assigned to List<T>.
     */
    protected void sendArrayRequest (String url, final ArrayListener<T> listener, final Type type) {
        if (listener != null)
            listener.onStart();

        LogHelper.d("Sending request: ", url);

        final JsonArrayRequest arrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray response) {
                    LogHelper.d("Get JSon array response: ", response.toString());
                    List<T> data = gson.fromJson(response.toString(), type);

                    if (listener != null)
                        listener.onResponse(data);
                }
            },
            new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogHelper.e("Network error. ", error.getMessage());

                    if (listener != null)
                        listener.onError(error.getMessage());

                }
            });

        VolleyUtil.addRequest(arrayRequest, mContext);
    }

    /**
     * Reads the stream line by line and appends "\n" after each line, so "\r\n" endings become
     * "\n" and non-empty output always ends in a newline. The stream is closed only when reading
     * finishes without an IOException.
     */
    private static String convertStreamToString(java.io.InputStream is) {
        java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
