package com.fensano.zainar.im;

import android.content.Context;
import android.content.Intent;

import com.fensano.zainar.R;
import com.fensano.zainar.db.DatabaseHelper;
import com.fensano.zainar.db.dao.MyGroupsDao;
import com.fensano.zainar.db.impl.MyGroupsImpl;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * 融云消息监听：群消息计入未读数，通知正在显示的界面，并在未设免打扰时发通知
 */
public class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

    private Context mContext;

    private MyGroupsImpl mMyGroupsImpl;

    public MyReceiveMessageListener(Context context) {
        mContext = context.getApplicationContext();
        mMyGroupsImpl = new DatabaseHelper(mContext).getmMyGroupsDaoImpl();
    }

    @Override
    public boolean onReceived(Message message, int left) {
        if (message.getConversationType() != Conversation.ConversationType.GROUP) {
            return false;
        }
        String targetId = message.getTargetId();
        String title = mContext.getString(R.string.text_group);
        // 全局免打扰，与推送通道（PushNotificationReceiver）相同
        boolean disturb = mContext.getSharedPreferences("ht_framework", Context.MODE_PRIVATE)
                .getBoolean("is_disturb", false);
        MyGroupsDao myGroupsDao = mMyGroupsImpl.getMyGroupByGroupIMId(targetId);
        if (myGroupsDao != null) {
            myGroupsDao.setMsgCount(myGroupsDao.getMsgCount() + 1);
            myGroupsDao.setTimeStamp(System.currentTimeMillis());
            mMyGroupsImpl.updateMyGroup(myGroupsDao);
            title = myGroupsDao.getGroupName();
            disturb = disturb || myGroupsDao.isDisturb();
        }
        Intent intent = new Intent("receiver_im_message");
        intent.putExtra("key_msg_target_id", targetId);
        mContext.sendBroadcast(intent);
        if (!disturb) {
            NotiticationHelper.getInstance(mContext).sendNotification(mContext, message, title, false);
        }
        return false;
    }
}
