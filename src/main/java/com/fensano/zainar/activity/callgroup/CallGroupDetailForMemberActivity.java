/*
 * Shows a group's paging requests to a member as a pull-to-refresh list and lets the member answer
 * them. onCreate reads the group from the launch bundle, shows a progress dialog and asks the
 * server for the newest page. Each successful response either replaces or extends mRecords, moves
 * the mStartTime cursor to the last record's request time and redraws through the adapter. Pulling
 * down or a push broadcast for this group resets the cursor and reloads, and reaching the list end
 * loads the next page while hasMore is 1. A response broadcast posts the member's answer, and a
 * successful answer reloads the first page.
 */
package com.fensano.zainar.activity.callgroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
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
import com.fensano.zainar.net.pojo.Record;
import com.fensano.zainar.net.pojo.ResponseResult;
import com.fensano.zainar.util.LogHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *    <p>群成员寻呼及响应界面</p>
 */
public class CallGroupDetailForMemberActivity extends BaseActivity implements
		View.OnClickListener{

    /**
     * Tag passed to every LogHelper call in this screen.
     */
    private String TAG = "GroupDetailForMemberActivity";

    /**
     * Created once in initView and handed to the adapter; each load changes it in place and then
     * calls notifyDataSetChanged.
     */
    private List<Record> mRecords;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mActualListView;
	private CallGroupDetailForMemberAdapter mGroupDetailForMemberAdapter;
	private String mPhoto;
	private ImageButton mBtnSetting;
	/**
	 * Page size sent as count, and the threshold that decides hasMore: a page shorter than this
	 * means the server has nothing older.
	 */
	private int pageCount = 10;
	/**
	 * Paging cursor holding the request time of the last loaded record; refresh and push reset it
	 * so the next load starts from the newest records.
	 */
	private String mStartTime = "";
	private String mEndTime = "";
	/**
	 * Compared with the startTime a request was sent with, to choose between replacing the list
	 * and appending to it.
	 */
	private String Now = "";
	/**
	 * Set to 1 when the last page came back full and to 0 when it came back short.
	 */
	private int hasMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail_for_member);

		Bundle bundle = getBundle();
		if (bundle != null) {
			mGroupName = bundle.getString("group_name");
			mGroupId = bundle.getString("group_id");
			mGroupRole = bundle.getInt("group_role");
		}

		showProgressDialog(getString(R.string.dialog_tips),
				getString(R.string.dialog_loading));
		// The request is queued before initView builds the list and adapter that its callback
		// touches; this relies on Volley delivering responses on the main thread after onCreate
		// returns.
		getAdminPagingRequestRecords(mGroupId, mStartTime, mEndTime, pageCount);

		initView();
	}

	private void initView() {
		enableSetting();
		setTitle(mGroupName);
		mPhoto = getConfig().getPhoto();

		// Title-bar settings button; onClick opens the member settings screen for this group.
		mBtnSetting = (ImageButton) findViewById(R.id.ibtn_title_setting);
		mBtnSetting.setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_group_detail_for_member);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Update the LastUpdatedLabel
						String label = DateUtils.formatDateTime(
								CallGroupDetailForMemberActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Resetting both bounds makes the reload fetch the newest page, which then
						// replaces the list instead of appending to it.
						mStartTime = "";
						mEndTime = "";
						getAdminPagingRequestRecords(mGroupId, mStartTime, mEndTime, pageCount);
						
					}
				});

		// Add an end-of-list listener
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// hasMore is cleared right after queuing the load so repeated end-of-list
						// events do not queue the same page again; the response sets it back to 1
						// only if that page is full.
						if (1 == hasMore) {
							getAdminPagingRequestRecords(mGroupId, mStartTime, mEndTime, pageCount);
							hasMore = 0;
						} else {
							// Also shown while a page is still loading, since hasMore stays 0
							// until its response arrives.
							complain("没有更多寻呼记录了！");
						}
					}
				});

		mActualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(mActualListView);

		// Guards against replacing the list and adapter if initView runs when mRecords already
		// exists.
		if (mRecords == null) {
			mRecords = new ArrayList<Record>();
			mGroupDetailForMemberAdapter = new CallGroupDetailForMemberAdapter(this, mRecords, mPhoto);
			mActualListView.setAdapter(mGroupDetailForMemberAdapter);
		} 
	}

	/**
     *  <p>获取寻呼请求JSon数据</p>
     * @param groupId 群号
     * @param startTime 为空表示最新寻呼消息，否则加载该时间以前的消息
     * @param endTime 结束时间
     * @param count 想要获取的数据条数
     */
	private void getAdminPagingRequestRecords(String groupId, final String startTime,
			String endTime, final int count) {

		String url = "https://api.example/v1_1_0/api/Group/GetAdminPagingRequestRecords";

		JSONObject json = RequestJson.getAdminPagingRequestRecordsJson(groupId,
				startTime, endTime, count);

		Type type = new TypeToken<BaseResult<AdminPagingRequestRecords>>() {
		}.getType();

		ZAINARRequest<BaseResult<AdminPagingRequestRecords>> request = new ZAINARRequest<BaseResult<AdminPagingRequestRecords>>(
				this, Request.Method.POST, url, json.toString(), type, false,
				new Response.Listener<BaseResult<AdminPagingRequestRecords>>() {

					@Override
					public void onResponse(
							BaseResult<AdminPagingRequestRecords> arg0) {
						LogHelper.i(TAG,
								"<AdminPagingRequestRecords>--<onResponse>--服务器返回的JSon数据： arg0 = "
										+ arg0);

						String message = arg0.getMessage();
						String code = arg0.getCode();
						AdminPagingRequestRecords data = arg0.getData();
						LogHelper
								.i(TAG,
										"<AdminPagingRequestRecords>--<onResponse>--服务器返回的JSon数据：  message = "
												+ message);
						LogHelper
								.i(TAG,
										"<AdminPagingRequestRecords>--<onResponse>--服务器返回的JSon数据：  code = "
												+ code);
						LogHelper
								.i(TAG,
										"<AdminPagingRequestRecords>--<onResponse>--服务器返回的JSon数据：  data = "
												+ data);

						if ("1".equals(code)) {
							if (data != null) {
								if (data.getRecords().size() != 0) {
									// With count 10, a page of 7 records sets hasMore to 0 and a
									// page of 10 sets it to 1; an empty page leaves hasMore
									// unchanged.
									if (data.getRecords().size() < count) {
										hasMore = 0;
									}else {
										hasMore = 1;
									}
									
									// A startTime equal to Now marks a fresh load, so old rows are
									// dropped; any other startTime means an older page that goes
									// after the existing rows.
									if (Now.equals(startTime)) {
										mRecords.clear();
										mRecords
												.addAll(0, data.getRecords());
									}else {
										mRecords.addAll(data.getRecords());
									}
									
									// The cursor is taken from the last row after merging, with
									// spaces encoded, so a request time like "a b" is sent as
									// "a%20b" on the next page request.
									mStartTime = mRecords.get(
											mRecords.size() - 1)
											.getRequestTime()
											.replace(" ", "%20");

									mGroupDetailForMemberAdapter.notifyDataSetChanged();
								}
							}
						} else if ("2".equals(code)) {
							complain(message);
						} else if ("3".equals(code)) {
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
						// Runs after every code, so the dialog and the pull-to-refresh spinner are
						// closed whatever the server answered.
						dismissProgressDialog();
						mPullRefreshListView.onRefreshComplete();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Errors close the spinner and dialog before volleyError handles the
						// failure.
						mPullRefreshListView.onRefreshComplete();
						dismissProgressDialog();
						volleyError(arg0);
					}
				});

		VolleyUtil.addRequest(request, this);
	}

	/**
     *  <p>获取寻呼响应JSon数据</p>
     * @param responseId 响应号码
     * @param postition 点击的列表的位置
     */
	private void responsePagingRequest(String responseId, final int postition) {
		// Closed by either callback below.
		showProgressDialog(getString(R.string.dialog_tips),
				getString(R.string.dialog_loading));

		String url = "https://api.example/v1_1_0/api/Group/ResponsePaging";

		// Only the response id is sent; the list position passed in is not part of the request.
		JSONObject json = RequestJson.getResponsePagingJson(responseId);

		Type type = new TypeToken<BaseResult<ResponseResult>>() {
		}.getType();

		ZAINARRequest<BaseResult<ResponseResult>> request = new ZAINARRequest<BaseResult<ResponseResult>>(
				this, Request.Method.POST, url, json.toString(), type, false,
				new Response.Listener<BaseResult<ResponseResult>>() {

					@Override
					public void onResponse(BaseResult<ResponseResult> arg0) {
						LogHelper.i(TAG,
								"<AdminPagingRequestRecords>--<onResponse>--服务器返回的JSon数据： arg0 = "
										+ arg0);

						String message = arg0.getMessage();
						String code = arg0.getCode();
						ResponseResult data = arg0.getData();
						LogHelper
								.i(TAG,
										"<AdminPagingRequestRecords>--<onResponse>--服务器返回的JSon数据：  message = "
												+ message);
						LogHelper
								.i(TAG,
										"<AdminPagingRequestRecords>--<onResponse>--服务器返回的JSon数据：  code = "
												+ code);
						LogHelper
								.i(TAG,
										"<AdminPagingRequestRecords>--<onResponse>--服务器返回的JSon数据：  data = "
												+ data);

						if ("1".equals(code)) {
							// A successful answer reloads the newest page, replacing the list so
							// the answered request shows its new state.
							getAdminPagingRequestRecords(mGroupId, "", "", pageCount);
						} else if ("2".equals(code)) {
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
					public void onErrorResponse(VolleyError arg0) {
						dismissProgressDialog();
						volleyError(arg0);
					}
				});

		VolleyUtil.addRequest(request, this);
	}

	@Override
	public void onClick(View v) {
		// The base class handles shared clicks first; this switch only adds the settings button.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ibtn_title_setting:
			// The settings screen receives the group name and id, but not the role read in
			// onCreate.
			Bundle bundle = new Bundle();
			bundle.putString("group_name", mGroupName);
			bundle.putString("group_id", mGroupId);
			toActivity(CallGroupSettingForMemberActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	private class GetDataTask extends
			AsyncTask<Void, Void, List<Record>> {

		@Override
		protected List<Record> doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return mRecords;
		}

		@Override
		protected void onPostExecute(List<Record> result) {
			mStartTime = "";
			mEndTime = "";
			getAdminPagingRequestRecords(mGroupId, mStartTime, mEndTime, pageCount);
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	// 收到响应广播后提交寻呼响应
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "receiver_response" action is acted on; other actions registered later
            // would be ignored here.
            if (intent.getAction().equals("receiver_response")) {
                String responseId = intent
                        .getStringExtra("response_id");
                int responsePosition = intent
                        .getIntExtra("position", 0);
                // A broadcast without a response id is dropped, so no request is sent.
                if (responseId != null) {
                	responsePagingRequest(responseId, responsePosition);
                }
            }
        }
    };
    
    //推送更新
    BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("receiver_group_detail")) {		//intent过滤
			String pushGroupId = intent.getStringExtra("push_json_groupid");
			// Pushes for other groups are ignored, so only this group's screen reloads and shows
			// the progress dialog.
			if (pushGroupId.equals(mGroupId)) {										//群号校对
				mStartTime = "";
				mEndTime = "";
				showProgressDialog(getString(R.string.dialog_tips),
						getString(R.string.dialog_loading));
				getAdminPagingRequestRecords(mGroupId, mStartTime, mEndTime, pageCount);
				}
			}
		}
	};

	@Override
	public void onStop() {
		// Unregisters the two receivers that onStart registers, so broadcasts are handled only
		// while the screen is visible.
		unregisterReceiver(receiver);
		unregisterReceiver(pushReceiver);
		super.onStop();
	}

	@Override
	public void onStart() {
		// Registering here and unregistering in onStop keeps each receiver registered once per
		// visible period.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("receiver_response");
		registerAppReceiver(receiver, intentFilter);
		
		IntentFilter pushFilter = new IntentFilter();
		pushFilter.addAction("receiver_group_detail");
		registerAppReceiver(pushReceiver, pushFilter);
		super.onStart();
	}
}
