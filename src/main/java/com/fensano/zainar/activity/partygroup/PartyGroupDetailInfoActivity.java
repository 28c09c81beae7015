/*
 * Shows one party group's details fetched from the server and lets the user act on their join
 * state. onCreate reads the group id, an optional reason and a list position from the launch
 * bundle, builds the views, then posts GetGroupDetail2. The response fills the name, type, number,
 * photo, sponsor and member views, and stores joinState, which picks the action button's label and
 * visibility. A later button click reads that stored joinState to choose between accepting an
 * invitation and applying to join. Tapping the header or the member row opens the QR code or the
 * member list with values the response saved.
 */
package com.fensano.zainar.activity.partygroup;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.activity.QRCodeActivity;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.GroupResult;
import com.fensano.zainar.net.pojo.UserInfo;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.NoScrollGridView;
import com.fensano.zainar.widget.RoundAngleImageView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PartyGroupDetailInfoActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Members from the latest successful detail response, cleared and refilled on each load and
	 * passed to the member list screen as a Serializable extra.
	 */
	private List<UserInfo> mUsers = new ArrayList<UserInfo>();

	private TextView mTvTitle, mTvGroupName, mTvGroupType, mTvGroupNum,mTvGroupAdmin,
			mTvGroupMembersNum;
	private Button mBtnConfirm;
	private NoScrollGridView mGvUsers;
	private RoundAngleImageView mIvGroupPhoto;
	private ProgressBar mProgressBar;
	private RelativeLayout mRlGroupTitle, mRlGroupMembers;
	
	// 群类型
	private int mGroupType = 3;
	// 群号
	private String mGroupNumber = "";
	// 头像
	private String mPhoto = "";
	// 创建者的名称
	private String mSponsor;
	
	/**
	 * Server join state: -1 shows an apply button, 0 an accept-invitation button, 1 hides the
	 * button, 2 shows a grey, unclickable already-applied button; onClick sends a request only for
	 * -1 and 0.
	 */
	private int joinState = 0; 
	// 加群申请理由
	private String mReason;
	
	/**
	 * 组下标
	 */
	private int mPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_group_detail_information);
		Bundle bundle = getBundle();
		if(bundle!=null){
			mGroupId = bundle.getString("group_id");
			// The reason is copied only when present, so without it mReason stays null and
			// applyAddingAsGroup receives null.
			if(bundle.getString("reason")!=null){
				mReason = bundle.getString("reason");
			}
			// Bundle.getInt returns 0 when the key is absent, so a missing position is reported
			// back as position 0 after an accepted invitation.
			mPosition = bundle.getInt("position");
		}
		initImageUtil();
		// initView must run before showProgressBar, because that call uses the title and progress
		// views it looks up.
		initView();
		showProgressBar(mTvTitle, mProgressBar);
		// The progress bar shown just above is dismissed in both the success and error callbacks
		// of this request.
		getGroupDetail2Requset(mGroupId);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.rlyt_all_group_members:
			Intent intent = new Intent(this, PartyGroupUserActivity.class);
			// The list is sent with delete_right and show_right both false.
			intent.putExtra("users", (Serializable) mUsers);
			intent.putExtra("group_id", mGroupId);
			intent.putExtra("delete_right", false);
			intent.putExtra("show_right", false);
			startActivity(intent);
			break;
		case R.id.rlyt_group_info:
			// These values come from the last detail response; if the row is tapped before it
			// arrives, the field defaults are sent, such as an empty photo.
			Bundle bundleToQRcode = new Bundle();
			bundleToQRcode.putInt("group_type", mGroupType);
			bundleToQRcode.putString("group_number", mGroupNumber);
			bundleToQRcode.putString("group_name", mGroupName);
			bundleToQRcode.putString("photo", mPhoto);
			bundleToQRcode.putString("group_id", mGroupId);
			bundleToQRcode.putString("group_sponsor", mSponsor);
			toActivity(QRCodeActivity.class, bundleToQRcode);
			break;
		case R.id.btn_confirm_add_group:
			// States 1 and 2 fall through without a request; state 2 is also made unclickable by
			// the response handler.
			if(joinState == 0){
				postAcceptGroupRequest(mPosition);
			}else if(joinState == -1){
				applyAddingAsGroup(mGroupId, mReason);	
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Same launch as the member-row click, but it sends the given list and id and leaves out the
	 * show_right extra.
	 */
	public void toPartyGroupUserActivity(List<UserInfo> _users, String _groupId) {
		Intent intent = new Intent(this, PartyGroupUserActivity.class);
		intent.putExtra("users", (Serializable) _users);
		intent.putExtra("group_id", _groupId);
		intent.putExtra("delete_right", false);
		startActivity(intent);
	}

	private void initView() {

		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_title);
		mTvTitle.setText(R.string.text_group_detail);

		mRlGroupTitle = (RelativeLayout) findViewById(R.id.rlyt_group_info);
		mRlGroupTitle.setOnClickListener(this);

		mGvUsers = (NoScrollGridView) findViewById(R.id.gv_party_group_admin);
		// A transparent selector removes the grid's default highlight when a member is tapped.
		mGvUsers.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mIvGroupPhoto = (RoundAngleImageView) findViewById(R.id.iv_group_setting_admin_groupphoto);
		mTvGroupName = (TextView) findViewById(R.id.tv_group_setting_member_groupname);
		mTvGroupType = (TextView) findViewById(R.id.tv_group_setting_member_grouptype);

		mTvGroupNum = (TextView) findViewById(R.id.tv_group_setting_member_groupnum);

		mRlGroupMembers = (RelativeLayout) findViewById(R.id.rlyt_all_group_members);
		mRlGroupMembers.setOnClickListener(this);

		mTvGroupMembersNum = (TextView) findViewById(R.id.tv_group_member_num);
		mTvGroupAdmin = (TextView) findViewById(R.id.tv_group_setting_member_groupadmin);
		
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm_add_group);
		mBtnConfirm.setOnClickListener(this);
	}

	private void getGroupDetail2Requset(String groupId) {
		String requestUrl = "https://api.service.example/v1_1_0/api/Group/GetGroupDetail2";
		JSONObject getGroupJson = RequestJson.getPartyGroupDetailJson(groupId);
		Type type = new TypeToken<BaseResult<GroupResult>>() {
		}.getType();
		ZAINARRequest<BaseResult<GroupResult>> request = new ZAINARRequest<BaseResult<GroupResult>>(
				this, Method.POST, requestUrl, getGroupJson.toString(), type,
				false, new Response.Listener<BaseResult<GroupResult>>() {

					@Override
					public void onResponse(BaseResult<GroupResult> response) {
						dismissProgressBar(mTvTitle, mProgressBar);
						String message = response.getMessage();
						String code = response.getCode();
						GroupResult data = response.getData();
						// Code "1" is success, "2" means the group cannot be shown and opens a
						// dialog, "3" ends the session, and any other code shows a generic error.
						if ("1".equals(code)) {

							if (data != null) {
								joinState = data.getJoinState();
								mGroupType = data.getGroupType();
								mGroupNumber = data.getGroupNumber();
								mGroupName = data.getGroupName();
								// A blank photo leaves mPhoto as "", so no image is loaded and the
								// QR screen gets an empty path; otherwise the relative path is
								// appended to the service base.
								if (StringUtil.isNotBlank(data.getPhoto())) {
									mPhoto = data.getPhoto();
									imageLoader.displayImage("https://api.service.example/v1_1_0/"
											+ mPhoto, mIvGroupPhoto,
											groupOptions, null, null);
								}
								mTvGroupName.setText(data.getGroupName());
								setGroupTypeWithBG(data.getGroupType(),
										mTvGroupType);

								mTvGroupNum.setText(getString(R.string.text_group_id)+":"
										+ data.getGroupNumber());
								// Clearing before addAll keeps a repeated load from doubling the
								// list.
								mUsers.clear();
								mTvGroupAdmin.setText(getString(R.string.text_party_group_admin) + data.getSponsorName());
								mSponsor = data.getSponsorName();
								if (data.getMembers() != null) {
									mUsers.addAll(data.getMembers());
								}
								
				
									// The raw member list is passed here, so it may be null when
									// the server omits members.
									setUserPhotosForSee(mGvUsers,data.getMembers());
								
								// The count comes from mUsers, so a group with 5 members shows
								// "5人", and a null member list shows "0人".
								mTvGroupMembersNum.setText(mUsers.size()+"人");
								
								// 根据加群状态设置按钮
				                switch (joinState) {
								case -1:
									mBtnConfirm.setVisibility(View.VISIBLE);
									mBtnConfirm.setText(getString(R.string.text_apply));
									break;
								case 0:
									mBtnConfirm.setVisibility(View.VISIBLE);
									mBtnConfirm.setText(getString(R.string.text_accept_apply));
									break;
								case 1:
									mBtnConfirm.setVisibility(View.GONE);
									break;
								// Besides the grey background, setClickable(false) stops clicks
								// from reaching onClick for an already-submitted application.
								case 2:
									mBtnConfirm.setVisibility(View.VISIBLE);
									mBtnConfirm.setClickable(false);
									mBtnConfirm.setBackgroundColor(getResources().getColor(R.color.bg_grey));
									mBtnConfirm.setText(getString(R.string.text_already_apply));
									break;
								default:
									break;
							}
							}
						} else if ("2".equals(code)) {
							showSureDialog(getString(R.string.toast_group_none), true);
						} else if ("3".equals(code)) {
							// Code "3" clears stored data and opens the login screen with the back
							// stack cleared.
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissProgressBar(mTvTitle, mProgressBar);
						volleyError(volleyError);
					}

				});
		VolleyUtil.addRequest(request, this);
	}

	
	
	/**
	 * Overrides BaseActivity's version; the request body uses mGroupId, and the parameter only
	 * decides what goes into the result intent.
	 */
	@Override
	protected void postAcceptGroupRequest(final int _groupPosition) {
		String requestUrl = "https://api.service.example/v1_1_0/api/NonGroup/AcceptGroupInvitation";
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		JSONObject groupAcceptedJson = RequestJson
				.getAcceptGroupJson(mGroupId);

		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(
				this, Method.POST, requestUrl, groupAcceptedJson.toString(),
				type, false, new Response.Listener<BaseResult<String>>() {

					@Override
					public void onResponse(BaseResult<String> response) {
						String message = response.getMessage();
						String code = response.getCode();
						if ("1".equals(code)) {
							Intent intent = new Intent();
							// -1 means there is no position to report, so the extra is left out of
							// the result.
							if (-1 != _groupPosition) {
								intent.putExtra("position", _groupPosition);
							}
							// RESULT_OK followed by finish returns control, and the position if
							// any, to the screen that started this one.
							setResult(RESULT_OK, intent);
							finish();
						} else if ("2".equals(code)) {
							complain(message);
						} else if ("3".equals(code)) {
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
						// Dismissed after every server code, including the login redirect.
						dismissProgressDialog();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissProgressDialog();
						volleyError(volleyError);
					}
				});
		VolleyUtil.addRequest(request, this);
	}
	
	/**
	 * Sends a join application with the given reason and closes the screen on success without
	 * setting a result.
	 */
	protected void applyAddingAsGroup(String groupID, String message) {
		String requestUrl = "https://api.service.example/v1_1_0/api/Group/ApplyAddingAsGroup";
		JSONObject applyJson = RequestJson.getApplyAddingAsGroupJson(groupID, message);
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();

		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(
				this, Method.POST, requestUrl, applyJson.toString(), type,
				false, new Response.Listener<BaseResult<String>>() {

					@Override
					public void onResponse(BaseResult<String> response) {
						String message = response.getMessage();
						String code = response.getCode();
						String data = response.getData();
						if ("1".equals(code)) {

							finish();
						} else if ("2".equals(code)) {
							// Code "2" shows the server's own message and keeps the screen open so
							// the user can retry.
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
					public void onErrorResponse(VolleyError volleyError) {
						dismissProgressDialog();
						volleyError(volleyError);
					}
				});
		VolleyUtil.addRequest(request, this);

	}

}
