/*
 * Shows another user's profile and, depending on a mode read from the launch bundle, offers one
 * action button: none, send a friend request, accept a friend request, or accept a group join
 * request. onCreate reads the user id, mode and optional list position, sends the profile lookup,
 * then builds the views that the lookup's response fills with nickname, username and photo. Each
 * request posts a JSON body through Volley and branches on the server code: "1" is success, "2" a
 * server message, "3" clears stored data and sends the user to login, anything else an
 * unknown-error toast. Success paths set a result for the calling screen and finish, and back
 * navigation also returns whether an acceptance happened.
 */
package com.fensano.zainar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.UserInfo;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.RoundAngleImageView;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class UserDetailInfoActivity extends BaseActivity {

	private TextView mTvNickname;
	private TextView mTvUsername;
	private Button mBtnAccept;
	/**
	 * Id of the profile being shown; the button handlers read "id" from the bundle again rather
	 * than using this field.
	 */
	private int mUserId;
	/**
	 * Stays 0 unless the bundle holds a "position" other than -1; it is sent back to the caller
	 * after an acceptance.
	 */
	private int mPosition;
	// 0-固定，1-添加好友，2-接受好友请求，3-接受入群请求
	private int mBtnType;
	/**
	 * Set true only in acceptGroupInvitation's success branch; onBackPressed reports it as
	 * "is_accepted".
	 */
	private boolean isAccepted = false;
	private RoundAngleImageView mIvPhoto;
	/**
	 * Relative photo path from the lookup; it starts empty so a photo tap does nothing until a
	 * non-blank path arrives.
	 */
	private String mPhoto = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail_info);
		initImageUtil();
		Bundle bundle = getBundle();
		// Without a bundle no lookup is sent and mBtnType keeps its default 0, so the button stays
		// hidden.
		if (bundle != null) {
			mUserId = bundle.getInt("id");
			mBtnType = bundle.getInt("user_detail_button");
			// -1 is the absent marker: a bundle without "position", or with -1 stored, leaves
			// mPosition at 0.
			if (bundle.getInt("position", -1) != -1) {
				mPosition = bundle.getInt("position");
			}
			// The lookup is sent before initView assigns the text views its response writes to, so
			// this order depends on the response being delivered after onCreate returns, as
			// Volley's main-thread delivery does.
			getUserInfo(mUserId);
		}

		initView();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Only "is_accepted" is returned here, without "position".
		bundle.putBoolean("is_accepted", isAccepted);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_photo:
			// The stored relative path is passed as is, without the base URL that getUserInfo
			// prepends for display.
			if (StringUtil.isNotBlank(mPhoto)) {
				Bundle bundleBigImg = new Bundle();
				bundleBigImg.putString("image_url", mPhoto);
				toActivity(BigImgActivity.class, bundleBigImg);
			}
			break;

		default:
			break;
		}
	}

	private void initView() {
		setTitle(getString(R.string.title_detail_info));
		mTvNickname = (TextView) findViewById(R.id.tv_new_friend_nickname);
		mTvUsername = (TextView) findViewById(R.id.tv_username);
		mBtnAccept = (Button) findViewById(R.id.btn_request_accept);
		mIvPhoto = (RoundAngleImageView) findViewById(R.id.iv_photo);
		mIvPhoto.setOnClickListener(this);
		// Each mode replaces the button label and click handler; any value outside 1 to 3 leaves
		// the button as laid out, with no handler.
		switch (mBtnType) {
		case 0:
			mBtnAccept.setVisibility(View.GONE);
			break;
		case 1:
			mBtnAccept.setVisibility(View.VISIBLE);
			mBtnAccept.setText(getString(R.string.title_add_friend));
			mBtnAccept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showProgressDialog(getString(R.string.dialog_tips),
							getString(R.string.dialog_loading));
					int id = getBundle().getInt("id");
					addFriendRequest(id);
				}
			});
			break;
		case 2:
			mBtnAccept.setVisibility(View.VISIBLE);
			mBtnAccept.setText(getString(R.string.text_request_accept));
			mBtnAccept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showProgressDialog(getString(R.string.dialog_tips),
							getString(R.string.dialog_loading));
					acceptFriendRequest(getBundle().getInt("id"));
				}
			});
			break;
		case 3:
			mBtnAccept.setVisibility(View.VISIBLE);
			mBtnAccept.setText(getString(R.string.text_request_accept));
			mBtnAccept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showProgressDialog(getString(R.string.dialog_tips),
							getString(R.string.dialog_loading));
					// The group id is fetched with get and cast, so the caller must have stored it
					// as a String or the cast throws.
					acceptGroupInvitation((String) getBundle().get("group_id"),
							getBundle().getInt("id"));
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * On success this returns "position" and "is_accepted" to the caller and closes the screen. Every response
	 * branch ends by dismissing the progress dialog.
	 */
	protected void acceptGroupInvitation(String group_id, int member_id) {
		String urlPath = "https://api.example/v1_1_0/api/Group/AcceptGroupInvitation";
		JSONObject jsonObject = RequestJson.getAcceptGroupInvitationJson(
				group_id, member_id);
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(
				this, Method.POST, urlPath, jsonObject.toString(), type, false,
				new Response.Listener<BaseResult<String>>() {

					@Override
					public void onResponse(BaseResult<String> response) {
						String data = response.getMessage();// 服务器提示信息
						String code = response.getCode();// 服务器校验客户提交数据结果
						// Dismissing here and again after the branches is harmless; the second
						// call covers the failure codes.
						if ("1".equals(code)) {// 成功
							dismissProgressDialog();
							// The result set just below replaces the one onBackPressed would give.
							isAccepted = true;
							Intent intent = new Intent();
							// The caller receives the list position it passed in, so it can update
							// that row.
							intent.putExtra("position", mPosition);
							intent.putExtra("is_accepted", true);
							setResult(RESULT_OK, intent);
							finish();
						} else if ("2".equals(code)) {// 失败提示
							complain(data);
						} else if ("3".equals(code)) {// 重新登录
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							// 未知问题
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
	 * 点击接受按钮，将对方添加为好友
	 * 
	 * @param friendId
	 *            被添加方id
	 * */
	private void acceptFriendRequest(int friendId) {
		String urlPath = "https://api.example/v1_1_0/api/NonFriend/AcceptFriendInvitation";
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		// The body is built by the same helper addFriendRequest uses; only the endpoint differs.
		JSONObject jsonObject = RequestJson.getApplyAddFriendJson(friendId);

		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(
				this, Method.POST, urlPath, jsonObject.toString(), type, false,
				new Response.Listener<BaseResult<String>>() {

					@Override
					public void onResponse(BaseResult<String> response) {
						String data = response.getMessage();// 服务器提示信息
						String code = response.getCode();// 服务器校验客户提交数据结果
						// Unlike the group path, success here returns "is_accepted" without
						// setting the isAccepted field.
						if ("1".equals(code)) {// 成功
							Intent intent = new Intent();
							intent.putExtra("position", mPosition);
							intent.putExtra("is_accepted", true);
							setResult(RESULT_OK, intent);
							finish();
						} else if ("2".equals(code)) {// 失败提示
							complain(data);
						} else if ("3".equals(code)) {// 重新登录
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							// 未知问题
							complain(getString(R.string.toast_unknown_error));
						}
						// Runs after every server code, including after finish() on success, so
						// the dialog opened by the button never outlives the response.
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
	 * 查询用户信息获取nickname、username、photo
	 * 
	 * @param user_id
	 *            用户id
	 * */
	private void getUserInfo(int user_id) {
		String urlPath = "https://api.example/v1_1_0/api/User/SearchUser";
		Type type = new TypeToken<BaseResult<UserInfo>>() {
		}.getType();
		// The user id goes in as a string in the second argument.
		JSONObject jsonObject = RequestJson.getUserInfoJson(0,
				String.valueOf(user_id));

		ZAINARRequest<BaseResult<UserInfo>> request = new ZAINARRequest<BaseResult<UserInfo>>(
				this, Method.POST, urlPath, jsonObject.toString(), type, false,
				new Response.Listener<BaseResult<UserInfo>>() {

					@Override
					public void onResponse(BaseResult<UserInfo> response) {
						String data = response.getMessage();// 服务器提示信息
						String code = response.getCode();// 服务器校验客户提交数据结果
						UserInfo userInfo = response.getData();
						if ("1".equals(code)) {// 成功
							// A success code with no data leaves the views unchanged.
							if (userInfo != null) {
								mTvNickname.setText(userInfo.getNickName());
								mTvUsername.setText(getString(R.string.text_username_with_colon)
										+ userInfo.getUserName());
								mPhoto = userInfo.getPhoto();
								if (StringUtil.isNotBlank(mPhoto)) {
									imageLoader.displayImage(
											"https://api.example/v1_1_0/"
													+ mPhoto, mIvPhoto,
											userOptions, null, null);
								}
							}
						} else if ("2".equals(code)) {// 失败提示
							complain(data);
						} else if ("3".equals(code)) {// 重新登录
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							// 未知问题
							complain(getString(R.string.toast_unknown_error));
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						// Failures of the lookup go through the same shared error handler as the
						// button requests.
						volleyError(error);
					}
				});

		VolleyUtil.addRequest(request, this);
	}

	/**
	 * 发送好友请求
	 * 
	 * @param user_id
	 *            被添加方id
	 * */
	private void addFriendRequest(int user_id) {

		String urlPath = "https://api.example/v1_1_0/api/Friend/ApplyAddingAsFriend";
		JSONObject jsonObject = RequestJson.getApplyAddFriendJson(user_id);
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();

		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(
				this, Method.POST, urlPath, jsonObject.toString(), type, false,
				new Response.Listener<BaseResult<String>>() {

					@Override
					public void onResponse(BaseResult<String> response) {
						String data = response.getMessage();// 服务器提示信息
						String code = response.getCode();// 服务器校验客户提交数据结果
						// Success returns "is_delete" true instead of "is_accepted", so the caller
						// must check that key for this mode.
						if ("1".equals(code)) {// 成功

							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putBoolean("is_delete", true);
							intent.putExtras(bundle);
							setResult(RESULT_OK, intent);
							finish();
						} else if ("2".equals(code)) {// 失败时不提示
						} else if ("3".equals(code)) {// 重新登录
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							// 未知问题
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
