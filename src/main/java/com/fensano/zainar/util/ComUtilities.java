package com.fensano.zainar.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.fensano.zainar.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.util.List;

import io.rong.imkit.RongIM;

public class ComUtilities {

    private static long lastClickTime;

    /**
     * 是否安装了包名为packageName的应用
     */
    public static boolean checkApp(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕的宽高（像素）
     */
    public static Point getWinSize(Context context) {
        Point size = new Point();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * 当前进程名，找不到时为null
     */
    public static String getCurProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER;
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

    /**
     * 把已布局的view画成图片
     */
    public static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 四周加上宽borderWidth、颜色color的边框，返回新图片
     */
    public static Bitmap addBorderToBitmap(Bitmap bitmap, int borderWidth, int color) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + borderWidth * 2,
                bitmap.getHeight() + borderWidth * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, borderWidth, borderWidth, null);
        return result;
    }

    /**
     * 打开群聊界面
     */
    public static void startChatGroup(Context context, String groupId, String groupName) {
        RongIM.getInstance().startGroupChat(context, groupId, groupName);
    }

    /**
     * 分享网页到微信：scene为1时发给好友，为2时发到朋友圈；type（101群组、102活动、103用户）决定没有图片时的缩略图
     */
    public static void weiChatShare(Context context, final IWXAPI api, final int scene, final int type,
            String imageUrl, final String url, final String title, final String description) {
        loadThumb(context, type, imageUrl, new OnThumbListener() {
            @Override
            public void onThumb(Bitmap bitmap) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = description;
                msg.thumbData = getThumbData(bitmap);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "webpage" + type + "_" + System.currentTimeMillis();
                req.message = msg;
                req.scene = scene == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            }
        });
    }

    /**
     * 分享网页到新浪微博，text为微博正文；type同weiChatShare
     */
    public static void shareWeibo(final Activity activity, final IWeiboShareAPI api, final int type, String imageUrl,
            final String url, final String title, final String description, final String text) {
        loadThumb(activity, type, imageUrl, new OnThumbListener() {
            @Override
            public void onThumb(Bitmap bitmap) {
                WebpageObject webpage = new WebpageObject();
                webpage.identify = "webpage" + type + "_" + System.currentTimeMillis();
                webpage.title = title;
                webpage.description = description;
                webpage.actionUrl = url;
                webpage.defaultText = text;
                webpage.thumbData = getThumbData(bitmap);
                TextObject textObject = new TextObject();
                textObject.text = text;
                WeiboMultiMessage message = new WeiboMultiMessage();
                message.textObject = textObject;
                message.mediaObject = webpage;
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                request.transaction = webpage.identify;
                request.multiMessage = message;
                api.registerApp();
                api.sendRequest(activity, request);
            }
        });
    }

    private interface OnThumbListener {
        void onThumb(Bitmap bitmap);
    }

    /**
     * 下载分享的缩略图；没有地址或下载失败时用type对应的默认图
     */
    private static void loadThumb(Context context, int type, String imageUrl, final OnThumbListener listener) {
        int defaultRes = type == 101 ? R.drawable.ic_group_photo_big
                : type == 102 ? R.drawable.ic_poster_photo : R.drawable.ic_user_photo_small;
        final Bitmap defaultThumb = BitmapFactory.decodeResource(context.getResources(), defaultRes);
        if (TextUtils.isEmpty(imageUrl)) {
            listener.onThumb(defaultThumb);
            return;
        }
        if (!ImageLoader.getInstance().isInited()) {
            InitLoaderUtil.initImageLoader(context);
        }
        ImageLoader.getInstance().loadImage(imageUrl, new ImageSize(150, 150), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onThumb(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.onThumb(defaultThumb);
            }
        });
    }

    /**
     * 缩略图转为120×120的JPEG数据
     */
    private static byte[] getThumbData(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createScaledBitmap(bitmap, 120, 120, true).compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
