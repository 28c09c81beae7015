/*
 * Shows a pull-to-refresh list of a group's activities, loaded page by page from a server, and
 * lets the user clear the group after confirming. onCreate reads the group name and id from the
 * bundle, builds the views and sends the first request with empty start and end times. Pulling to
 * refresh resets both times and refetches, while reaching the last row fetches the next page using
 * mEndTime, the last loaded item's timestamp. The response listener, the adapter and the click
 * handler share mPartyDaos, and hasMore gates further paging. Confirming the clear dialog posts
 * ClearGroup and finishes the activity when the server returns code 1.
 */
package com.fensano.zainar.activity.partygroup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.fensano.zainar.adapter.PartyQuitedAdapter;
import com.fensano.zainar.db.dao.PartyDao;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.PartyOfGroupResult;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.TwoButtonDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PartyHasQuitedDetailActivity extends BaseActivity {

	private static String TAG = PartyHasQuitedDetailActivity.class
			.getSimpleName();
	/**
	 * 主体内容listview
	 */
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Backing list owned by this activity and handed to mAdapter once; later responses only clear
	 * or add to it, so the adapter keeps the same list and needs just notifyDataSetChanged.
	 */
	private List<PartyDao> mPartyDaos;
	private PartyQuitedAdapter mAdapter;
	private Context mContext;
	private ListView mActualListView;

	private Button mBtnDelete;

	/**
	 * Fixed state value sent with every list request; nothing in this class changes it.
	 */
	private int activityState = 2;
	/**
	 * Both times start empty, so the first request asks for the newest page and the success
	 * listener replaces the list.
	 */
	private String mStartTime = "";
	private String mEndTime = "";
	private String Now = "";
	/**
	 * Page size sent to the server and also the threshold for hasMore: a page shorter than this
	 * means no more data.
	 */
	private int pageCount = 10;

	/** 清空团 */
	private CustomDialog mDeleteDlg;
	/** 是否还有数据 ， 0：无 ， 1：有*/
	private int hasMore;
	
	private TwoButtonDialog mDialog;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_party_has_quited_detail);
		mContext = this;
		Bundle bundle = getBundle();
		if (bundle != null) {
			mGroupName = bundle.getString("group_name");
			mGroupId = bundle.getString("group_id");
		}
		initView();
		// Group id comes from the bundle read above; without a bundle it is whatever the base
		// class holds.
		requestActivitiesOfGroup(mGroupId, activityState, mStartTime, mEndTime,
				pageCount);
	}

	private void initView() {
        
		setTitle(mGroupName);
		mBtnDelete = (Button)findViewById(R.id.btn_delete);
		mBtnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showDeleteDlg();
			}
		});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_pull_to_refresh);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Clearing the end time makes the success listener treat the response as a
						// fresh first page and replace the list rather than append.
						mStartTime = "";
						mEndTime = "";
						requestActivitiesOfGroup(mGroupId, activityState,
								mStartTime, mEndTime, pageCount);
					}
				});

		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(mContext,
								PartyDetailNewActivity.class);
						Bundle bundle = new Bundle();
						// Subtracts one to step over the pull-to-refresh header row, which sits at
						// position 0 of the wrapped list, so row 1 maps to mPartyDaos index 0.
						PartyDao mPartyDao = mPartyDaos.get(position - 1);

						bundle.putInt("activity_id",
								mPartyDao.getActivityId());
						bundle.putInt("activity_iscontact",
								mPartyDao.getIsContact());
						// Items in state 3 are opened as state 2; for example an item with state 3
						// starts the detail screen with activity_state 2, while any other state is
						// passed unchanged.
						if (mPartyDao.getActivityState() == 3) {
							bundle.putInt("activity_state", 2);
						} else {
							bundle.putInt("activity_state",
									mPartyDao.getActivityState());
						}
						bundle.putString("activity_name",
								mPartyDao.getActivityName());
						bundle.putBoolean(
								"activity_isparticipated",
								mPartyDao.isIsParticipated());
						// Marks the detail screen as opened from this list of a group the user has
						// left.
						bundle.putBoolean("group_exit", true);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
		
    	mPullRefreshListView
		.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Only loads when the last response said more may exist; hasMore is dropped to 0
				// right after sending, so repeated last-item callbacks before the reply arrive do
				// not send the same page twice.
				if(1 == hasMore ){
					requestActivitiesOfGroup(mGroupId,
							activityState, mStartTime, mEndTime, pageCount);
					hasMore = 0;
				}

			}
		});
        
    	mActualListView = mPullRefreshListView.getRefreshableView();

		registerForContextMenu(mActualListView);

		// Creates the list and adapter only once, so the views set up above share a single data
		// list for the life of the activity.
		if (mPartyDaos == null) {
			mPartyDaos = new ArrayList<PartyDao>();
			mAdapter = new PartyQuitedAdapter(mContext, mPartyDaos);
			mActualListView.setAdapter(mAdapter);
		}
	}



	private void showDeleteDlg() {
		// Builds the dialog lazily on first use and reuses it on later taps; confirm dismisses it
		// and then sends the clear request.
		if (mDeleteDlg == null) {
			mDeleteDlg = new CustomDialog(this);
			mDeleteDlg.setTitle(R.string.dialog_tips);
			mDeleteDlg.setMessage(R.string.dialog_clear_group);
			mDeleteDlg.setPositiveButton(R.string.text_confirm,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDeleteDlg.dismiss();
							clearGroup();
						}
					});
			mDeleteDlg.setNegativeButton(R.string.text_cancel,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDeleteDlg.dismiss();
						}
					});
			mDeleteDlg.setCanceledOnTouchOutside(true);
			mDeleteDlg.setCancelable(true);
		}
		mDeleteDlg.show();
	}
	
	/**
	 * 清空团确认对话框
	 */
	private void getTwoButtonDialog(){
		// Returns early while a dialog is already on screen, so repeated calls do not stack
		// dialogs.
		if( mDialog != null && mDialog.isShowing()){
			return;
		}
		
		mDialog = new TwoButtonDialog(this, R.style.NormalDialog,
				new TwoButtonDialog.TwoButtonDialogButtonListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.btn_confirm:
							mDialog.dismiss();
							clearGroup();
							break;
						case R.id.btn_cancel:
							mDialog.dismiss();
							break;
						}
					}
				}, getString(R.string.dialog_clear_group));
		mDialog.show();
	}

	/**
	 * 清空组
	 */
	protected void clearGroup() {
		showProgressDialog(getString(R.string.dialog_tips),
				getString(R.string.dialog_loading));
		String url = "https://api.example/v1_1_0/api/Group/ClearGroup";
		// The clear request sends the same group-id body that the group detail request uses.
		JSONObject params = RequestJson.getPartyGroupDetailJson(mGroupId);
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();

		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(
				mContext, Request.Method.POST, url,
				params.toString(), type, false,
				createClearGroupSuccessListener(),
				createClearGroupErrorListener());
		VolleyUtil.addRequest(request, this);

	}

	private Response.Listener<BaseResult<String>> createClearGroupSuccessListener() {
		return new Response.Listener<BaseResult<String>>() {
			@Override
			public void onResponse(BaseResult<String> response) {
				// The progress dialog opened in clearGroup is closed first, whatever code the
				// server returns.
				dismissProgressDialog();
				String data = response.getData();
				String mExceptionMessage = response.getMessage();
				String mExceptionCode = response.getCode();
				// Code 1 closes this screen; 2 shows the server message; 3 clears local data and
				// sends the user to LoginActivity; any other code shows a generic error.
				if ("1".equals(mExceptionCode)) {
					finish();
				} else if ("2".equals(mExceptionCode)) {
					complain(mExceptionMessage);
				} else if ("3".equals(mExceptionCode)) {
					cleanData();
					toActivityClearAll(LoginActivity.class, null);
				} else {
					complain(getString(R.string.toast_unknown_error));
				}
			}
		};
	}

	private Response.ErrorListener createClearGroupErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				volleyError(error);
			}
		};
	}

	private void requestActivitiesOfGroup(final String groupId,
			final int activityState, final String startTime,
			final String endTime, final int pageCount) {
		String url = "https://api.example/v1_1_0/api/Activity/GetActivitiesOfGroup";
		JSONObject params = RequestJson.getActivitiesOfGroupJson(groupId,
				activityState, startTime, endTime, pageCount);
		Type type = new TypeToken<BaseResult<PartyOfGroupResult>>() {
		}.getType();

		ZAINARRequest<BaseResult<PartyOfGroupResult>> request = new ZAINARRequest<BaseResult<PartyOfGroupResult>>(
				mContext, Request.Method.POST, url,
				params.toString(), type, false,
				createGetActivitesOfGroupSuccessListener(endTime, pageCount),
				createMyReqErrorListener());
		VolleyUtil.addRequest(request, this);

	}

	/**
	 * endTime and pageCount are the values this request sent, so each response is judged by its
	 * own request even if mEndTime has moved on since.
	 */
	private Response.Listener<BaseResult<PartyOfGroupResult>> createGetActivitesOfGroupSuccessListener(
			final String endTime, final int pageCount) {
		return new Response.Listener<BaseResult<PartyOfGroupResult>>() {
			@Override
			public void onResponse(BaseResult<PartyOfGroupResult> response) {
				PartyOfGroupResult data = response.getData();
				String mExceptionMessage = response.getMessage();
				String mExceptionCode = response.getCode();
				if ("1".equals(mExceptionCode)) {
					// An empty or missing page leaves hasMore at the 0 it was given when paging
					// started, so scrolling to the end stops asking for more.
					if (data != null && data.getActivities().size() != 0) {
						// With pageCount 10, a page of 7 items sets hasMore to 0 and a page of 10
						// sets it to 1, so the next last-item event fetches another page.
						if(data.getActivities().size() < pageCount){
							hasMore = 0;
						}else{
							hasMore = 1;
						}
						// Now stays empty, so a request sent with an empty end time, as on first
						// load or refresh, replaces the list. Any other end time appends a
						// further (older) page. The last item's timestamp then becomes the end time
						// for the next page. An empty page leaves both the list and mEndTime
						// unchanged.
						if (Now.equals(endTime)) {
							mPartyDaos.clear();
							mPartyDaos.addAll(data.getActivities());
						} else {
							mPartyDaos.addAll(data.getActivities());
						}
                        // 更新endtime
						mEndTime = mPartyDaos.get(mPartyDaos.size() - 1)
								.getTimestamp();
						mAdapter.notifyDataSetChanged();
					}
				} else if ("2".equals(mExceptionCode)) {
					complain(mExceptionMessage);
				} else if ("3".equals(mExceptionCode)) {
					cleanData();
					toActivityClearAll(LoginActivity.class, null);
				} else {
					complain(getString(R.string.toast_unknown_error));
				}
				// Runs for every response code so the pull-to-refresh header never stays in its
				// loading state.
				mPullRefreshListView.onRefreshComplete();
			}
		};
	}

	private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Ends the refresh animation before reporting the network error; hasMore stays 0,
				// so a failed page is not retried by scrolling and needs a pull to refresh.
				mPullRefreshListView.onRefreshComplete();
				volleyError(error);
			}
		};
	}
}
