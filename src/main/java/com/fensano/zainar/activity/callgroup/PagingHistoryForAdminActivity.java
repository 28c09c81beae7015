/*
 * Shows a group's paging history in a pull-to-refresh list, fetched page by page from a POST
 * endpoint through Volley. mStartTime works as a cursor: an empty value asks for the newest page,
 * which replaces the list, and any other value asks for the page following the last record shown,
 * which is appended. After each successful page the cursor moves to the last record's time, and
 * hasMore records whether a full page arrived. Pulling down resets the cursor, and reaching the
 * last row asks for the next page only while hasMore is 1.
 */
package com.fensano.zainar.activity.callgroup;

import android.os.Bundle;
import android.text.format.DateUtils;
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
import com.fensano.zainar.net.pojo.PagingHistoryRequest;
import com.fensano.zainar.net.pojo.PagingHistoryRequests;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PagingHistoryForAdminActivity extends BaseActivity {
    private PullToRefreshListView mPullRefreshListView;
    private ListView mActualListView;
    private List<PagingHistoryRequest> mPagingHistoryRequests;
    private PagingHistoryForAdminAdapter mPagingHistoryForAdminAdapter;
    /**
     * Set to 1 when the last page was full, so another page may follow. It is 0 otherwise, and
     * also while a next-page request is in flight.
     */
    private int hasMore;
    private int pageCount = 10;  // 页面中的数据条数
    private String Now = "";       // 请求最新数据的时候，传入
    private String mStartTime = "";
    private String mEndTime = "";
    private String mPhoto;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paging_history_for_admin);

        // 获取组名称和组ID
        Bundle bundle = getBundle();
        if (bundle != null) {
            mGroupName = bundle.getString("group_name");
            mGroupId = bundle.getString("group_id");
        }

        // The request is sent before initView runs, but Volley delivers its response later on the
        // main thread. By then onCreate has built the list and adapter that the response writes
        // into.
        showProgressDialog(getString(R.string.dialog_tips),getString(R.string.dialog_loading));
        // 获取寻呼记录
        getPagingHistory(mGroupId, mStartTime, mEndTime, pageCount);

        initView();
    }

    private void initView() {
        setTitle(getString(R.string.title_pading_history));

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_paging_history_for_admin);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                String label = DateUtils.formatDateTime(PagingHistoryForAdminActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);


                // Clearing the cursor fetches the newest page, which then matches Now and replaces
                // the list.
                mStartTime = "";
                mEndTime = "";
                getPagingHistory(mGroupId, mStartTime, mEndTime, pageCount);
            }

        });
        // 滑到底部时加载更多
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (1 == hasMore) {
                    getPagingHistory(mGroupId, mStartTime, mEndTime, pageCount);
                    // Cleared right after sending so that repeated scrolls to the bottom cannot
                    // request the same page again. A non-empty response sets it again from the
                    // page size.
                    hasMore = 0;
                } else {
                    complain("没有更多寻呼记录了！");
                }

            }
        });
        mActualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(mActualListView);

        // The list and adapter are created once, and the same list is then changed in place, so
        // notifyDataSetChanged is enough to redraw.
        if (mPagingHistoryRequests == null) {
            mPagingHistoryRequests = new ArrayList<>();
            mPagingHistoryForAdminAdapter = new PagingHistoryForAdminAdapter(this, mPagingHistoryRequests,mPhoto);
            mActualListView.setAdapter(mPagingHistoryForAdminAdapter);
        }

        // ll_empty is shown while the adapter has no rows.
        mActualListView.setEmptyView(findViewById(R.id.ll_empty));

    }

    //  获取寻呼记录
    private void getPagingHistory(final String groupId, final String startTime, String endTime, final int pageCount) {
        String url = "https://api.example/v1_1_0/api/Group/GetPagingHistory";
        JSONObject json = RequestJson.getPagingHistoryJson(groupId, startTime, endTime, pageCount);
        Type type = new TypeToken<BaseResult<PagingHistoryRequests>>() {
        }.getType();
        ZAINARRequest<BaseResult<PagingHistoryRequests>> request = new ZAINARRequest<>(
                this, Request.Method.POST, url, json.toString(), type, false,
                new Response.Listener<BaseResult<PagingHistoryRequests>>() {
                    @Override
                    public void onResponse(BaseResult<PagingHistoryRequests> response) {
                        String message = response.getMessage();
                        String code = response.getCode();
                        PagingHistoryRequests data = response.getData();
                        // Code 1 means success, 2 carries a message for the user, and 3 clears
                        // stored data and returns to the login screen. Any other code shows a
                        // generic error. An empty or missing page changes nothing.
                        if ("1".equals(code)) {
                            if (data != null && data.getRequests().size() != 0) {
                                // With pageCount 10, a page of 10 records sets hasMore to 1 and a
                                // page of 7 sets it to 0.
                                if (data.getRequests().size() < pageCount) {
                                    hasMore = 0;
                                } else {
                                    hasMore = 1;
                                }

                                // 拉取最新数据
                                if(Now.equals(startTime)){
                                    mPagingHistoryRequests.clear();
                                    mPagingHistoryRequests.addAll(0,data.getRequests());
                                }else {
                                    mPagingHistoryRequests.addAll(data.getRequests());
                                }



                                // 以最后一条记录的时间作为下一页的起始时间
                                mStartTime = mPagingHistoryRequests.get(mPagingHistoryRequests.size() - 1).getRequestTime().replace(" ", "%20");
                                // The redraw comes after both the list and the cursor are updated.
                                // The stored cursor has its spaces replaced by %20.
                                mPagingHistoryForAdminAdapter.notifyDataSetChanged();

                            }
                        } else if ("2".equals(code)) {
                            complain(message);
                        } else if ("3".equals(code)) {
                            cleanData();
                            toActivityClearAll(LoginActivity.class, null);
                        } else {
                            complain(getString(R.string.toast_unknown_error));
                        }
                        // Every response path, like the error listener below, dismisses the
                        // progress dialog and ends the pull-to-refresh animation, so neither is
                        // left running.
                        dismissProgressDialog();
                        mPullRefreshListView.onRefreshComplete();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        mPullRefreshListView.onRefreshComplete();
                        volleyError(error);
                    }

                });
        VolleyUtil.addRequest(request, this);

    }

}
