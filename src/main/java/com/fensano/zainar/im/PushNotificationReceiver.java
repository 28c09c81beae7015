package com.fensano.zainar.im;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;

import com.fensano.zainar.R;
import com.fensano.zainar.db.DatabaseHelper;
import com.fensano.zainar.db.dao.MyGroupsDao;
import com.fensano.zainar.db.impl.MyGroupsImpl;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class PushNotificationReceiver extends PushMessageReceiver {


    private NotiticationHelper mNotiHelper;

    private MyGroupsImpl mMyGroupsImpl;

    private SharedPreferences mSharedPreference;

    private DatabaseHelper mDatabaseHelper;

    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {

        mNotiHelper = NotiticationHelper.getInstance(context);
        // A new DatabaseHelper is built on every arrival.
        mDatabaseHelper = new DatabaseHelper(context);
        mMyGroupsImpl = mDatabaseHelper.getmMyGroupsDaoImpl();
        mSharedPreference = context.getSharedPreferences("ht_framework", Context.MODE_PRIVATE);

        String targetId = pushNotificationMessage.getTargetId();
        MyGroupsDao myGroupsDao = mMyGroupsImpl.getMyGroupByGroupIMId(targetId);

        if (myGroupsDao != null) {
            myGroupsDao.setMsgCount(myGroupsDao.getMsgCount() + 1);
            myGroupsDao.setTimeStamp(pushNotificationMessage.getReceivedTime());
            mMyGroupsImpl.updateMyGroup(myGroupsDao);
            // The global switch and the per-group switch both silence the notification; the unread
            // count and timestamp above are stored either way.
            boolean disturb = mSharedPreference.getBoolean("is_disturb", false);
            if (!disturb && !myGroupsDao.isDisturb()) {
                // 通知栏消息
                mNotiHelper.sendPushNotification(context, pushNotificationMessage, myGroupsDao.getGroupName(), false);
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, PushNotificationReceiver.class.getName());
                // 点亮屏幕
                mWakeLock.acquire(1000);
            }

        } else {
            // 没有本地记录的群消息
            mNotiHelper.sendPushNotification(context, pushNotificationMessage, context.getString(R.string.text_group), false);
            PowerManager pm2 = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock mWakeLock2 = pm2.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.ON_AFTER_RELEASE, MyReceiveMessageListener.class.getName());
            // 点亮屏幕
            mWakeLock2.acquire(1000);

        }
        // Returns true for every message, including silenced ones.
        return true;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {
        return true;
    }
}
