/*
 * Launch screen that, after a fixed delay, routes to the splash, login or main screen depending on
 * the stored app version, saved login data, pending push data and deep-link query parameters. When
 * login data is present it also starts two sync requests. One replaces the local group table with
 * the server's list merged with local counters. The other applies contact add, update and delete
 * deltas since the stored snapshot. Without login data it stops push delivery if it is running.
 * The deep-link action and data read in onCreate are forwarded to whichever screen comes next.
 */
package com.fensano.zainar.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.db.dao.ContactDao;
import com.fensano.zainar.db.dao.MyGroupsDao;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Configure;
import com.fensano.zainar.net.pojo.Friend;
import com.fensano.zainar.net.pojo.MyGroupsResult;
import com.fensano.zainar.net.pojo.SyncData;
import com.fensano.zainar.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends BaseActivity {
    /**
     * Read once in onCreate and used both for the login check below and in the delayed routing.
     */
    private Configure mConfig;

    // 软件启动页显示时间长度（单位毫秒）
    private static final int LAUNCH_TIME = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        mConfig = getConfig();
        // Deep-link URI; without it the forwarded action and data stay unset.
        final Uri uri = getIntent().getData();
        if (uri != null) {
            mLaunchAction = uri.getQueryParameter("action");
            mLaunchData = uri.getQueryParameter("data");
        }

        // Token, user name and IM token all non-null count as logged in; the two syncs run
        // alongside the delay, and routing does not wait for their results.
        if (mConfig.getToken() != null && mConfig.getUserName() != null
                && mConfig.getImToken() != null) {
            // 获取联系人列表
            getContactList();
            // 获取群组列表
            getGroupRequest();
        } else {
            if (!JPushInterface.isPushStopped(getApplicationContext())) {
                JPushInterface.stopPush(getApplicationContext());
            }
        }

        // Compared against the stored version after the delay; any difference, including a null
        // stored version, clears data and goes to the splash screen, e.g. installed "2.0" against
        // stored "1.9".
        final String appVersion = getVersionName(this);
        Handler h = new Handler();
        h.postDelayed(new Runnable() { // Handler 延迟3秒启动
                    public void run() {
                        if (!appVersion.equals(mConfig.getAppVersion())) {
                            cleanData();
                            toActivity(SplashActivity.class, null);
                            finish();
                        } else {
                            // In every logged-in case a null shareUrl sends the user to login with
                            // get_server true; otherwise a pending push activity wins over a
                            // deep-link action, which wins over a plain start of the main screen.
                            if (mConfig.getToken() != null && mConfig.getUserName() != null
                                    && getConfig().getImToken() != null) {
                                // A non-zero push activity id means push fields are waiting in the
                                // config; they are sent along and then cleared.
                                if (mConfig.getjPushActivityId() != 0) {
                                    if (mConfig.shareUrl == null) {
                                        // 跳转Login
                                        toLogin(true);
                                        finish();
                                    } else {
                                        // 跳转Main
                                        toMainActivityBundleWithJPush(true);
                                    }
                                } else {
                                    // A deep-link action alone opens the main screen with action
                                    // and data but no push fields.
                                    if (!TextUtils.isEmpty(mLaunchAction)) {
                                        if (mConfig.shareUrl == null) {
                                            // 跳转Login
                                            toLogin(true);
                                            finish();
                                        } else {
                                            // 跳转Main
                                            toMainActivityBundleWithJPush(false);
                                        }
                                    } else {
                                        if (mConfig.shareUrl == null) {
                                            // 跳转Login
                                            toLogin(true);
                                            finish();
                                        } else {
                                            // 跳转Main
                                            toActivityWithFinish(MainActivity.class, null);
                                        }
                                    }
                                }
                            } else {
                                // 没有登录信息，跳转到Login
                                toLogin(false);
                                finish();
                            }
                        }
                    }
                }, LAUNCH_TIME);// 这里是启动页显示时间

    }

    /**
     * Forwards the deep-link values and the get_server flag; it does not finish this activity, so
     * every caller calls finish() itself.
     */
    private void toLogin(boolean getServer) {
        Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
        intent.putExtra("action", mLaunchAction);
        intent.putExtra("data", mLaunchData);
        intent.putExtra("get_server", getServer);
        startActivity(intent);
    }




    /**
     * Resets every push field to null or 0 so the data is used once; with the activity id back at
     * 0, the next launch no longer takes the push branch.
     */
    private void clearInfoConfig() {
        Configure config = getConfig();
        config.setjPushAlert(null);
        config.setjPushGroupName(null);
        config.setjPushActivityId(0);
        config.setjPushActivityName(null);
        config.setjPushPoster(null);
        config.setjPushTips(null);
        config.setjPushLatitude(0);
        config.setjPushLongitude(0);
        saveConfig(config);
    }

    /**
     * Copies the stored push fields into a bundle under the keys the main screen reads; it must
     * run before clearInfoConfig empties them.
     */
    private Bundle setInfoBundle() {
        Configure config = getConfig();
        Bundle b = new Bundle();
        b.putString("push_json_alert", config.getjPushAlert());
        b.putString("push_json_group_name", config.getjPushGroupName());
        b.putInt("extra_push_json_activity_id", config.getjPushActivityId());
        b.putString("extra_push_json_activity_name", config.getjPushActivityName());
        b.putString("extra_push_json_poster", config.getjPushPoster());
        b.putString("extra_push_json_tips", config.getjPushTips());
        b.putDouble("map_latitude", config.getjPushLatitude());
        b.putDouble("map_longitude", config.getjPushLongitude());
        return b;
    }

    /**
     * With withJpush true the push bundle plus action and data are sent and the config is cleared;
     * with false only action and data are sent and the push fields stay untouched.
     */
    private void toMainActivityBundleWithJPush(boolean withJpush) {
        if (withJpush) {
            Bundle b = setInfoBundle();
            b.putString("action", mLaunchAction);
            b.putString("data", mLaunchData);
            clearInfoConfig();
            toActivityClearAll(MainActivity.class, b);
        } else {
            Bundle b = new Bundle();
            b.putString("action", mLaunchAction);
            b.putString("data", mLaunchData);
            toActivityClearAll(MainActivity.class, b);
        }
    }




    /**
     * Posts with no body; code "1" with non-null data counts as success.
     */
    private void getGroupRequest() {
        String url = "https://app.example/v1_1_0/api/CreateGroup/GetMyGroups";
        Type type = new TypeToken<BaseResult<List<MyGroupsResult>>>() {
        }.getType();
        ZAINARRequest<BaseResult<List<MyGroupsResult>>> r = new ZAINARRequest<BaseResult<List<MyGroupsResult>>>(
                this, Request.Method.POST, url, null, type, false,
                new Response.Listener<BaseResult<List<MyGroupsResult>>>() {
                    @Override
                    public void onResponse(
                            final BaseResult<List<MyGroupsResult>> response) {
                        response.getMessage();
                        String code = response.getCode();
                        List<MyGroupsResult> mt = response.getData();
                        if ("1".equals(code) && mt != null) {
                            ArrayList<MyGroupsDao> myGroupLists = new ArrayList<MyGroupsDao>();
                            int size = mt.size();
                            for (int i = 0; i < size; i++) {
                                MyGroupsResult mMyGroupsResult = mt.get(i);
                                MyGroupsDao groupCreate = new MyGroupsDao();
                                groupCreate.cloneContent(mMyGroupsResult);
                                // The existing local row, if any, supplies the unread count and
                                // do-not-disturb flag, which the server copy does not keep.
                                MyGroupsDao myGroupsDao = mMyGroupsImpl.getMyGroupByGroupId(mMyGroupsResult.getId());
                                if (myGroupsDao != null) {
                                    groupCreate.setMsgCount(myGroupsDao.getMsgCount());
                                    groupCreate.setDisturb(myGroupsDao.isDisturb());
                                    //同步时将服务器的时间戳和本地的时间戳进行比较，保留最大的时间戳
                                    if(myGroupsDao.getTimeStamp()>groupCreate.getTimeStamp()) {
                                        // Example: local 200 against server 150 keeps 200, while
                                        // server 250 against local 200 keeps 250.
                                        groupCreate.setTimeStamp(myGroupsDao.getTimeStamp());
                                    }
                                }

                                myGroupLists.add(groupCreate);
                            }
                            // Replaces the whole table, so groups missing from the server's list
                            // are dropped locally; a failed or empty response leaves the table as
                            // it was.
                            mMyGroupsImpl.deleteAll();
                            mMyGroupsImpl.insert(myGroupLists);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failed requests close any progress dialog and pass the error to volleyError.
                dismissProgressDialog();
                volleyError(error);
            }
        });
        VolleyUtil.addRequest(r, this);
    }

    private void getContactList() {
        String url = "https://app.example/v1_1_0/api/DataSync/GetSyncData";
        SyncData d = new SyncData();
        // Requests only sync type 1, and the stored snapshot lets the server return only what
        // changed since then.
        int[] types = new int[]{1};
        d.setSyncDataTypes(types);
        d.setSnapshot(getConfig().getSnapshot());
        String json = StringUtil.setObject(d);

        Type type = new TypeToken<BaseResult<SyncData>>() {
        }.getType();

        ZAINARRequest<BaseResult<SyncData>> r = new ZAINARRequest<BaseResult<SyncData>>(
                this, Request.Method.POST, url, json, type, false,
                new Response.Listener<BaseResult<SyncData>>() {
                    @Override
                    public void onResponse(final BaseResult<SyncData> response) {
                        response.getMessage();
                        String code = response.getCode();
                        if ("1".equals(code) && response.getData() != null) {
                            Configure config = getConfig();
                            // The new snapshot is saved before the friend deltas below are
                            // applied.
                            config.setSnapshot(response.getData().getSnapshot());
                            saveConfig(config);
                            List<Friend> mt = response.getData().getDeltaData().getFriend();

                            if (mt != null) {
                                for (Friend contact : mt) {
                                    // Options other than 0, 1 and 2 fall to default and are
                                    // ignored.
                                    switch (contact.getSyncOption()) {
                                        // 新增
                                        case 0:
                                            ContactDao contactsAdd = new ContactDao();
                                            updateContactDB(contactsAdd, contact);
                                            break;
                                        // 更新，只更新本地已存在的联系人
                                        case 1:
                                            if (mContactImpl.getContactByUserId(contact.getUserId()) != null) {
                                                ContactDao contactsUpdate = mContactImpl.getContactByUserId(contact.getUserId());
                                                updateContactDB(contactsUpdate, contact);
                                            }
                                            break;
                                        //删除时，不用管之前没有add过好友。统一delete
                                        case 2:
                                            mContactImpl.delContactByUserId(contact.getUserId());
                                            break;
                                        default:
                                            break;
                                    }

                                }
                            }
                        }


                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                volleyError(error);
            }
        });
        VolleyUtil.addRequest(r, this);

    }


}
