package com.fensano.zainar.activity.callgroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.activity.UserDetailInfoActivity;
import com.fensano.zainar.adapter.CallGroupDetailForAdminAdapter;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.MemberStatus;
import com.fensano.zainar.net.pojo.StatusResult;
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.widget.BadgeView;
import com.fensano.zainar.widget.ThreeOptionDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Admin view of one call group. It lists each member's call status, calls all members from the
 * bottom button, and lets a long press phone or page one member. It reloads on resume, on
 * pull-to-refresh and on a push for this group.
 */
public class CallGroupDetailForAdminActivity extends BaseActivity implements View.OnClickListener {
	/** log tag. */
	private static String TAG = "GroupDetailAdminActivity";
	/** context */
	private Context mContext;
	/** 呼叫群组设定按钮. */
	private ImageButton mBtnSetting;
	/** 呼叫全部成员按钮. */
	private Button mBtnGetStatus;
	/** 提示. */
	private TextView mTvTips;
	/** 下拉刷新List */
	private PullToRefreshListView mPullRefreshListView;
	/** 下拉刷新ListView */
	private ListView mActualListView;
	/** 呼叫成员Adapter. */
	private CallGroupDetailForAdminAdapter mGroupDetailAdminAdapter;
	/** 呼叫成员List. */
	private ArrayList<MemberStatus> mStatus;
	/** 未读取数 */
	private BadgeView badgeView;
	/** three option dialog. */
	private ThreeOptionDialog mThirdOptionsDialog;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_call_group_detail_for_admin);
		mContext = this;

		// 获取呼叫群组的信息
		Bundle bundle = getBundle();
		// With no bundle, mGroupId and mGroupName are left as they are, and the requests below are
		// sent with that group id.
		if (bundle != null) {
			mGroupId = bundle.getString("group_id");
			mGroupName = bundle.getString("group_name");
		}

		// 初始化视图
		initView();
		// 读取呼叫状态信息
		getStatusRequset(mGroupId);
		// 获取未读取讯息数
		getUnreadGroupMessageCount(mGroupId);
	}

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		switch (arg0.getId()) {
		// 打开CallGroupSettingForAdminActivity
		case R.id.ibtn_title_setting:
			Intent intent = new Intent(this, CallGroupSettingForAdminActivity.class);
			setGroupInfoBundle(intent, 1, mGroupId, mGroupName, 1);
			startActivity(intent);
			break;
		// 呼叫全部成员
		case R.id.btn_get_state:
			PagingGroupAllMember();
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads on every resume so the status list and the badge are current each time the screen
	 * returns to the front.
	 */
	@Override
	protected void onResume() {
		// 读取呼叫状态信息
		getStatusRequset(mGroupId);
		// 获取未读取讯息数
		getUnreadGroupMessageCount(mGroupId);
		super.onResume();
	}

	/**
	 * 初始化视图.
	 */
	private void initView() {

		// mGroupName must be read from the bundle before this runs, because it becomes the screen
		// title.
		setTitle(mGroupName);
		enableSetting();

		// 呼叫群组设定按钮.
		mBtnSetting = (ImageButton) findViewById(R.id.ibtn_title_setting);
		mBtnSetting.setOnClickListener(this);
		// 新讯息提醒
		badgeView = new BadgeView(mContext);
		badgeView.setTargetView(mBtnSetting);
		badgeView.setVisibility(View.GONE);
		// 提示
		mTvTips = (TextView) findViewById(R.id.tv_tips);
		// 呼叫全部成员按钮
		mBtnGetStatus = (Button) findViewById(R.id.btn_get_state);
		mBtnGetStatus.setOnClickListener(this);
		// 呼叫成员List
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_group_members);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label records when this pull started. The spinner is stopped by the status
				// request's callbacks, not by the unread count request.
				String label = DateUtils.formatDateTime(CallGroupDetailForAdminActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// 读取呼叫状态信息
				getStatusRequset(mGroupId);
				// 获取未读取讯息数
				getUnreadGroupMessageCount(mGroupId);
			}
		});
		mActualListView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.onRefreshComplete();
		// Need to use the Actual ListView when registering for Context Menu
		registerForContextMenu(mActualListView);

		// 设置呼叫成员List的adapter
		if (mStatus == null) {
			mStatus = new ArrayList<MemberStatus>();
			mGroupDetailAdminAdapter = new CallGroupDetailForAdminAdapter(this, mStatus);
			mActualListView.setAdapter(mGroupDetailAdminAdapter);
			setListerner();
		}
	}

	/**
	 * To read the number of unread message from server.
	 * 
	 * @param groupId
	 *            The group id of the call group.
	 */
	private void getUnreadGroupMessageCount(String groupId) {

		// 数据准备
		String url = "https://api.example/v1_1_0/api/Message/GetUnreadGroupMessageCount";
		JSONObject json = RequestJson.getUnreadGroupMessageCountJson(groupId, 1);
		Type clazz = new TypeToken<BaseResult<Integer>>() {
		}.getType();

		// 成功后动作
		Response.Listener<BaseResult<Integer>> successListener = new Response.Listener<BaseResult<Integer>>() {
			@Override
			public void onResponse(BaseResult<Integer> response) {

				// 读取服务器返回的JSon数据
				LogHelper.i(TAG, "<getUnreadGroupMessageCount>--<onResponse>--服务器返回的JSon数据：response = " + response);
				String message = response.getMessage();
				String code = response.getCode();
				Integer data = response.getData();
				LogHelper.i(TAG, "<getUnreadGroupMessageCount>--<onResponse>--服务器返回的JSon数据：  message = " + message);
				LogHelper.i(TAG, "<getUnreadGroupMessageCount>--<onResponse>--服务器返回的JSon数据：  code = " + code);
				LogHelper.i(TAG, "<getUnreadGroupMessageCount>--<onResponse>--服务器返回的JSon数据：  data = " + data);

				// The badge is shown only for a positive count; zero or a negative count hides it.
				// initView starts it hidden.
				if ("1".equals(code)) {// code = 1 : 返回成功
					// 读取到了未读取讯息.
					if (data.intValue() > 0) {
						badgeView.setBadgeCount(data);
						badgeView.setVisibility(View.VISIBLE);
					} else {
						badgeView.setVisibility(View.GONE);
					}
				} else if ("2".equals(code)) {// code = 2
					complain(message);
				} else if ("3".equals(code)) {// code = 3 : Token令牌错误
					// 清空程序保留数据
					cleanData();
					// 清空Activity历史，返回LoginActivity
					toActivityClearAll(LoginActivity.class, null);
				} else {// 返回了未知的返回
					complain(getString(R.string.toast_unknown_error));
				}

				// 停止出现进度框
				dismissProgressDialog();
			}
		};

		// 失败后动作
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// 停止出现进度框
				dismissProgressDialog();
				// 提示错误信息
				volleyError(error);
			}
		};

		// 请求服务器
		ZAINARRequest<BaseResult<Integer>> request = new ZAINARRequest<BaseResult<Integer>>(this, Method.POST, url,
				json.toString(), clazz, false, successListener, errorListener);
		VolleyUtil.addRequest(request, this);
	}

	/**
	 * To read status from server.
	 * 
	 * @param groupId
	 *            The group id of the call group.
	 */
	private void getStatusRequset(String groupId) {

		// 出现进度框
		showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));

		// 数据准备
		String url = "https://api.example/v1_1_0/api/ChatWeb/GetStatus";
		JSONObject json = RequestJson.getStatusJson(groupId);
		Type clazz = new TypeToken<BaseResult<StatusResult>>() {
		}.getType();

		// 成功后动作
		Response.Listener<BaseResult<StatusResult>> successListener = new Response.Listener<BaseResult<StatusResult>>() {
			@Override
			public void onResponse(BaseResult<StatusResult> response) {

				// 读取服务器返回的JSon数据
				LogHelper.i(TAG, "<getGroupDetailAdminRequset>--<onResponse>--服务器返回的JSon数据：response = " + response);
				String message = response.getMessage();
				String code = response.getCode();
				StatusResult data = response.getData();
				LogHelper.i(TAG, "<getGroupDetailAdminRequset>--<onResponse>--服务器返回的JSon数据：  message = " + message);
				LogHelper.i(TAG, "<getGroupDetailAdminRequset>--<onResponse>--服务器返回的JSon数据：  code = " + code);
				LogHelper.i(TAG, "<getGroupDetailAdminRequset>--<onResponse>--服务器返回的JSon数据：  data = " + data);

				if ("1".equals(code)) {// code = 1 : 返回成功
					// The list is cleared on every successful reply, so a reply with null data or
					// no status entries shows an empty list rather than the previous rows. The
					// tips text is replaced only when data is present.
					mStatus.clear();
					if (data != null) {
						mTvTips.setText(data.getTips());
						if (data.getStatus() != null && data.getStatus().size() != 0) {
							mStatus.addAll(data.getStatus());
						}
					}
					// 更新呼叫成员内容
					mGroupDetailAdminAdapter.notifyDataSetChanged();
				} else if ("2".equals(code)) {// code = 2
					complain(message);
				} else if ("3".equals(code)) {// code = 3 : Token令牌错误
					// 清空程序保留数据
					cleanData();
					// 清空Activity历史，返回LoginActivity
					toActivityClearAll(LoginActivity.class, null);
				} else {// 返回了未知的返回
					complain(getString(R.string.toast_unknown_error));
				}

				// 停止出现进度框
				dismissProgressDialog();
				// 停止更新动画
				mPullRefreshListView.onRefreshComplete();
			}
		};

		// 失败后动作
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mPullRefreshListView.onRefreshComplete();
				// 停止出现进度框
				dismissProgressDialog();
				// 提示错误信息
				volleyError(error);
			}
		};

		// 请求服务器
		ZAINARRequest<BaseResult<StatusResult>> request = new ZAINARRequest<BaseResult<StatusResult>>(this,
				Method.POST, url, json.toString(), clazz, false, successListener, errorListener);
		VolleyUtil.addRequest(request, this);
	}

	/**
	 * Set the actions of the rows.
	 */
	private void setListerner() {
		// 设置adapter监听长按和行点击
		mGroupDetailAdminAdapter.setAdapterListener(new CallGroupDetailForAdminAdapter.OnGroupDetailAdminAdapterListener() {
			@Override
			public void onLongTimeClick(int position) {
				// The checks run in a fixed order and the first match wins: the signed-in user's
				// own row, then isAccepted 0, then isAccepted 2, then an offline member. Only a
				// row that passes all four opens the call dialog, so any new blocking state must
				// go before the final else.
				if (getConfig().getId() == mGroupDetailAdminAdapter.getItem(position).getUserId()) {

					complain(getString(R.string.text_myself));
				} else if (mGroupDetailAdminAdapter.getItem(position).getIsAccepted() == 0) {

					complain(getString(R.string.text_not_accepted));
				} else if (2 == mGroupDetailAdminAdapter.getItem(position).getIsAccepted()) {

					complain(getString(R.string.text_not_verify));
				} else {

					// 是否在线
					if (mGroupDetailAdminAdapter.getItem(position).getCurrentStatus() == 0) {

						complain(getString(R.string.text_unline));
					} else {
						// 可以呼叫
						getThridOptionsDialog(position);
					}
				}
			}

			@Override
			public void onItemClick(int position) {

				// 打开用户信息
				Bundle bundle = new Bundle();
				bundle.putInt("id", mGroupDetailAdminAdapter.getItem(position).getUserId());
				bundle.putInt("user_detail_button", 0);
				toActivity(UserDetailInfoActivity.class, bundle);
			}
		});
	}

	/**
	 * Set the choice dialog to call group member.
	 */
	protected void getThridOptionsDialog(final int position) {

		// A new dialog is built only when none is showing, so repeated long presses do not stack
		// dialogs. Each new dialog keeps the position it was opened for.
		if (mThirdOptionsDialog == null || !mThirdOptionsDialog.isShowing()) {
			mThirdOptionsDialog = new ThreeOptionDialog(mContext, R.style.NormalDialog,
					new ThreeOptionDialog.ThreeOptionDialogButtonListener() {
						@Override
						public void onClick(View view) {

							switch (view.getId()) {
							// 拨号
							case R.id.btn_first_option:
								// 取消对话窗口
								mThirdOptionsDialog.dismiss();
								// 直接打开预设拨号
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:" + mGroupDetailAdminAdapter.getItem(position).getCellphone()));
								mContext.startActivity(intent);
								break;
							// 震动
							case R.id.btn_second_option:
								// 取消对话窗口
								mThirdOptionsDialog.dismiss();
								// 呼叫群组成员（手机震动）
								PagingGroupMember(mGroupId, mGroupDetailAdminAdapter.getItem(position).getUserId());
								break;
							// 取消
							case R.id.btn_third_option:
								// 取消对话窗口
								mThirdOptionsDialog.dismiss();
								break;
							default:
								break;
							}
						}
					}, getString(R.string.dialog_call), getString(R.string.dialog_shake), getString(R.string.text_cancel));

			mThirdOptionsDialog.show();
		}
	}

	protected void PagingGroupMember(final String GroupId, int UserId) {
		// 数据准备
		String url = "https://api.example/v1_1_0/api/Group/PagingGroupMember";
		JSONObject json = RequestJson.getPagingGroupMemberJson(GroupId, UserId);
		Type clazz = new TypeToken<BaseResult<String>>() {
		}.getType();

		// 成功后动作
		Response.Listener<BaseResult<String>> successListener = new Response.Listener<BaseResult<String>>() {
			@Override
			public void onResponse(BaseResult<String> response) {
				// 停止出现进度框
				dismissProgressDialog();
				// 读取服务器返回的JSon数据
				LogHelper.i(TAG, "<PagingGroupMember>--<onResponse>--服务器返回的JSon数据：response = " + response);
				String message = response.getMessage();
				String code = response.getCode();
				LogHelper.i(TAG, "<PagingGroupMember>--<onResponse>--服务器返回的JSon数据：  message = " + message);
				LogHelper.i(TAG, "<PagingGroupMember>--<onResponse>--服务器返回的JSon数据：  code = " + code);

				// Codes 1 and 2 both show the server's own message. Only code 3 clears the session
				// and returns to login with the activity history cleared.
				if ("1".equals(code)) {// code = 1 : 返回成功

					// 提示呼叫结果
					complain(message);

				} else if ("2".equals(code)) {// code = 2
					// 提示错误信息
					complain(message);
				} else if ("3".equals(code)) {// code = 3 : Token令牌错误
					// 清空程序保留数据
					cleanData();
					// 清空Activity历史，返回LoginActivity
					toActivityClearAll(LoginActivity.class, null);
				} else {
					complain(getString(R.string.toast_unknown_error));
				}
			}
		};

		// 失败后动作
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// 停止出现进度框
				dismissProgressDialog();
				// 提示错误信息
				volleyError(error);
			}
		};

		// 请求服务器
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(mContext, Method.POST, url,
				json.toString(), clazz, false, successListener, errorListener);
		VolleyUtil.addRequest(request, this);
	}

	/**
	 * Send request to PagingAllOnpenedAndOnlineMember.
	 */
	protected void PagingGroupAllMember() {
		// 数据准备
		String url = "https://api.example/v1_1_0/api/Group/PagingAllOnpenedAndOnlineMember";
		JSONObject json = RequestJson.getPagingAllOnpenedAndOnlineMemberJson(mGroupId);
		Type clazz = new TypeToken<BaseResult<String>>() {
		}.getType();

		// 成功后动作
		Response.Listener<BaseResult<String>> successListener = new Response.Listener<BaseResult<String>>() {
			@Override
			public void onResponse(BaseResult<String> response) {
				// 停止出现进度框
				dismissProgressDialog();
				// 读取服务器返回的JSon数据
				LogHelper.i(TAG, "<PagingGroupMember>--<onResponse>--服务器返回的JSon数据：response = " + response);
				String message = response.getMessage();
				String code = response.getCode();
				LogHelper.i(TAG, "<PagingGroupAllMember>--<onResponse>--服务器返回的JSon数据：  message = " + message);
				LogHelper.i(TAG, "<PagingGroupAllMember>--<onResponse>--服务器返回的JSon数据：  code = " + code);

				if ("1".equals(code)) {// code = 1 : 返回成功

					// 提示呼叫结果
					complain(message);

				} else if ("2".equals(code)) {// code = 2
					// 提示错误信息
					complain(message);
				} else if ("3".equals(code)) {// code = 3 : Token令牌错误
					// 清空程序保留数据
					cleanData();
					// 清空Activity历史，返回LoginActivity
					toActivityClearAll(LoginActivity.class, null);
				} else {
					complain(getString(R.string.toast_unknown_error));
				}
			}
		};

		// 失败后动作
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// 停止出现进度框
				dismissProgressDialog();
				// 提示错误信息
				volleyError(error);
			}
		};

		// 请求服务器
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(mContext, Method.POST, url,
				json.toString(), clazz, false, successListener, errorListener);
		VolleyUtil.addRequest(request, this);
	}

	/** 自定义推播广播接收器. */
	BroadcastReceiver receiverPush = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Only this action is registered in onStart. The group id check drops pushes for other
			// groups so they do not reload this screen.
			if (intent.getAction().equals("receiver_admin_member_new_message")) {
				String pushGroupId = intent.getStringExtra("push_json_groupid");
				if (pushGroupId.equals(mGroupId)) {
					// 出现进度框
					showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
					// 设置呼叫群组信息并显示
					getStatusRequset(mGroupId);
					// 获取未读取讯息数
					getUnreadGroupMessageCount(mGroupId);
				}
			}
		}
	};

	@Override
	public void onStop() {
		// 取消BroadcastReceiver
		unregisterReceiver(receiverPush);
		super.onStop();
	}

	@Override
	public void onStart() {

		// This is registered in onStart and removed in onStop. unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered, so the two calls must
		// stay paired.
		IntentFilter filter = new IntentFilter();
		// 添加自定义滤镜
		filter.addAction("receiver_admin_member_new_message");
		// 注册广播,使Filter生效
		registerReceiver(receiverPush, filter);
		super.onStart();
	}
}
