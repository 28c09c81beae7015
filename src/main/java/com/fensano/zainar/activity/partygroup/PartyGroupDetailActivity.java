package com.fensano.zainar.activity.partygroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.db.dao.MyGroupsDao;
import com.fensano.zainar.fragment.PartyListFragment;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Configure;
import com.fensano.zainar.net.pojo.GroupResult;
import com.fensano.zainar.util.ComUtilities;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * 派对群详情（包括进行中、未开始和历史派对页面）
 *
 */
public class PartyGroupDetailActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private RelativeLayout mRlyChat;
    private RelativeLayout mRlyCreate;
    private RelativeLayout mRlySetting;

    private ViewPager mPager;
    private PartyStateAdapter mAdapter;

    private TextView mTvStart;
    private TextView mTvUnstart;
    private TextView mTvHistory;
    private boolean isInit;
    private TextView mTvTitle;
    private ProgressBar mProgressBar;
    private int mGroupIndex;
    private TextView mTvMsgCount;

    private PartyListFragment mStart;
    private PartyListFragment mUnstart;
    private PartyListFragment mHistory;
    private boolean isFromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_party_group_detail);
        // The group id and role are also saved into the configuration as the current group.
        Bundle bundle = getBundle();
        if (null != bundle) {
            mGroupName = bundle.getString("group_name");
            mGroupId = bundle.getString("group_id");
            mGroupRole = bundle.getInt("group_role");
            mGroupIndex = bundle.getInt("group_index");
            // This flag is read only here, not in onNewIntent.
            isFromNotification = bundle.getBoolean("extra_from_notification");

            Configure config = getConfig();
            config.setGroupId(mGroupId);
            config.setGroupRole(mGroupRole);
            saveConfig(config);
        }

        if(isFromNotification) {
            // When the screen is opened from a notification, membership is rechecked with the
            // server. A join state other than 1 shows a no-permission dialog.
            getGroupDetail2Requset(mGroupId);
        }

        initView();
        // This makes the first onResume skip the refresh, since the pages were only just created.
        // Later resumes refresh every page that exists.
        isInit = true;
        setMsgCount();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            mGroupName = bundle.getString("group_name");
            mGroupId = bundle.getString("group_id");
            mGroupRole = bundle.getInt("group_role");
            mGroupIndex = bundle.getInt("group_index");

            Configure config = getConfig();
            config.setGroupId(mGroupId);
            config.setGroupRole(mGroupRole);
            saveConfig(config);
        }
        // The instance is reused. The title and tab are updated here because onCreate does not run
        // again.
        setTitle(mGroupName);
        // The tab is selected directly because the pager reports a page change only when the item
        // differs from the current one.
        selectTab(mGroupIndex);
        mPager.setCurrentItem(mGroupIndex);
    }

    private void setMsgCount() {
        MyGroupsDao dao = mMyGroupsImpl.getMyGroupByGroupId(mGroupId);
        if (null != dao) {
            // A count above 99 shows a capped label (150 shows text_msg_99), 1 to 99 shows the
            // number, and 0 or no stored group hides the badge.
            if (dao.getMsgCount() > 99) {
                mTvMsgCount.setText(R.string.text_msg_99);
                mTvMsgCount.setVisibility(View.VISIBLE);
            } else {
                if (dao.getMsgCount() > 0) {
                    mTvMsgCount.setText("" + dao.getMsgCount());
                    mTvMsgCount.setVisibility(View.VISIBLE);
                } else {
                    mTvMsgCount.setVisibility(View.GONE);
                }
            }
        } else {
            mTvMsgCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.rly_bottom_chat:
                ComUtilities.startChatGroup(PartyGroupDetailActivity.this, mGroupId, mGroupName);
                break;
            case R.id.tv_party_start:// 派对主页（开始）
                mPager.setCurrentItem(0);
                break;
            case R.id.tv_party_unstart:// 派对主页（未开始）
                mPager.setCurrentItem(1);
                break;
            case R.id.tv_party_history:// 派对主页（历史）
                mPager.setCurrentItem(2);
                break;
            case R.id.rly_bottom_create://创建派对
                intent = new Intent(this, CreatePartyActivity.class);
                bundle.putString("group_id", mGroupId);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.rly_bottom_setting:// 群设置
                // Role 0 opens the member settings; any other role opens the admin settings.
                if (mGroupRole == 0) {
                    intent = new Intent(PartyGroupDetailActivity.this, PartyGroupSettingForMemberActivity.class);
                } else {
                    intent = new Intent(PartyGroupDetailActivity.this, PartyGroupSettingForAdminActivity.class);
                }
                bundle.putString("group_id", mGroupId);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

        }
    }

    /**
     * Pages 0, 1 and 2 are the started, not-started and history tabs. Any other index leaves the
     * selection unchanged.
     */
    private void selectTab(int index) {
        if (index == 0) {
            mTvStart.setSelected(true);
            mTvUnstart.setSelected(false);
            mTvHistory.setSelected(false);
        } else if (index == 1) {
            mTvStart.setSelected(false);
            mTvUnstart.setSelected(true);
            mTvHistory.setSelected(false);
        } else if (index == 2) {
            mTvStart.setSelected(false);
            mTvUnstart.setSelected(false);
            mTvHistory.setSelected(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        refreshParty(position);

    }

    private void refreshParty(int position) {
        // Fragments are created lazily by the adapter, so any of them may still be null here.
        if (position == 0) {
            if (null != mStart) {
                mStart.onRefresh();
            }
        } else if (position == 1) {
            if (null != mUnstart) {
                mUnstart.onRefresh();
            }
        } else if (position == 2) {
            if (null != mHistory) {
                mHistory.onRefresh();
            }
        }
    }

    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_title);
        mTvTitle.setText(mGroupName);

        mTvStart = (TextView) findViewById(R.id.tv_party_start);
        mTvUnstart = (TextView) findViewById(R.id.tv_party_unstart);
        mTvHistory = (TextView) findViewById(R.id.tv_party_history);

        mRlyChat = (RelativeLayout) findViewById(R.id.rly_bottom_chat);
        mRlyCreate = (RelativeLayout) findViewById(R.id.rly_bottom_create);
        mRlySetting = (RelativeLayout) findViewById(R.id.rly_bottom_setting);
        mTvMsgCount = (TextView) findViewById(R.id.tv_count_bottom);

        mTvStart.setOnClickListener(this);
        mTvUnstart.setOnClickListener(this);
        mTvHistory.setOnClickListener(this);
        mRlyChat.setOnClickListener(this);
        mRlyCreate.setOnClickListener(this);
        mRlySetting.setOnClickListener(this);

        mPager = (ViewPager) findViewById(R.id.pager);
        mAdapter = new PartyStateAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);
        selectTab(mGroupIndex);
        mPager.setCurrentItem(mGroupIndex);
    }

    public void showProgress() {
        showProgressBar(mTvTitle, mProgressBar);
    }

    public void dismissProgress() {
        dismissProgressBar(mTvTitle, mProgressBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isInit) {
            mAdapter.setRefresh();
        }
        isInit = false;
        setMsgCount();
    }

    /**
     * The fragments are also kept in activity fields so that refreshes can reach them. getItem
     * reuses those instances instead of creating new ones.
     */
    private class PartyStateAdapter extends FragmentStatePagerAdapter {

        public PartyStateAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setRefresh() {

            if (null != mStart) {
                mStart.onRefresh();
            }
            if (null != mUnstart) {
                mUnstart.onRefresh();
            }
            if (null != mHistory) {
                mHistory.onRefresh();
            }

        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                if (null == mStart) {
                    // Page order and fragment argument differ: the started page passes 1, and the
                    // not-started page passes 0.
                    mStart = PartyListFragment.newInstance(PartyListFragment.TYPE_START);
                }
                fragment = mStart;

            } else if (position == 1) {
                if (null == mUnstart) {
                    mUnstart = PartyListFragment.newInstance(PartyListFragment.TYPE_UNSTART);
                }
                fragment = mUnstart;
            } else if (position == 2) {
                if (null == mHistory) {
                    mHistory = PartyListFragment.newInstance(PartyListFragment.TYPE_HISTORY);
                }
                fragment = mHistory;
            } else {
                fragment = mStart;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

    }


    // 接收新消息
    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered only while the screen is visible, and onStop must undo it
        // exactly once. Unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        IntentFilter filter = new IntentFilter();
        filter.addAction("receiver_im_message");
        registerReceiver(msgReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(msgReceiver);
    }

    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("receiver_im_message")) {
                String targetId = intent.getStringExtra("key_msg_target_id");
                // Only messages for this group update the badge. Counts that arrive while the
                // screen is stopped are picked up by setMsgCount in onResume.
                if (targetId.equals(mGroupId)) {
                    setMsgCount();
                }
            }
        }
    };

    // ==============http==============

    /**
     * 获取群信息
     */
    private void getGroupDetail2Requset(String groupId) {

        String url = "https://api.example/v1_1_0/api/Group/GetGroupDetail2";
        JSONObject json = RequestJson.getPartyGroupDetailJson(groupId);
        Type type = new TypeToken<BaseResult<GroupResult>>(){}.getType();

        ZAINARRequest<BaseResult<GroupResult>> request = new ZAINARRequest<BaseResult<GroupResult>>(this,
                Method.POST, url, json.toString(), type, false,
                new Response.Listener<BaseResult<GroupResult>>() {
                    @Override
                    public void onResponse(BaseResult<GroupResult> response) {

                        dismissProgressDialog();
                        response.getMessage();
                        String code = response.getCode();
                        GroupResult data = response.getData();
                        // Codes other than "1" and "3" are ignored without any message to the
                        // user.
                        if ("1".equals(code)) {
                            if(null != data) {
                                if(1 != data.getJoinState()) {
                                    showSureDialog(getString(R.string.dialog_no_group_right), true);
                                }
                            }
                        } else if ("3".equals(code)) {
                            cleanData();
                            // Code "3" clears local data and restarts at the login screen with the
                            // back stack cleared.
                            toActivityClearAll(LoginActivity.class, null);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                volleyError(error);
            }
        });
        VolleyUtil.addRequest(request, this);
    }
}
