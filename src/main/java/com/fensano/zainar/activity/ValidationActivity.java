/*
 * Shows a paged list of validation messages fetched from the server and lets the user act on them.
 * Pull-to-refresh resets the time cursor and reloads the list. Reaching the last row loads the
 * next page, starting from the timestamp of the last loaded message. Row buttons send one of four
 * POST requests chosen by message type, and row taps open detail screens for a result. Each
 * response or returned result edits the shared mValidations list in place and then notifies
 * mAdapter, and isAccepted is handed back to the caller when the user presses Back.
 */
package com.fensano.zainar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.fensano.zainar.activity.partygroup.PartyGroupDetailInfoActivity;
import com.fensano.zainar.activity.partygroup.TransferGroupVerificationDetailInfoActivity;
import com.fensano.zainar.adapter.ValidationAdapter;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Body;
import com.fensano.zainar.net.pojo.ValidationMsg;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.TwoButtonDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Every network callback and dialog below reads rows by adapter position from mValidations, so
 * positions must still match the list when the response arrives.
 */
public class ValidationActivity extends BaseActivity {
	private Context mContext;
	private ListView mActualListView;
	private PullToRefreshListView mPullRefreshListView;
	private List<ValidationMsg> mValidations;
	private ValidationAdapter mAdapter;
	private TwoButtonDialog mDialog;
	private CustomDialog mDeleteDlg;

	/**
	 * Page size sent with every list request; a reply with fewer rows than this marks the end of
	 * the data.
	 */
	private int pageCount = 10;
	/**
	 * 1 when the last page came back full, so another page may exist; any other value stops
	 * loading on scroll.
	 */
	private int hasMore;
	/**
	 * Paging cursor: after each non-empty page it holds the timestamp of the last loaded message,
	 * and doRefresh resets it.
	 */
	private String mStartTime = "";
	private String mEndTime = "";

	private String Now = "";

	/**
	 * Set once any row is accepted here or in a child screen, and returned to the caller in
	 * onBackPressed.
	 */
	private boolean isAccepted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pulltorefresh);
		mContext = this;
		initView();
		// Loads the first page as soon as the screen is built, through the same path as a manual
		// refresh.
		doListRefreshing(mPullRefreshListView);
	}

	private void initView() {
		setTitle(getString(R.string.title_validation_msg));
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_pulltorefresh);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				doRefresh();
			}
		});

		// 检测ListView是否拉倒了底部
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// hasMore is cleared before the reply arrives, so repeated last-item events start
				// only one page request; the response sets it again.
				if (1 == hasMore) {
					getValidationMsg(mStartTime, mEndTime, pageCount);
					hasMore = 0;
				}
			}
		});

		mActualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(mActualListView);

		// The list and adapter are created once and then only mutated, so the adapter always shows
		// this same list instance.
		if (mValidations == null) {
			mValidations = new ArrayList<ValidationMsg>();
			mAdapter = new ValidationAdapter(mContext, mValidations);
			mActualListView.setAdapter(mAdapter);
		}

		setEmptyViewForListView(getString(R.string.hint_no_validation), mActualListView);
		mAdapter.setAdapterListener(new ValidationAdapter.ValidationListener() {
			@Override
			public void onButtonClick(int position) {
				showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
				int msgType = mValidations.get(position).getMsgType();
				// Each accept path is chosen by message type: 0 invites into a group, 1 takes an
				// activity contact assignment, 3 accepts a group invitation, and 14 and 15 use the
				// generic ProcessMessage call with option 1. The progress dialog shown above is
				// dismissed by that request's callbacks.
				switch (msgType) {
				case 0:
					acceptGroupInvitation(position);
					break;

				case 1:
					approveValidationMsg(position);
					break;

				case 3:
					groupAcceptRequest(position);
					break;

				case 14:
					processMSG(position, 1);
					break;

				case 15:
					processMSG(position, 1);
					break;

				default:
					break;
				}
			}

			@Override
			public void onItemClick(int position) {
				int msgType = mValidations.get(position).getMsgType();
				Body body = mValidations.get(position).getBody();
				switch (msgType) {
				case 0:
					Bundle bundleUserInfo = new Bundle();
					bundleUserInfo.putInt("id", body.getRequesterId());
					// request state 1: already accepted
					if (1 == body.getRequestState()) {
						bundleUserInfo.putInt("user_detail_button", 0);
						toActivity(UserDetailInfoActivity.class, bundleUserInfo);
					} else {
						Intent intent = new Intent(mContext, UserDetailInfoActivity.class);
						bundleUserInfo.putInt("position", position);
						bundleUserInfo.putInt("user_detail_button", 3);
						bundleUserInfo.putString("group_id", body.getGroupId());
						intent.putExtras(bundleUserInfo);
						startActivityForResult(intent, 4015);
					}
					break;
				case 1:
					toPartyActivity(position, body.getActivityId(), mValidations.get(position).getId(), false);

					break;

				case 2:
					Bundle b = new Bundle();
					b.putString("group_id", body.getGroupId());
					toActivity(TransferGroupVerificationDetailInfoActivity.class, b);
					break;

				case 3:
					Bundle bundleNewGroup = new Bundle();
					bundleNewGroup.putString("reason", "");
					bundleNewGroup.putString("group_id", body.getGroupId());
					bundleNewGroup.putInt("position", position);
					Intent intent = new Intent(ValidationActivity.this, PartyGroupDetailInfoActivity.class);
					intent.putExtras(bundleNewGroup);
					startActivityForResult(intent, 4014);
					break;

				case 14:
					// Type 14 opens the activity screen only while the request is not yet
					// accepted, passing true for key_not_accept.
					if (1 != body.getRequestState()) {

						toPartyActivity(position, body.getActivityId(), mValidations.get(position).getId(), true);

					}
					break;

				case 15:
					Bundle bundleAct = new Bundle();
					bundleAct.putInt("id", body.getUserId());
					bundleAct.putInt("user_detail_button", 0);
					toActivity(UserDetailInfoActivity.class, bundleAct);
					break;

				default:
					break;
				}
			}

			@Override
			public void onItenLongClick(int position) {
				showDeleteDlg(position);
			}
		});
	}

	/**
	 * Opens the activity detail screen for a result under request code 4036, passing the row
	 * position so onActivityResult can mark that row accepted.
	 */
	private void toPartyActivity(int position, int activityId, int requestId, boolean isNotAccepted) {
		Intent intent = new Intent(mContext, PartyDetailNewActivity.class);
		Bundle bundle1 = new Bundle();
		bundle1.putInt("position", position);
		bundle1.putInt("activity_id", activityId);
		bundle1.putBoolean("key_not_accept", isNotAccepted);
		bundle1.putInt("key_msg_id", requestId);
		intent.putExtras(bundle1);
		startActivityForResult(intent, 4036);
	}

	/**
	 * Clearing both time bounds makes the next request start from the newest messages instead of
	 * continuing after the last page.
	 */
	private void doRefresh() {
		mStartTime = "";
		mEndTime = "";
		getValidationMsg(mStartTime, mEndTime, pageCount);
	}

	private void getValidationMsg(final String startTime, final String mEndTime, final int pageCount) {
		String url = "https://api.example/v1_1_0/api/Message/GetValidationMsg1";
		// The JSON body is built from the fields mStartTime and mEndTime, so the cursor saved by
		// the previous response drives which page is returned.
		JSONObject json = RequestJson.getNotificationJson(mStartTime, mEndTime, pageCount);
		Type type = new TypeToken<BaseResult<List<ValidationMsg>>>() {
		}.getType();
		final ZAINARRequest<BaseResult<List<ValidationMsg>>> request = new ZAINARRequest<BaseResult<List<ValidationMsg>>>(this, Request.Method.POST, url, json.toString(), type,
				false, new Response.Listener<BaseResult<List<ValidationMsg>>>() {
					@Override
					public void onResponse(BaseResult<List<ValidationMsg>> response) {
						List<ValidationMsg> data = response.getData();
						String message = response.getMessage();
						String code = response.getCode();
						// Code 1 means success, 2 carries a message to show, and 3 clears local
						// data and sends the user to LoginActivity; any other code shows a generic
						// error.
						if ("1".equals(code)) {
							if (null != data) {
								// When the request was started with a start time equal to Now, the
								// old rows are dropped before the new page is added; any other
								// start time appends the page after the loaded rows.
								if (Now.equals(startTime)) {
									mValidations.clear();
								}
								if (0 != data.size()) {
									// Example: with pageCount 10, a reply of 7 rows sets hasMore
									// to 0 and stops paging, while a reply of exactly 10 sets it
									// to 1 so the next scroll to the bottom asks for more.
									if (data.size() < pageCount) {
										hasMore = 0;
									} else {
										hasMore = 1;
									}
									if (Now.equals(startTime)) {
										mValidations.clear();
									}
									mValidations.addAll(data);
									// The last row's timestamp becomes the start time of the next
									// page request.
									mStartTime = mValidations.get(mValidations.size() - 1).getBody().getTimestamp();
								}
							} else {
								// A null data list on success empties the screen.
								mValidations.clear();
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
						// The progress dialog and the pull-to-refresh spinner are closed for every
						// response code, so neither stays on screen after a reply.
						dismissProgressDialog();
						mPullRefreshListView.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						mPullRefreshListView.onRefreshComplete();
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Tells the caller whether anything was accepted while this screen was open.
		bundle.putBoolean("is_accepted", isAccepted);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
		finish();
	}

	@Override
	public void onDestroy() {
		// Both receivers are registered in onStart, and they are removed here when the activity is
		// destroyed.
		unregisterReceiver(receiverValidation);
		unregisterReceiver(receiverNewGroup);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		IntentFilter filterValidation = new IntentFilter();
		filterValidation.addAction("receiver_validation_msg");
		registerReceiver(receiverValidation, filterValidation);

		IntentFilter filterNewGroup = new IntentFilter();
		filterNewGroup.addAction("receiver_new_group");
		registerReceiver(receiverNewGroup, filterNewGroup);
		super.onStart();
	}

	/**
	 * A validation-message broadcast reloads the list from the newest entry.
	 */
	BroadcastReceiver receiverValidation = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("receiver_validation_msg")) {
				doRefresh();
			}
		}

	};

	/**
	 * A new-group broadcast also triggers a full reload.
	 */
	BroadcastReceiver receiverNewGroup = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("receiver_new_group")) {
				doRefresh();
			}
		}

	};

	/**
	 * The dialog is built once, but its confirm button is set again on every call so that it
	 * deletes the row that was long-pressed this time rather than the first one.
	 */
	private void showDeleteDlg(final int position) {
		if (mDeleteDlg == null) {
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
		mDeleteDlg.setPositiveButton(R.string.text_confirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDeleteDlg.dismiss();
				// Option 2 asks the server to delete the message; the row is removed only after a
				// success reply.
				processMSG(position, 2);
			}
		});
		mDeleteDlg.show();
	}

	private void getTwoButtonDialog(final int position) {
		// A new dialog is built only when none exists or the previous one is no longer showing,
		// which keeps one open at a time.
		if (null == mDialog || !mDialog.isShowing()) {
			mDialog = new TwoButtonDialog(mContext, R.style.NormalDialog, new TwoButtonDialog.TwoButtonDialogButtonListener() {

				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.btn_confirm:
						mDialog.dismiss();
						processMSG(position, 2);
						break;
					case R.id.btn_cancel:
						mDialog.dismiss();
						break;

					default:
						break;
					}
				}
			}, mContext.getString(R.string.dialog_delete_msg));
			mDialog.show();
		}
	}

	/**
	 * Option 1 accepts and option 2 deletes the message at this position, identified by its
	 * message type and id.
	 */
	private void processMSG(final int position, final int option) {
		String url = "https://api.example/v1_1_0/api/Message/ProcessMessage";
		Type type = new TypeToken<BaseResult<Integer>>() {
		}.getType();
		int msgType = mValidations.get(position).getMsgType();
		int Id = mValidations.get(position).getId();

		JSONObject json = RequestJson.getDealValidationMSG(msgType, Id, option);
		final ZAINARRequest<BaseResult<Integer>> request = new ZAINARRequest<BaseResult<Integer>>(this, Request.Method.POST, url, json.toString(), type, false,
				new Response.Listener<BaseResult<Integer>>() {
					@Override
					public void onResponse(BaseResult<Integer> response) {
						String code = response.getCode();
						if ("1".equals(code)) {
							switch (option) {
							// accept
							case 1:
								// On accept, the server's integer data becomes the row's new
								// request state instead of a fixed value.
								mValidations.get(position).getBody().setRequestState(response.getData().intValue());
								mAdapter.notifyDataSetChanged();
								break;

							// delete
							case 2:
								// On delete, the row is removed by index, which shifts every later
								// row down by one position.
								mValidations.remove(position);
								mAdapter.notifyDataSetChanged();
								break;

							default:
								break;
							}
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
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);

	}

	protected void approveValidationMsg(final int position) {
		String url = "https://api.example/v1_1_0/api/Message/AcceptActivityContactAssignment";
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		// The first argument is fixed at 1 and the request is identified by the row body's request
		// id.
		JSONObject json = RequestJson.getAcceptActivityContactAssignment(1, mValidations
				.get(position).getBody().getRequestId());
		final ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(this, Request.Method.POST, url, json.toString(), type, false,
				new Response.Listener<BaseResult<String>>() {
					@Override
					public void onResponse(BaseResult<String> response) {
						response.getMessage();
						String code = response.getCode();
						if ("1".equals(code)) {
							// Success marks the row as accepted locally, without reloading the
							// list.
							mValidations.get(position).getBody().setRequestState(1);
							mAdapter.notifyDataSetChanged();
							dismissProgressDialog();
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
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code matches one startActivityForResult call: 4015 the user detail screen,
		// 4036 the activity detail screen, 4014 the group detail screen. The row index comes back
		// in the position extra, with 0 when the extra is missing.
		switch (requestCode) {
		case 4015:
			if (resultCode == RESULT_OK) {
				// The user detail screen can return RESULT_OK without an acceptance, so the row
				// changes only when is_accepted is true.
				boolean state = data.getBooleanExtra("is_accepted", false);
				if (state) {
					int position = data.getIntExtra("position", 0);
					mValidations.get(position).getBody().setRequestState(1);
					isAccepted = true;
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 4036:
			// For the activity and group screens, RESULT_OK alone marks the row as accepted.
			if (resultCode == RESULT_OK) {
				int position = data.getIntExtra("position", 0);
				mValidations.get(position).getBody().setRequestState(1);
				isAccepted = true;
				mAdapter.notifyDataSetChanged();
			}
			break;
		case 4014:
			if (resultCode == RESULT_OK) {
				int position = data.getIntExtra("position", 0);
				mValidations.get(position).getBody().setRequestState(1);
				isAccepted = true;
				mAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	protected void groupAcceptRequest(final int position) {
		String url = "https://api.example/v1_1_0/api/NonGroup/AcceptGroupInvitation";
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		// The request carries only the row's group id.
		JSONObject groupAcceptedJson = RequestJson.getAcceptGroupJson(mValidations.get(position).getBody()
				.getGroupId());
		final ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(this, Request.Method.POST, url, groupAcceptedJson.toString(), type, false,
				new Response.Listener<BaseResult<String>>() {
					@Override
					public void onResponse(BaseResult<String> response) {
						String message = response.getMessage();
						String code = response.getCode();
						String data = response.getData();
						if ("1".equals(code)) {
							mValidations.get(position).getBody().setRequestState(1);
							mAdapter.notifyDataSetChanged();
							// Only this accept path and the child-screen results set isAccepted;
							// the other accept calls change the row but not the flag.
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
				});
		VolleyUtil.addRequest(request, this);
	}

	protected void acceptGroupInvitation(final int position) {
		String groupId = mValidations.get(position).getBody().getGroupId();
		int id = mValidations.get(position).getBody().getRequesterId();
		String url = "https://api.example/v1_1_0/api/Group/AcceptGroupInvitation";
		// Sends both the group id and the requester's user id, so the server can tell which
		// invitation to accept.
		JSONObject json = RequestJson.getAcceptGroupInvitationJson(groupId, id);
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		final ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(this, Request.Method.POST, url, json.toString(), type, false,
				new Response.Listener<BaseResult<String>>() {
					@Override
					public void onResponse(BaseResult<String> response) {
						String message = response.getMessage();
						String code = response.getCode();
						if ("1".equals(code)) {
							mValidations.get(position).getBody().setRequestState(1);
							mAdapter.notifyDataSetChanged();
							dismissProgressDialog();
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
				});
		VolleyUtil.addRequest(request, this);
	}

}
