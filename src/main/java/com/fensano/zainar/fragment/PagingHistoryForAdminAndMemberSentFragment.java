/*
 * Shows a group's paging history requests in a pull-to-refresh list, loaded one page at a time.
 * onViewCreated starts the first load and builds the list. Pull-to-refresh clears the cursor and
 * reloads, and reaching the last row loads the next page from mStartTime. The response handler
 * shares mStartTime and hasMore with those listeners: it replaces or appends entries, moves the
 * cursor to the last entry's request time, and decides whether another page may exist.
 */
package com.fensano.zainar.fragment;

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
import com.fensano.zainar.adapter.PagingHistoryForAdminAdapter;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Configure;
import com.fensano.zainar.net.pojo.PagingHistoryRequest;
import com.fensano.zainar.net.pojo.PagingHistoryRequests;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PagingHistoryForAdminAndMemberSentFragment extends BaseFragment {

    /**
     * Page size sent with each request; a response with fewer entries than this ends paging.
     */
    private int pageCount = 10;
    private String groupId;
    /**
     * A request whose start time equals this is treated as a first page, so the list is cleared
     * before results are added.
     */
    private String Now = "";
    private String mStartTime = "";
    private String mEndTime = "";
    /**
     * Set to 1 by a full page and cleared when the next page is requested, so scrolling to the end
     * cannot queue a second next-page load.
     */
    private int hasMore;
    private String mPhoto;
    private PullToRefreshListView mPullRefreshListView;
    private ListView mActualListView;
    private List<PagingHistoryRequest> mPagingHistoryRequests;
    private PagingHistoryForAdminAdapter mPagingHistoryForAdminAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pull_to_refresh, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Configure configure = getConfig();
        if (configure != null) {
            groupId = configure.getGroupId();
        }
        showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
        // The response listener reads the list, adapter and pull view that initView assigns on the
        // next line.
        getPagingHistory(groupId, mStartTime, mEndTime, pageCount);
        initView(view);
    }

    /**
     * Posts the group id, time range and page size, then merges the returned requests into
     * mPagingHistoryRequests and advances mStartTime.
     */
    private void getPagingHistory(String groupId, final String startTime, String endTime, final int pageCount) {
        String url = "https://backend.example/v1_1_0/api/Group/GetPagingHistory";
        JSONObject json = RequestJson.getPagingHistoryJson(groupId, startTime, endTime, pageCount);
        Type type = new TypeToken<BaseResult<PagingHistoryRequests>>() {
        }.getType();
        ZAINARRequest<BaseResult<PagingHistoryRequests>> request = new ZAINARRequest<>(getActivity(), Request.Method.POST, url, json.toString(), type, false, new Response.Listener<BaseResult<PagingHistoryRequests>>() {
            @Override
            public void onResponse(BaseResult<PagingHistoryRequests> response) {
                PagingHistoryRequests data = response.getData();
                String message = response.getMessage();
                String code = response.getCode();
                if ("1".equals(code)) {
                    // With pageCount 10, a page of 10 entries sets hasMore to 1 and a page of 4
                    // sets it to 0; zero entries leave the list, cursor and hasMore unchanged.
                    if (data != null && data.getRequests().size() != 0) {
                        if (data.getRequests().size()<pageCount){
                            hasMore = 0;
                        }else{
                            hasMore = 1;
                        }
                        // startTime is the value captured when this request was made. A first page
                        // replaces the list, and later pages are appended in server order.
                        if (Now.equals(startTime)) {
                            mPagingHistoryRequests.clear();
                            mPagingHistoryRequests.addAll(data.getRequests());
                        } else {
                            mPagingHistoryRequests.addAll(data.getRequests());
                        }
                        // Every space in the last entry's request time becomes %20 before the
                        // value is used as the next cursor.
                        mStartTime = mPagingHistoryRequests.get(mPagingHistoryRequests.size() - 1).getRequestTime().replace(" ", "%20");
                        mPagingHistoryForAdminAdapter.notifyDataSetChanged();
                    }
                } else if ("2".equals(code)) {
                    complain(message);
                } else if ("3".equals(code)) {
                    getBaseActivity().cleanData();
                    getBaseActivity().toActivityClearAll(LoginActivity.class, null);
                } else {
                    complain(getString(R.string.toast_unknown_error));
                }
                // Runs for every response code, so the dialog and the pull indicator close on
                // errors too.
                dismissProgressDialog();
                mPullRefreshListView.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves the list and cursor untouched; the activity reports the
                // error.
                dismissProgressDialog();
                mPullRefreshListView.onRefreshComplete();
                ((BaseActivity) getActivity()).volleyError(error);
            }
        });
        VolleyUtil.addRequest(request, this);
    }

    private void initView(View view) {
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_pull_to_refresh);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Resetting both times makes the reload count as a first page that replaces the
                // list.
                mStartTime = "";
                mEndTime = "";
                getPagingHistory(groupId, mStartTime, mEndTime, pageCount);
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The flag is cleared after sending, so only a full page from the server
                // re-enables loading.
                if (1 == hasMore) {
                    getPagingHistory(groupId, mStartTime, mEndTime, pageCount);
                    hasMore = 0;
                }
            }
        });
        mActualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(mActualListView);
        // Built once per fragment instance, and the response listener uses both without a null
        // check. Each new list view gets the adapter.
        if (mPagingHistoryRequests == null) {
            mPagingHistoryRequests = new ArrayList<>();
            mPagingHistoryForAdminAdapter = new PagingHistoryForAdminAdapter(mContext, mPagingHistoryRequests, mPhoto);
        }
        // setEmptyView shows ll_empty whenever the adapter has no entries.
        mActualListView.setAdapter(mPagingHistoryForAdminAdapter);
        mActualListView.setEmptyView(view.findViewById(R.id.ll_empty));
    }
}
