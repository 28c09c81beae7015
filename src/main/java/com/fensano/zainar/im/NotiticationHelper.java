package com.fensano.zainar.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;

import com.fensano.zainar.R;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

/**
 * 发送通知类
 */
public class NotiticationHelper {

    private NotificationManager mNotiManager;

    private Context mAppContext;
    /**
     * 单例
     */
    private static NotiticationHelper mInstance;

    /**
     * Keeps the application context rather than the caller's context, so the long-lived singleton
     * never holds on to an Activity.
     */
    private NotiticationHelper(Context c) {
        // 使用全局的Application Context
        mAppContext = c.getApplicationContext();
        mNotiManager = (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 单例方法
     */
    public static NotiticationHelper getInstance(Context c) {
        // Once the instance exists, the context passed on later calls is ignored.
        if (mInstance == null) {
            synchronized (NotiticationHelper.class) {
                if (mInstance == null) {
                    mInstance = new NotiticationHelper(c);
                }
            }
        }
        return mInstance;
    }

    /**
     * 构造标准的notification
     */
    private Notification buildNtf(String title, String content, PendingIntent pi, boolean slient) {
        NotificationCompat.Builder ntfBuilder = new NotificationCompat.Builder(mAppContext);

        // Silent mode only drops the default sound; icon, auto-cancel, lights and the tap intent
        // are still set.
        if (!slient) {
            ntfBuilder.setDefaults(Notification.DEFAULT_SOUND);
        }
        ntfBuilder.setSmallIcon(R.drawable.ic_app_logo);
        // Auto-cancel removes the notification when the user taps it.
        ntfBuilder.setAutoCancel(true);
        // The last two arguments are the light's on and off times, 300 ms on and 1200 ms off.
        ntfBuilder.setLights(0x4f, 300, 1200);

        ntfBuilder.setContentTitle(title);
        ntfBuilder.setContentText(content);
        ntfBuilder.setContentIntent(pi);

        return ntfBuilder.build();
    }


    /**
     * 发送融云系统通知
     */
    public void sendPushNotification(Context context, PushNotificationMessage msg, String groupName, boolean isKeepSilent) {
        PendingIntent pi = buildPushPendingIntent(context, msg, groupName);
        String content = msg.getPushContent();
        Notification ntf = buildNtf(groupName, content, pi, isKeepSilent);
        // A fixed id of 0 with no tag means a new message replaces the previous notification
        // instead of stacking.
        mNotiManager.notify(0, ntf);
    }

    /**
     * 构造融云系统发送消息的PendingIntent。
     */
    private PendingIntent buildPushPendingIntent(Context context, PushNotificationMessage msg, String title) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // 打开会话界面的Uri
        Uri.Builder builder = Uri.parse("rong://" + mAppContext.getPackageName()).buildUpon();

        RongPushClient.ConversationType conversationType = msg.getConversationType();

        builder.appendPath("conversation").appendPath(conversationType.getName())
                .appendQueryParameter("targetId", msg.getTargetId())
                .appendQueryParameter("title", title);
        Uri uri = builder.build();
        intent.setData(uri);
        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent that matches this intent and
        // request code 0 before creating the new one, so its extras and data are always fresh.
        return PendingIntent.getActivity(mAppContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }


    /**
     * 发送普通通知
     */
    public void sendNotification(Context context, Message msg, String groupName, boolean isKeepSilent) {
        PendingIntent pi = buildPendingIntent(context, msg, groupName);
        IContainerItemProvider.MessageProvider messageProvider = RongContext.getInstance()
                .getMessageTemplate(msg.getContent().getClass());
        UserInfo userInfo = msg.getContent().getUserInfo();
        String personName = null;
        // The sender name is used only when both the user info and its name are present.
        if (userInfo != null && userInfo.getName() != null) {
            personName = userInfo.getName() + " : ";
        }
        // 没有发送者名字时使用群名
        if (personName == null) {
            // If the sender name is missing, the text starts with the group name instead, for
            // example "<group> : ".
            personName = groupName + " : ";
        }
        // Without a registered provider for this content class, no summary is added and the text
        // stays just "<name> : ".
        if (messageProvider != null) {
            Spannable contentSpan = messageProvider.getContentSummary(msg.getContent());
            personName += contentSpan.toString();
        }
        Notification ntf = buildNtf(groupName, personName, pi, isKeepSilent);
        mNotiManager.notify(0, ntf);
    }

    /**
     * 构造融云系统发送消息的PendingIntent。
     */
    private PendingIntent buildPendingIntent(Context context, Message msg, String title) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // 打开会话界面的Uri
        Uri.Builder builder = Uri.parse("rong://" + mAppContext.getPackageName()).buildUpon();

        Conversation.ConversationType conversationType = msg.getConversationType();

        builder.appendPath("conversation").appendPath(conversationType.getName())
                .appendQueryParameter("targetId", msg.getTargetId())
                .appendQueryParameter("title", title);
        Uri uri = builder.build();
        intent.setData(uri);
        return PendingIntent.getActivity(mAppContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
