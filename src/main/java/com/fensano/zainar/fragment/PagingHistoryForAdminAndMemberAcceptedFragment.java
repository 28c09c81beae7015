/*
 * Shows a group's paging request records in a pull-to-refresh list and can send a response for a
 * request. The first load starts in onViewCreated. Pull-to-refresh reloads from the start, and
 * reaching the last row loads the next page, using the last record's request time as a cursor.
 * mStartTime and hasMore are shared between those listeners and the response handler. Two
 * broadcast receivers are registered in onStart and unregistered in onDestroy: one sends a
 * response for a given id and the other reacts to a push naming this group, and both end in a
 * first-page reload.
 */
package com.fensano.zainar.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.adapter.CallGroupDetailForMemberAdapter;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.AdminPagingRequestRecords;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Configure;
import com.fensano.zainar.net.pojo.Record;
import com.fensano.zainar.net.pojo.ResponseResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PagingHistoryForAdminAndMemberAcceptedFragment extends BaseFragment {
    /**
     * Page size sent with every request, also compared with each returned page's size to decide
     * whether another page may exist.
     */
    private int pageCount = 10;
    private String groupId;
    /**
     * Cursor for the next page: cleared for a first-page load, otherwise the last loaded record's
     * request time with spaces encoded.
     */
    private String mStartTime = "";
    private String mEndTime = "";
    /**
     * Compared with the start time a response was requested with; a match marks a first-page load,
     * so the list is replaced instead of appended to.
     */
    private String Now = "";
    private PullToRefreshListView mPullRefreshListView;
    private ListView mActualListView;
    /**
     * 1 after a full page came back, so another page may exist; 0 after a short page or while a
     * next-page request is pending.
     */
    private int hasMore;
    private List<Record> mRecords;
    private String mPhoto;
    private CallGroupDetailForMemberAdapter mGroupDetailForMemberAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pull_to_refresh, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When getConfig returns null, groupId keeps its previous value, which is null on a first
        // creation.
        Configure configure = getConfig();
        if (configure != null) {
            groupId = configure.getGroupId();
        }
        showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
        // The response listener uses the list, adapter and pull view that initView assigns on the
        // next line.
        getAdminPagingRequestRecords(groupId, mStartTime, mEndTime, pageCount);
        initView(view);
    }

    @Override
    public void onDestroy() {
        // Both receivers were registered in onStart through the base activity; here they are
        // removed through the context.
        mContext.unregisterReceiver(receiver);
        mContext.unregisterReceiver(receiverPush);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // Each filter holds the one action that the matching receiver checks again inside
        // onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("receiver_response");
        getBaseActivity().registerAppReceiver(receiver, filter);
        IntentFilter filterPush = new IntentFilter();
        filterPush.addAction("receiver_admin_member_paging");
        getBaseActivity().registerAppReceiver(receiverPush, filterPush);
        super.onStart();
    }

    private void initView(View view) {
        mPhoto = getConfig().getPhoto();
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_pull_to_refresh);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Clearing the cursor makes the next response match Now, so the list is replaced
                // with the first page.
                mStartTime = "";
                mEndTime = "";
                getAdminPagingRequestRecords(groupId, mStartTime, mEndTime, pageCount);
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // hasMore drops to 0 right after the request is sent, so repeated last-item
                // callbacks cannot start duplicate loads; only a full page sets it back to 1. With
                // pageCount 10, a page of 10 allows another load, while a page of 7 or an empty
                // page ends paging.
                if (1 == hasMore) {
                    getAdminPagingRequestRecords(groupId, mStartTime, mEndTime, pageCount);
                    hasMore = 0;
                }
            }
        });
        mActualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(mActualListView);
        // The list and adapter are built once per fragment instance, and the response listener
        // uses both without a null check. Each new list view gets the adapter.
        if (mRecords == null) {
            mRecords = new ArrayList<>();
            mGroupDetailForMemberAdapter = new CallGroupDetailForMemberAdapter(mContext, mRecords, mPhoto);
        }
        mActualListView.setAdapter(mGroupDetailForMemberAdapter);
        mActualListView.setEmptyView(view.findViewById(R.id.ll_empty));
    }

    //获取申请记录
    private void getAdminPagingRequestRecords(String groupId, final String startTime, String endTime, final int pageCount) {
        String url = "https://backend.example/v1_1_0/api/Group/GetAdminPagingRequestRecords";
        JSONObject json = RequestJson.getAdminPagingRequestRecordsJson(groupId, startTime, endTime, pageCount);
        // The anonymous TypeToken subclass keeps the full generic type, so Gson can parse the body
        // into BaseResult of AdminPagingRequestRecords.
        Type type = new TypeToken<BaseResult<AdminPagingRequestRecords>>() {
        }.getType();
        ZAINARRequest<BaseResult<AdminPagingRequestRecords>> request = new ZAINARRequest<>(getActivity(), Request.Method.POST, url, json.toString(), type, false, new Response.Listener<BaseResult<AdminPagingRequestRecords>>() {
            @Override
            public void onResponse(BaseResult<AdminPagingRequestRecords> response) {
                AdminPagingRequestRecords data = response.getData();
                String message = response.getMessage();
                String code = response.getCode();
                // Code 1 is success, 2 shows the server's message, 3 clears stored data and opens
                // LoginActivity, and any other code shows a generic error.
                if ("1".equals(code)) {
                    // A missing or empty page leaves the list, cursor and hasMore unchanged, so
                    // paging stops after a last-item request that returns nothing.
                    if (data != null && data.getRecords().size() != 0) {
                        if (data.getRecords().size() < pageCount) {
                            hasMore = 0;
                        } else {
                            hasMore = 1;
                        }
                        // startTime is the value captured when this request was made, not the
                        // current mStartTime, so a later scroll cannot change how this response is
                        // merged.
                        if (Now.equals(startTime)) {
                            mRecords.clear();
                            mRecords.addAll(0, data.getRecords());
                        } else {
                            mRecords.addAll(data.getRecords());
                        }
                        // The cursor becomes the last record's request time with every space
                        // replaced by %20; a value "a b" is sent as "a%20b" in the next page
                        // request.
                        mStartTime = mRecords.get(mRecords.size() - 1).getRequestTime().replace(" ", "%20");
                        mGroupDetailForMemberAdapter.notifyDataSetChanged();
                    }
                } else if ("2".equals(code)) {
                    complain(message);
                } else if ("3".equals(code)) {
                    getBaseActivity().cleanData();
                    getBaseActivity().toActivityClearAll(LoginActivity.class, null);
                } else {
                    complain(getString(R.string.toast_unknown_error));
                }
                // Both run for every response code, so the dialog and the pull indicator close
                // even when the result is an error.
                dismissProgressDialog();
                mPullRefreshListView.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or parse failure the list and cursor stay as they were; only the
                // dialog and refresh state close before the activity reports the error.
                dismissProgressDialog();
                mPullRefreshListView.onRefreshComplete();
                ((BaseActivity) getActivity()).volleyError(error);
            }
        });
        VolleyUtil.addRequest(request, this);
    }

    /**
     * Sends a response for the given id and, on success, reloads the records from the first page
     * so the list shows the updated state; on failure the list is untouched.
     */
    private void responsePagingRequest(String responseId) {
        showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
        String url = "https://backend.example/v1_1_0/api/Group/ResponsePaging";
        JSONObject json = RequestJson.getResponsePagingJson(responseId);
        Type type = new TypeToken<BaseResult<ResponseResult>>() {
        }.getType();
        ZAINARRequest<BaseResult<ResponseResult>> request = new ZAINARRequest<>(getActivity(), Request.Method.POST, url, json.toString(), type, false, new Response.Listener<BaseResult<ResponseResult>>() {
            @Override
            public void onResponse(BaseResult<ResponseResult> response) {
                String message = response.getMessage();
                String code = response.getCode();
                ResponseResult data = response.getData();
                if ("1".equals(code)) {
                    // Empty start and end times make this reload replace the list instead of
                    // appending to it.
                    getAdminPagingRequestRecords(groupId, "", "", pageCount);
                } else if ("2".equals(code)) {
                    complain(message);
                } else if ("3".equals(code)) {
                    getBaseActivity().cleanData();
                    getBaseActivity().toActivityClearAll(LoginActivity.class, null);
                } else {
                    complain(getString(R.string.toast_unknown_error));
                }
                // The reload started above opens no dialog of its own, so closing it here ends the
                // progress display for both requests.
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                ((BaseActivity) getActivity()).volleyError(error);
            }
        });
        VolleyUtil.addRequest(request, this);
    }

    /**
     * Handles the receiver_response broadcast; an intent without a response_id extra is ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("receiver_response")) {
                String responseId = intent.getStringExtra("response_id");
                if (responseId != null) {
                    responsePagingRequest(responseId);
                }
            }
        }
    };
    /**
     * Reloads the first page, with a progress dialog, only when the pushed group id equals the
     * group this fragment shows.
     */
    BroadcastReceiver receiverPush = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("receiver_admin_member_paging")) {
                String pushGroupId = intent.getStringExtra("push_json_groupid");
                if (pushGroupId.equals(groupId)) {
                    showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
                    getAdminPagingRequestRecords(groupId, "", "", pageCount);
                }
            }
        }
    };
}
