package com.fensano.zainar.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.google.gson.Gson;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StringUtil {

    /**
     * 行程列表中"时间未定"活动的日期标题
     */
    public static final String PARTY_TIME_STAMP = "PARTY_TIME_STAMP";

    /**
     * 与服务器交换时间的格式；服务器的时间为UTC，界面上的时间为本地时区
     */
    public static SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private static final String DATE_TIME = "yyyy年MM月dd日 HH:mm";
    private static final String SHORT_DATE_TIME = "MM月dd日 HH:mm";
    private static final String NUM_DATE_TIME = "yyyy-MM-dd HH:mm";

    private static long lastClickTime;

    public static boolean isBlank(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean isTrimBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotTrimBlank(String str) {
        return !isTrimBlank(str);
    }

    /**
     * 对象转为json字符串，作为请求体
     */
    public static String setObject(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * 32位小写MD5，密码以此形式发送
     */
    public static String MD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 图片按quality压缩成JPEG后Base64编码（带换行，调用处自行去掉）
     */
    public static String bitmaptoString(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * 每个字的拼音首字母（大写），如"张三"为"ZS"，非汉字原样大写；不以字母开头的为"#"
     */
    public static String getPinYinHeadChar(String str) {
        StringBuilder sb = new StringBuilder();
        if (str != null) {
            for (char c : str.trim().toCharArray()) {
                String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
                sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : c);
            }
        }
        String head = sb.toString().toUpperCase(Locale.US);
        return head.matches("^[A-Z].*") ? head : "#";
    }

    /**
     * 分组列表的索引字母：拼音首字母（大写），不以字母开头的为"#"
     */
    public static String setLetters(String str) {
        return getPinYinHeadChar(str).substring(0, 1);
    }

    public static String getMsgCount(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }

    public static String getDistanceFormatText(Context context, double distance) {
        if (distance < 1000) {
            return (int) distance + "米";
        }
        return String.format(Locale.US, "%.1f公里", distance / 1000);
    }

    /**
     * 500毫秒内的第二次点击算作连续点击
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean getUserNameLength(String str) {
        return str != null && str.length() >= 2 && str.length() <= 30;
    }

    public static boolean getPwdLength(String str) {
        return str != null && str.length() >= 6 && str.length() <= 16;
    }

    public static boolean isMobileNumber(String str) {
        return str != null && str.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isCellPhoneNum(String str) {
        return isMobileNumber(str);
    }

    public static boolean isEmail(String str) {
        return str != null && str.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    /**
     * 把按oldZone读出的时间换成newZone下的同一时刻，返回的Date按本地时区格式化即为newZone的时间
     */
    public static Date changeTimeZone(Date date, TimeZone oldZone, TimeZone newZone) {
        if (date == null) {
            return null;
        }
        long time = date.getTime();
        return new Date(time - oldZone.getOffset(time) + newZone.getOffset(time));
    }

    public static String changeTimeZoneStr(Date date, TimeZone oldZone, TimeZone newZone) {
        return format1.format(changeTimeZone(date, oldZone, newZone));
    }

    /**
     * 本地时间（format1格式）转为UTC时间；空或无法解析的原样返回
     */
    public static String changeTimeZoneStrToUTC(String time) {
        Date date = parse(time, false);
        return date == null ? time : changeTimeZoneStr(date, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
    }

    public static String changeTimeZoneUTCToLocal(String time) {
        return formatTime(time, true, DATE_TIME);
    }

    /**
     * 时间选择页返回的本地时间
     */
    public static String getTimeFormatForTime(String time) {
        return formatTime(time, false, DATE_TIME);
    }

    public static String getTimeFormatText(String time) {
        return formatTime(time, true, NUM_DATE_TIME);
    }

    public static String getTimeFormatForImage(String time) {
        return formatTime(time, true, NUM_DATE_TIME) + " ";
    }

    public static String getTimeFormat(String time) {
        return formatTime(time, true, SHORT_DATE_TIME);
    }

    public static String getTimeFormatNotification(String time) {
        return formatTime(time, true, SHORT_DATE_TIME);
    }

    public static String getTimeFormatTextForTripAdapter(String time) {
        return formatTime(time, true, SHORT_DATE_TIME);
    }

    public static String getTimeFormatTextForPartyAdapter(String start, String end) {
        return formatRange(start, end, true, SHORT_DATE_TIME);
    }

    public static String getTimeFormatTextForPartyDetail(String start, String end) {
        return formatRange(start, end, true, DATE_TIME);
    }

    /**
     * 时间选择页返回的本地时间
     */
    public static String getTimeFormatTextForPartyEdit(String start, String end) {
        return formatRange(start, end, false, DATE_TIME);
    }

    public static String getTimeFormatTextForPartyEditTimeZone(String start, String end) {
        return formatRange(start, end, true, DATE_TIME);
    }

    /**
     * 行程列表的日期标题，如"2016年05月01日 星期日"，当天的前面加"今天 "
     */
    public static String getTripFormatTimeText(String time) {
        String day = formatTime(time, true, "yyyy年MM月dd日 E");
        String today = new SimpleDateFormat("yyyy年MM月dd日 E", Locale.CHINA).format(new Date());
        return today.equals(day) ? "今天 " + day : day;
    }

    /**
     * 距UTC开始时间不足interval分钟（或已过开始时间）时为true
     */
    public static boolean withinTimeSpan(String startTime, long interval) {
        Date start = parse(startTime, true);
        return start != null && new Date().getTime() >= start.getTime() - interval * 60 * 1000;
    }

    /**
     * 解析format1格式的时间（也接受"yyyy-MM-dd'T'HH:mm:ss"）；fromUtc时返回其本地时间
     */
    private static Date parse(String time, boolean fromUtc) {
        if (isTrimBlank(time)) {
            return null;
        }
        try {
            Date date = format1.parse(time.trim().replace('T', ' '));
            return fromUtc ? changeTimeZone(date, TimeZone.getTimeZone("UTC"), TimeZone.getDefault()) : date;
        } catch (ParseException e) {
            LogHelper.w("StringUtil", "unparsable time: " + time);
            return null;
        }
    }

    private static String formatTime(String time, boolean fromUtc, String pattern) {
        Date date = parse(time, fromUtc);
        if (date == null) {
            return time == null ? "" : time;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static String formatRange(String start, String end, boolean fromUtc, String pattern) {
        String text = formatTime(start, fromUtc, pattern);
        return isTrimBlank(end) ? text : text + " - " + formatTime(end, fromUtc, pattern);
    }
}
