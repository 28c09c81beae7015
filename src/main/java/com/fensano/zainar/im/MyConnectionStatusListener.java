package com.fensano.zainar.im;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fensano.zainar.MyApplication;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.util.LogHelper;

import io.rong.imlib.RongIMClient;

/**
 * 融云连接状态监听：账号在其他设备登录时退出登录
 */
public class MyConnectionStatusListener implements RongIMClient.ConnectionStatusListener {

    private static final String TAG = "MyConnectionStatusListener";

    private BaseActivity mActivity;

    public MyConnectionStatusListener(BaseActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onChanged(ConnectionStatus status) {
        LogHelper.d(TAG, "onChanged: " + status);
        if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    getTopActivity().LogoutRequest(true);
                }
            });
        }
    }

    /** 最上面仍打开的界面，没有时用连接时的界面 */
    private BaseActivity getTopActivity() {
        MyApplication appl = (MyApplication) mActivity.getApplicationContext();
        for (int i = appl.activities.size() - 1; i >= 0; i--) {
            Activity activity = appl.activities.get(i);
            if (activity instanceof BaseActivity && !activity.isFinishing() && !activity.isDestroyed()) {
                return (BaseActivity) activity;
            }
        }
        return mActivity;
    }
}
