/*
 * Shows the current user's pending group invitations and lets each one be accepted, either from
 * the list row's button or from the group detail screen. The list loads once on create. It reloads
 * whenever a "receiver_new_group" broadcast arrives while the receiver is registered between
 * onStart and onDestroy. mNewGroupList, mAdapter, mDetailGroupId and isAccepted are shared by the
 * network callbacks, the broadcast receiver and the detail-screen result. On back press, the
 * activity reports to its caller whether any invitation was accepted here.
 */
package com.fensano.zainar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.partygroup.PartyGroupDetailInfoActivity;
import com.fensano.zainar.adapter.NewGroupAdapter;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.GroupInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 显示新建Group界面
 */
public class NewGroupActivity extends BaseActivity {

    private Context mContext;
    private TextView mTvTitle;
    private ProgressBar mProgressBar;
    private PullToRefreshListView mPullRefreshListView;
    private ListView mActualListView;
    /**
     * Backing list of mAdapter. It is created once and then only changed in place through clear,
     * addAll and setIsAccepted, so the adapter keeps pointing at the same list object.
     */
    private List<GroupInfo> mNewGroupList;
    private NewGroupAdapter mAdapter;

    /**
     * Becomes true after the first accepted invitation and is never reset. onBackPressed returns
     * it under "is_accepted".
     */
    private boolean isAccepted = false;

    /**
     * Group id of the invitation the detail screen was last opened for.
     */
    private String mDetailGroupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);
        mContext = this;

        initView();
        // initView must run first, because the reply handler writes into mNewGroupList and
        // mAdapter, which initView creates.
        getJoinGroupInvitation();
    }

    /**
     * Loads pending invitations into mNewGroupList, replacing what it held.
     * Runs on create and again on every "receiver_new_group" broadcast.
     */
    private void getJoinGroupInvitation() {
        // The title's progress bar is hidden again in both the success and the error callback.
        showProgressBar(mTvTitle, mProgressBar);
        String url = "https://api.service.example/v1_1_0/api/Group/GetJoinGroupInvitation";
        Type type = new TypeToken<BaseResult<List<GroupInfo>>>() {
        }.getType();
        // Sent as a POST with no body. The reply is parsed as a BaseResult whose data is a list of
        // GroupInfo.
        ZAINARRequest<BaseResult<List<GroupInfo>>> request = new ZAINARRequest<>(this,
                Request.Method.POST, url, null, type, false,
                new Response.Listener<BaseResult<List<GroupInfo>>>() {

                    @Override
                    public void onResponse(BaseResult<List<GroupInfo>> response) {
                        String code = response.getCode();
                        List<GroupInfo> data = response.getData();

                        dismissProgressBar(mTvTitle, mProgressBar);

                        // Code "1" is success and "3" sends the user to LoginActivity after
                        // clearing local data. Any other code only hides the progress bar.
                        if ("1".equals(code)) {
                            // A null data list keeps the rows already shown. A non-null list, even
                            // an empty one, replaces them.
                            if (null != data) {
                                mNewGroupList.clear();
                                mNewGroupList.addAll(data);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else if ("3".equals(code)) {
                            cleanData();
                            toActivityClearAll(LoginActivity.class, null);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressBar(mTvTitle, mProgressBar);
                volleyError(error);
            }
        }
        );
        VolleyUtil.addRequest(request, this);
    }

    @Override
    public void onBackPressed() {
        // Always finishes with RESULT_OK, so the caller reads "is_accepted" rather than the result
        // code to learn whether anything changed.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_accepted", isAccepted);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter registered in onStart holds only this action, so every broadcast
            // delivered here triggers a full reload.
            if (intent.getAction().equals("receiver_new_group")){

                getJoinGroupInvitation();

            }

        }
    };



    @Override
    public void onDestroy() {
        // Undoes the registration made in onStart.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("receiver_new_group");
        // Registration happens in onStart and is removed in onDestroy.
        registerReceiver(receiver, filter);

        super.onStart();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4014 matches the request code used in onItemClick. The row is matched by the group id
        // saved when the detail screen was opened, since the list may have been reloaded meanwhile.
        if (requestCode == 4014 && resultCode == RESULT_OK) {
            for (GroupInfo info : mNewGroupList) {
                if (mDetailGroupId != null && mDetailGroupId.equals(info.getGroupId())) {
                    info.setIsAccepted(true);
                    break;
                }
            }
            // Set even when no row matched mDetailGroupId, because the detail screen reported an
            // acceptance either way.
            isAccepted = true;
            mAdapter.notifyDataSetChanged();
        }
    }

    protected void groupAcceptRequest(final int position) {
        String url = "https://api.service.example/v1_1_0/api/NonGroup/AcceptGroupInvitation";
        Type type = new TypeToken<BaseResult<String>>() {
        }.getType();
        // The row is taken now, so a reload before the reply cannot change which row is marked.
        final GroupInfo info = mNewGroupList.get(position);
        // The request body carries only the invitation's group id.
        JSONObject groupAcceptedJson = RequestJson.getAcceptGroupJson(info.getGroupId());
        ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<>(this,
                Request.Method.POST, url, groupAcceptedJson.toString(), type, false,
                new Response.Listener<BaseResult<String>>() {

                    @Override
                    public void onResponse(BaseResult<String> response) {
                        String message = response.getMessage();
                        String code = response.getCode();
                        String data = response.getData();
                        // "1" marks the captured row accepted. "2" shows the server message, "3"
                        // logs out, and any other code shows a generic error.
                        if ("1".equals(code)) {
                            info.setIsAccepted(true);
                            mAdapter.notifyDataSetChanged();
                            isAccepted = true;
                        } else if ("2".equals(code)) {
                            complain(message);


                        } else if ("3".equals(code)) {
                            cleanData();
                            toActivityClearAll(LoginActivity.class, null);
                        } else {
                            complain(getString(R.string.toast_unknown_error));
                        }

                        dismissProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                volleyError(error);
            }
        }
        );
        VolleyUtil.addRequest(request, this);
    }

    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText(R.string.text_new_group);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_title);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_new_group);
        // Pull gestures are turned off, so this list refreshes only through the broadcast.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mActualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(mActualListView);
        // The list and adapter are built only when no list exists yet.
        if (null == mNewGroupList) {
            mNewGroupList = new ArrayList<>();
            mAdapter = new NewGroupAdapter(mContext, mNewGroupList);
            mActualListView.setAdapter(mAdapter);
        }

        setEmptyViewForListView(getString(R.string.hint_no_new_group_apply), mActualListView);
        mAdapter.setAdapterListener(new NewGroupAdapter.OnNewGroupAdapterListener() {
            @Override
            public void onItemClick(int position) {
                Bundle bundle = new Bundle();
                bundle.putString("reason", "");
                // Saved so that onActivityResult can find the row by group id instead of by
                // position.
                mDetailGroupId = mNewGroupList.get(position).getGroupId();
                bundle.putString("group_id", mDetailGroupId);
                // Passed on to the detail screen, which sends it back with its result.
                bundle.putInt("position",position);
                Intent intent = new Intent(NewGroupActivity.this, PartyGroupDetailInfoActivity.class);
                intent.putExtras(bundle);
                // 4014 is the request code onActivityResult checks before marking a row accepted.
                startActivityForResult(intent,4014);
            }

            @Override
            public void onButtonClick(int position) {
                // Accepts directly from the row's button without opening the detail screen.
                groupAcceptRequest(position);
            }
        });
        mActualListView.setAdapter(mAdapter);
    }

}
