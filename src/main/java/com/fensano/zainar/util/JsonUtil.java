/*
 * Converts JSON text into maps, typed objects and app data objects. Gson handles the generic
 * conversions, and org.json handles the hand-mapped parsers. The Gson-based methods return null
 * for input that StringUtil.isTrimBlank rejects. The org.json parsers catch JSONException, print
 * its stack trace and return whatever they had built so far: null, a default code or a partial
 * list. Each call creates its own Gson or JSONObject, so the methods share no state and can be
 * called in any order.
 */
package com.fensano.zainar.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.net.pojo.Location;
import com.fensano.zainar.net.pojo.PartyDetail;
import com.fensano.zainar.net.pojo.PhoneContactResult;
import com.fensano.zainar.net.pojo.Result;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static Map<String, Map<String, String[]>> json2Map(String json) {
        if (StringUtil.isTrimBlank(json)) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the full nested generic type at runtime, which
        // Gson needs to build the map with String[] leaves; an example input is
        // {"a":{"b":["x","y"]}}.
        Type type = new TypeToken<Map<String, Map<String, String[]>>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }

    @SuppressWarnings("unchecked")
    public static <T> T json2Any(String json, Type type) {
        if (StringUtil.isTrimBlank(json)) {
            return null;
        }
        Gson gson = new Gson();
        return (T) gson.fromJson(json, type);
    }

    public static <T> T json2Obj(String json, Class<T> cls) {
        if (StringUtil.isTrimBlank(json)) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(json, cls);
    }

    public static String toJson(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    /**
     * 判断字符串是否是一个合法的json字符串
     */
    public static boolean isGoodJson(String json) {
        // Null and "" return false without parsing, and only a JsonParseException counts as
        // invalid JSON.
        if (json != null && !json.isEmpty()) {
            try {
                new JsonParser().parse(json);
                return true;
            } catch (JsonParseException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 取得活动信息
     */
    public static PartyDetail getPartyDetail(String result) {
        // The object is created only after the JSONObject constructor succeeds, so both empty and
        // malformed input return null.
        PartyDetail partyDetail = null;
        try {
            JSONObject jsonObject;
            if (!TextUtils.isEmpty(result)) {
                jsonObject = new JSONObject(result);
                partyDetail = new PartyDetail();
                partyDetail.setActivityName(jsonObject.optString("Name"));
                partyDetail.setPoster(jsonObject.optString("Poster"));
                // optDouble yields NaN when the key is missing or not numeric, and that NaN is
                // stored as is.
                partyDetail.setLatitude(jsonObject.optDouble("Latitude"));
                partyDetail.setLongitude(jsonObject.optDouble("Longitude"));
                partyDetail.setCityName(jsonObject.optString("CityName"));
                partyDetail.setLocationDesc(jsonObject.optString("LocationDesc"));
                partyDetail.setLandmark(jsonObject.optString("Landmark"));
                partyDetail.setRemark(jsonObject.optString("Remark"));
                // The fee is set only when the key exists, so an absent key keeps PartyDetail's
                // own default, while a non-numeric value becomes a float NaN.
                if (jsonObject.has("EstimatedFeePerPerson")) {
                    partyDetail.setEstimatedFeePerPerson((float) jsonObject.optDouble("EstimatedFeePerPerson"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return partyDetail;
    }

    /**
     * 获取返回码
     */
    public static String getResultCode(String result) {
        // "2" is returned when the text cannot be parsed or has no "code" key, because getString
        // throws in both cases and the catch keeps the default.
        String code = "2";
        try {
            JSONObject jsonObject = new JSONObject(result);
            code = jsonObject.getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 解析好友信息
     */
    public static List<PhoneContactResult> getContactResult(String result) {
        // Never returns null. getJSONArray throws when "data" is missing or is not an array, so
        // the caller gets an empty list; if a later element fails, the contacts already added are
        // kept.
        List<PhoneContactResult> list = new ArrayList<PhoneContactResult>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray data = jsonObject.getJSONArray("data");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    PhoneContactResult phone = new PhoneContactResult();
                    phone.setId(object.optString("Id"));
                    phone.setUserName(object.optString("UserName"));
                    phone.setNickName(object.optString("NickName"));
                    phone.setCellphone(object.optString("Cellphone"));
                    phone.setPhoto(object.optString("Photo"));
                    phone.setFriendType(object.optInt("FriendType"));
                    // This key is lowercase-initial, unlike the others, and JSON keys are
                    // case-sensitive.
                    phone.setPhoneName(object.optString("phoneName"));
                    list.add(phone);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析Result 返回对象
     */
    public static Result getResult(String response) {
        // Returns null on unparseable text. Otherwise, missing fields become "" through optString,
        // and "data" is kept as its string form even when it holds an object or an array.
        Result result = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            result = new Result();
            result.code = jsonObject.optString("code");
            result.message = jsonObject.optString("message");
            result.data = jsonObject.optString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析腾讯地点经纬度
     */
    public static List<Location> getTencentLocationList(String response) {
        List<Location> list = new ArrayList<Location>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optJSONArray returns null for a missing "locations" key, which gives an empty list;
            // an entry without "lat" or "lng" throws and ends the loop, keeping the earlier
            // entries.
            JSONArray results = jsonObject.optJSONArray("locations");
            if (results != null) {
                for (int i = 0; i < results.length(); i++) {
                    JSONObject obj = results.getJSONObject(i);
                    Location location = new Location();
                    location.latitude = obj.getDouble("lat");
                    location.longitude = obj.getDouble("lng");
                    list.add(location);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 解析高德地图经纬度
     */
    public static List<Location> getGaodeLocationList(String response) {
        List<Location> list = new ArrayList<Location>();
        try {
            JSONObject obj = new JSONObject(response);
            // Only the string "1" is accepted as success; any other status returns an empty list,
            // and a missing "status" key throws into the catch.
            if (obj.getString("status").equals("1")) {
                String locData = obj.getString("locations");
                // Expects "lng,lat;lng,lat" with longitude first, so "116.4,39.9;121.5,31.2"
                // yields two Locations, the first with longitude 116.4 and latitude 39.9; a pair
                // without a comma or with a non-number throws out of the method, because only
                // JSONException is caught.
                String[] locDatas = locData.split(";");
                for (int i = 0; i < locDatas.length; i++) {
                    String[] locStrings = locDatas[i].split(",");
                    Location location = new Location();
                    location.longitude = Double.valueOf(locStrings[0]);
                    location.latitude = Double.valueOf(locStrings[1]);
                    list.add(location);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }
}
