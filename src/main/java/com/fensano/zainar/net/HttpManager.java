/*
 * Static helpers that send requests through xUtils' x.http(). Endpoint names are resolved to full
 * URLs by VolleyUtil.serverUrl. sendPost sends a JSON body with token and request headers, and
 * sendHttpGet turns a map into query parameters. Results and failures go to the caller's
 * CommonCallback.
 */
package com.fensano.zainar.net;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
　　* @ClassName: HttpManager
　　* @Description: 请求方法的封装
　　*/
public class HttpManager {
    /**
     * 发送post请求
     *
     * @param url      请求的接口名
     * @param jsonString 上传json格式数据
     */
    public static void sendPost(String url, String token, String jsonString, Callback.CommonCallback<String> callBack) {
        RequestParams params = new RequestParams(VolleyUtil.serverUrl(url));
        params.addHeader("Token", token);
        params.addHeader("dataType", "json");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        // A fresh random UUID per call, so every request, even a repeated one, carries a distinct
        // requestid.
        params.addHeader("requestid", UUID.randomUUID().toString());
        params.addHeader("Content-type", "application/json; charset=utf-8");
        // With a null jsonString the post goes out without a body, though the JSON content-type
        // header is still set.
        if (jsonString != null)
            params.setBodyContent(jsonString);
        x.http().post(params, callBack);
    }

    /**
     * 发送get请求
     *
     * @param url 请求的接口名
     * @param map 上传键值对类型数据
     */
    public static void sendHttpGet(String url, HashMap<String, String> map, Callback.CommonCallback<String> callBack) {
        RequestParams params = new RequestParams(VolleyUtil.serverUrl(url));
        // A null map sends no query parameters. HashMap iteration order is unspecified, so
        // parameter order in the URL can vary.
        if (map != null) {
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();
                params.addQueryStringParameter(key, value);
            }
        }
        x.http().get(params, callBack);
    }
}
