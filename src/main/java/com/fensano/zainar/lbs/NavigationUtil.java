package com.fensano.zainar.lbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fensano.zainar.util.LogHelper;

/**
 * 调起地图应用导航
 */
public class NavigationUtil {

    /**
     * 百度坐标（BD-09）转为腾讯地图使用的国测局坐标（GCJ-02），返回{纬度, 经度}
     */
    private static double[] bdToGcj(double lat, double lng) {
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        return new double[] {z * Math.sin(theta), z * Math.cos(theta)};
    }

    /**
     * 把起点和终点的百度坐标转成腾讯坐标后，用腾讯地图规划驾车路线；未安装腾讯地图时不做任何事
     */
    public static void transTencentLocation(Context context, double fromLat, double fromLng, double toLat,
            double toLng, String landMark) {
        double[] from = bdToGcj(fromLat, fromLng);
        double[] to = bdToGcj(toLat, toLng);
        Uri uri = Uri.parse("qqmap://map/routeplan").buildUpon()
                .appendQueryParameter("type", "drive")
                .appendQueryParameter("from", "我的位置")
                .appendQueryParameter("fromcoord", from[0] + "," + from[1])
                .appendQueryParameter("to", landMark)
                .appendQueryParameter("tocoord", to[0] + "," + to[1])
                .appendQueryParameter("referer", context.getPackageName())
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.tencent.map");
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            LogHelper.w("NavigationUtil", "Tencent map is not installed");
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
