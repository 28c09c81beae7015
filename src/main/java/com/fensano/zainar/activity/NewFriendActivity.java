/*
 * Lists incoming friend applications in a pull-to-refresh list. The list is fetched by POST when
 * the screen opens and on each pull. The row button accepts an invitation, a row tap opens the
 * user detail, and a long press confirms and then processes the message with option 2, which
 * removes the row. Every response follows the same BaseResult code scheme: "1" is success, and "3"
 * clears the stored data and restarts at login with the back stack cleared. isAccepted records
 * whether any application was accepted and is handed back to the caller on back.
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
import com.fensano.zainar.adapter.NewFriendAdapter;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.User;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.TwoButtonDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewFriendActivity extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView mPullRefreshListView;
	private ListView mActualListView;
	private List<User> mUserList;
	/**
	 * Set once any accept succeeds here or on the detail screen; returned as "is_accepted" on
	 * back.
	 */
	private boolean isAccepted = false;
	private Context mContext;
	private NewFriendAdapter mAdapter;
	private TwoButtonDialog mDialog;
	private CustomDialog mDeleteDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friend);
		mContext = this;
		initView();
		// Runs after initView, which must first set mPullRefreshListView.
		doListRefreshing(mPullRefreshListView);
	}

	/**
	 * Returns RESULT_OK with "is_accepted" so the caller can tell whether the friend list changed.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_accepted", isAccepted);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		v.getId();
	}

	/**
	 * Posts with no body. On "1" with non-null data, the list contents are replaced in place. The
	 * progress dialog and the pull spinner are cleared for every response code and on error, so
	 * neither is left showing.
	 */
	private void getFriendApplication() {
		String url = "https://api.example/v1_1_0/api/Friend/GetFriendApplication";
		Type type = new TypeToken<BaseResult<List<User>>>() {
		}.getType();
		ZAINARRequest<BaseResult<List<User>>> request =
				new ZAINARRequest<BaseResult<List<User>>>(NewFriendActivity.this, Request.Method.POST, url, null, type, false,
				new Response.Listener<BaseResult<List<User>>>() {
					@Override
					public void onResponse(BaseResult<List<User>> result) {
						String code = result.getCode();
						List<User> data = result.getData();
						if ("1".equals(code)) {
							if (data != null) {
								// The list is cleared and refilled instead of reassigned, because
								// the adapter holds this same list object.
								mUserList.clear();
								mUserList.addAll(data);
								mAdapter.notifyDataSetChanged();
							}

						} else if ("3".equals(code)) {
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						}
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

	private void initView() {
		setTitle(getString(R.string.title_new_friend));
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_new_friend);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The last-updated label is stamped with the time the pull started, not
						// the time the response arrived.
						String label = DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						getFriendApplication();
					}
				});
		mActualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(mActualListView);
		// mUserList is null only on the first call, so the adapter is created once and bound to
		// this single list.
		if (mUserList == null) {
			mUserList = new ArrayList<User>();
			mAdapter = new NewFriendAdapter(mContext, mUserList);
			mActualListView.setAdapter(mAdapter);
		}
		setEmptyViewForListView(getString(R.string.hint_no_new_friend_apply),
				mActualListView);
		mAdapter.setAdapterListener(new NewFriendAdapter.OnNewFriendAdapterListener() {

			@Override
			public void onButtonClick(int position) {
				// The dialog shown here is dismissed by friendAcceptedRequest's response or error
				// callbacks.
				showProgressDialog(
						getString(R.string.dialog_tips),
						getString(R.string.dialog_loading));
				friendAcceptedRequest(position);

			}

			@Override
			public void onItemClick(int position) {
				Bundle bundle = new Bundle();
				bundle.putInt("id", mAdapter.getItem(position).getId());
				// An accepted row opens the detail with button mode 0. A pending row opens it with
				// mode 2 and its position, for result 4015, so onActivityResult can mark that row.
				if (mAdapter.getItem(position).isIsAccepted()) {
					bundle.putInt("user_detail_button", 0);
					toActivity(UserDetailInfoActivity.class, bundle);
				} else {
					bundle.putInt("user_detail_button", 2);
					bundle.putInt("position", position);
					Intent intent = new Intent(NewFriendActivity.this, UserDetailInfoActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 4015);
				}
			}

			@Override
			public void onItenLongClick(int position) {
				showDeleteDlg(position);

			}

		});
	}

	/**
	 * The dialog is built once and reused. The confirm listener is set again on every call so it
	 * captures the row that was long-pressed this time.
	 */
	private void showDeleteDlg(final int position) {
		if (mDeleteDlg == null) {
			mDeleteDlg = new CustomDialog(NewFriendActivity.this);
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
				processMSG(position, 2);

			}
		});
		mDeleteDlg.show();
	}

	/**
	 * A new dialog is made only when none is showing, which prevents stacking. Confirm processes
	 * the row with option 2, the same as the delete dialog.
	 */
	private void getTwoButtonDialog(final int position) {
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = new TwoButtonDialog(mContext, R.style.NormalDialog,
					new TwoButtonDialog.TwoButtonDialogButtonListener() {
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
							default:
								break;
							}
						}
					}, mContext.getString(R.string.dialog_delete_msg));
			mDialog.show();
		}
	}

	/**
	 * Accepts the invitation from the user at this row. "1" marks the row accepted and sets
	 * isAccepted. "2" shows the server's message, and other codes show a generic error.
	 */
	private void friendAcceptedRequest(final int position) {
		String url = "https://api.example/v1_1_0/api/NonFriend/AcceptFriendInvitation";
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		// The position is read now and read again in the callback, so it must still point at the
		// same row when the response arrives.
		JSONObject json = RequestJson.getApplyAddFriendJson(mUserList
				.get(position).getId());
		ZAINARRequest<BaseResult<String>> request = 
				new ZAINARRequest<BaseResult<String>>(NewFriendActivity.this, Request.Method.POST, url, json.toString(), type, false,
				new Response.Listener<BaseResult<String>>() {
					@Override
					public void onResponse(BaseResult<String> result) {
						String message = result.getMessage();
						String code = result.getCode();
						if ("1".equals(code)) {
							mUserList.get(position).setIsAccepted(true);
							mAdapter.notifyDataSetChanged();
							isAccepted = true;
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

	/**
	 * Sends the row's request id with fixed message type 4 and the chosen option. On success,
	 * option 1 marks the row accepted and option 2 removes it, and the adapter is refreshed.
	 */
	private void processMSG(final int position, final int option) {
		String url = "https://api.example/v1_1_0/api/Message/ProcessMessage";
		Type type = new TypeToken<BaseResult<Integer>>() {
		}.getType();
		int msgType = 4;
		int Id = mUserList.get(position).getRequestId();
		JSONObject json = RequestJson.getDealValidationMSG(msgType, Id, option);
		ZAINARRequest<BaseResult<Integer>> request =
				new ZAINARRequest<BaseResult<Integer>>(NewFriendActivity.this, Request.Method.POST, url, json.toString(), type, false,
				new Response.Listener<BaseResult<Integer>>() {
					@Override
					public void onResponse(BaseResult<Integer> result) {
						String code = result.getCode();
						if ("1".equals(code)) {
							switch (option) {
							case 1:
								mUserList.get(position).setAccepted(true);
								mAdapter.notifyDataSetChanged();
								isAccepted = true;
								break;
							case 2:
								// The row removed is whichever sits at this index when the
								// response arrives, so a refresh in between can shift which user
								// it is.
								mUserList.remove(position);
								mAdapter.notifyDataSetChanged();
								break;
							default:
								break;
							}
						} else if ("2".equals(code)) {
							// 失败时不提示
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
		// 4015 is the request code used for pending rows in onItemClick.
		if (requestCode==4015) {
			if (resultCode==RESULT_OK) {
				// The position sent to the detail screen comes back here; it defaults to row 0 if
				// missing.
				int position = data.getIntExtra("position", 0);
				boolean isAccept = data.getBooleanExtra("is_accepted", false);
				if (isAccept) {
					mUserList.get(position).setIsAccepted(true);
					mAdapter.notifyDataSetChanged();
				}
				// isAccepted is set whenever the detail screen returns OK, even when it reports no
				// acceptance.
				isAccepted = true;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
