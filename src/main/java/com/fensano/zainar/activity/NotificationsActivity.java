/*
 * Shows the user's notifications as a paged list, newest first, and routes a tapped notification
 * to a party, user or group detail screen according to its message type. A pull refresh clears the
 * mEndTime cursor and requests the first page. Scrolling to the last row requests the page after
 * the current cursor, but only when the previous page came back full. A long press asks for
 * confirmation and then deletes the notification through ProcessMessage, removing the row once the
 * server answers with code "1".
 */
package com.fensano.zainar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.partygroup.PartyDetailNewActivity;
import com.fensano.zainar.activity.partygroup.PartyGroupDetailActivity;
import com.fensano.zainar.adapter.NotificationAdapter;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.MsgBody;
import com.fensano.zainar.net.pojo.NotificationMsg;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.TwoButtonDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NotificationsActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private PullToRefreshListView mPullRefreshListView;
    private List<NotificationMsg> mNotifications;
    private ListView mActualListView;
    private NotificationAdapter mAdapter;

    /**
     * Stays "" in this code and is sent as the start of the requested range on every page request.
     */
    private String mStartTime = "";

    /**
     * Paging cursor holding the timestamp of the last row shown. "" means the next reply is a
     * first page.
     */
    private String mEndTime = "";
    /**
     * Never changes from "", so `Now.equals(mEndTime)` is true exactly when the cursor has been
     * cleared by a refresh.
     */
    private String Now = "";

    private TwoButtonDialog mDialog;

    private CustomDialog mDeleteDlg;

    /**
     * 1 when the last page returned a full pageCount of rows, meaning more may follow. Otherwise
     * 0.
     */
    private int hasMore;
    /**
     * Page size. It is also the threshold that decides hasMore: a reply with fewer than 10 rows
     * ends paging.
     */
    private int pageCount = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulltorefresh);
        mContext = this;
        initView();
        doListRefreshing(mPullRefreshListView);
    }

    private void initView() {
        setTitle(getString(R.string.title_msg));
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_pulltorefresh);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time, in abbreviated form.
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                doRefresh();

            }
        });

        mPullRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {

                        // Only one next-page request is sent per full page. Setting hasMore to 0
                        // right after the call stops repeated last-item events from sending
                        // duplicates until the reply sets it again.
                        if (hasMore == 1) {
                            requestNotifications(mStartTime, mEndTime, pageCount);

                            hasMore = 0;
                        }
                    }
                });
        mActualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(mActualListView);

        // The list and adapter are created only when no list exists yet.
        if (null == mNotifications) {
            mNotifications = new ArrayList<>();

            mAdapter = new NotificationAdapter(mContext, mNotifications);
            mActualListView.setAdapter(mAdapter);
        }

        setEmptyViewForListView(getString(R.string.hint_no_notification), mActualListView);

        mAdapter.setAdapterListener(new NotificationAdapter.NotificationListener() {
            @Override
            public void onItemClick(int position) {
                // Message type selects the target screen. Types not listed in the cases do nothing
                // on tap.
                int msgType =mNotifications.get(position).getMsgType();
                MsgBody body =mNotifications.get(position).getBody();


                Intent intent;
                Bundle bundle = new Bundle();
                switch (msgType){



                    // Types 6, 7, 8, 9, 10 and 13 open the party detail screen for the body's
                    // activity id.
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 13:

                         intent= new Intent(mContext,PartyDetailNewActivity.class);
                        bundle.putInt("activity_id",body.getActivityId());
                        bundle.putBoolean("extra_from_notification", true);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        break;

                    case 12:

                        // Type 12 opens the sender's user profile. "user_detail_button" is set to
                        // 0.
                        intent= new Intent(mContext,UserDetailInfoActivity.class);
                        bundle.putInt("id", body.getUserId());
                        bundle.putInt("user_detail_button", 0);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        break;
                    case 11:

                        intent= new Intent(mContext,PartyGroupDetailActivity.class);
                        bundle.putString("group_id", body.getGroupId());
                        bundle.putString("group_name",body.getSource());
                        bundle.putBoolean("extra_from_notification", true);
                        // Group role 1 is passed when the logged-in user's id equals the group's
                        // admin id, and 0 otherwise. Type 2 below builds the same extras.
                        if (getConfig().getId() == body.getAdminId()) {
                            bundle.putInt("group_role", 1);
                        } else {
                            bundle.putInt("group_role", 0);
                        }
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 2:

                        intent= new Intent(mContext,PartyGroupDetailActivity.class);
                        bundle.putString("group_id", body.getGroupId());
                        bundle.putString("group_name",body.getSource());
                        bundle.putBoolean("extra_from_notification", true);

                        if (getConfig().getId() == body.getAdminId()) {
                            bundle.putInt("group_role", 1);
                        } else {
                            bundle.putInt("group_role", 0);
                        }
                        intent.putExtras(bundle);
                        startActivity(intent);

                        break;
                }

            }

            @Override
            public void onItenLongClick(int position) {
                // A long press asks before deleting.
                showDeleteDlg(position);

            }
        });
    }

    private void showDeleteDlg(final int position) {
        // The dialog and its cancel button are built only on the first use.
        if (null == mDeleteDlg) {
            mDeleteDlg = new CustomDialog(this);
            mDeleteDlg.setTitle(R.string.dialog_tips);
            mDeleteDlg.setMessage(R.string.dialog_delete_msg);
            mDeleteDlg.setNegativeButton(R.string.text_cancel, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDeleteDlg.dismiss();
                }
            });
            mDeleteDlg.setCanceledOnTouchOutside(true);
            mDeleteDlg.setCancelable(true);

        }
        // The confirm listener is replaced on every call, so it deletes the row that was
        // long-pressed this time and not the one from the first use.
        mDeleteDlg.setPositiveButton(R.string.text_confirm, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDeleteDlg.dismiss();
                // 发送网络请求删除这条信息
                processMSG(position, 2);
            }
        });
        mDeleteDlg.show();



    }

    private void getTwoButtonDialog(final int position) {


        // A new dialog is built only when none is showing, so a call made while it is open does
        // nothing. Confirming deletes that row with option 2.
        if (null == mDialog || !mDialog.isShowing()) {
            //非空判断

            mDialog = new TwoButtonDialog(mContext,
                    R.style.NormalDialog, new TwoButtonDialog.TwoButtonDialogButtonListener() {


                @Override
                public void onClick(View v) {

                    switch (v.getId()) {

                        case R.id.btn_confirm:

                            mDialog.dismiss();
                            processMSG(position, 2);

                            break;

                        case R.id.btn_cancel:

                            mDialog.dismiss();
                            break;
                    }


                }
            },mContext.getString(R.string.dialog_delete_msg));


            mDialog.show();
        }


    }


    /**
     * Option 2 deletes. A row is removed only when the reply has code "1" and option is 2.
     * The row at position is taken when the request is sent, and that same row is removed when
     * the reply arrives.
     */
    private void processMSG(final int position, final int option) {
        String url = "https://api.service.example/v1_1_0/api/Message/ProcessMessage";

        Type type = new TypeToken<BaseResult<String>>(){}.getType();

        // The row is captured when the request is sent, because the list can change before the
        // reply arrives.
        final NotificationMsg item = mNotifications.get(position);
        int msgType = item.getMsgType();
        int Id = item.getId();

        // The body carries the message type, the message id and the option.
        JSONObject json = RequestJson.getDealValidationMSG(msgType,Id,option);


        ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<>(this,
                Request.Method.POST, url, json.toString(), type, false,
                new Response.Listener<BaseResult<String>>() {

                    @Override
                    public void onResponse(BaseResult<String> response) {
                        response.getMessage();
                        String code = response.getCode();
                        if ("1".equals(code)) {

                            switch (option){

                                case 2:

                                    // Removes the row by object rather than by index, so a refresh
                                    // or an appended page between the request and the reply cannot
                                    // make it delete a different row.
                                    mNotifications.remove(item);
                                    mAdapter.notifyDataSetChanged();

                                    break;
                            }

                        } else if ("2".equals(code)) {
                            // code 2: nothing is shown

                        } else if ("3".equals(code)) {
                            // Code "3" clears local data and restarts at LoginActivity.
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

    private void doRefresh() {

        //标记头
        mStartTime = "";
        // Clearing the cursor makes `Now.equals(mEndTime)` true, so the reply is treated as a
        // fresh first page that replaces the list.
        mEndTime = "";

        requestNotifications(mStartTime, mEndTime, pageCount);
    }

    private void requestNotifications(String startTime, String endTime, final int pageCount) {
        String url = "https://api.service.example/v1_1_0/api/Message/GetNotifications";

        // The body is built from the fields mStartTime and mEndTime.
        JSONObject json = RequestJson.getNotificationJson(mStartTime, mEndTime, pageCount);

        Type type = new TypeToken<BaseResult<List<NotificationMsg>>>() {
        }.getType();

        ZAINARRequest<BaseResult<List<NotificationMsg>>> request = new ZAINARRequest<>(this,
                Request.Method.POST, url, json.toString(), type, false,
                new Response.Listener<BaseResult<List<NotificationMsg>>>() {
                    @Override
                    public void onResponse(BaseResult<List<NotificationMsg>> response) {

                        List<NotificationMsg> data = response.getData();
                        String message = response.getMessage();
                        String code = response.getCode();

                        // Example: a refresh returns 10 rows, so the list holds 10 rows, hasMore
                        // is 1 and the cursor moves to row 10's timestamp. The next page returns 4
                        // rows, which are appended for 14 in total, and hasMore becomes 0.
                        if ("1".equals(code)) {

                            if (data != null) {

                                // The first page after a refresh replaces the old rows, even when
                                // empty. An empty later page leaves the list, the cursor and
                                // hasMore unchanged. A null page clears the list.
                                if (Now.equals(mEndTime)) {
                                    mNotifications.clear();
                                }
                                // The cursor and hasMore are updated only when this page has rows.
                                // The cursor then moves to the body timestamp of the last row in
                                // the whole list.
                                if (data.size() != 0) {
                                    if (data.size() < pageCount) {

                                        hasMore = 0;

                                    } else {

                                        hasMore = 1;
                                    }

                                    if (Now.equals(mEndTime)) {
                                        mNotifications.clear();
                                        mNotifications.addAll(data);
                                    } else {
                                        mNotifications.addAll(data);
                                    }

                                    //标尾
                                    mEndTime = mNotifications.get(mNotifications.size() - 1).getBody().getTimestamp();
                                }

                            } else {
                                // A null data list with code "1" empties the list, whatever page
                                // was requested.
                                mNotifications.clear();

                            }

                            mAdapter.notifyDataSetChanged();

                        } else if ("2".equals(code)) {
                            complain(message);
                        } else if ("3".equals(code)) {
                            cleanData();
                            toActivityClearAll(LoginActivity.class, null);
                        } else {
                            complain(getString(R.string.toast_unknown_error));
                        }

                        dismissProgressDialog();
                        // The pull header is reset in both the reply and the error path, so a
                        // failed request does not leave the list stuck in refreshing state.
                        mPullRefreshListView.onRefreshComplete();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                mPullRefreshListView.onRefreshComplete();
                volleyError(error);
            }
        }
        );
        VolleyUtil.addRequest(request, this);
    }
}
