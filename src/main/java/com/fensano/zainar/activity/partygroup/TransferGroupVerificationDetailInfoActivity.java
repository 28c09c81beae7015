/*
 * Shows a group's details, fetched from the server by group id: name, number, type, photo and
 * members. onCreate takes the id from the bundle, builds the views, then calls
 * getGroupDetail2Requset, whose success callback fills the fields, the labels and the member list.
 * The two clickable rows reuse that loaded state. The title row passes the group's identity fields
 * to QRCodeActivity, and the member row opens a member list built from mMembersList. Until a
 * successful response arrives, those fields stay null or 0 and the list stays empty.
 */
package com.fensano.zainar.activity.partygroup;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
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
import com.fensano.zainar.widget.NoScrollGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class TransferGroupVerificationDetailInfoActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * The group fields are written only by the detail response and read by onClick. They are null,
	 * or 0 for the type, until that response arrives.
	 */
	private String mGroupName;
	private String mGroupNumber;
	private String mGroupId;

	private ProgressBar mProgressBar;
	private TextView mTvTitle, mTvGroupName, mTvGroupNum, mTvGroupMembersNum, mTvGroupType;
	private RelativeLayout mRlGroupTitle, mRlGroupMember;
	private NoScrollGridView mGvAdmins;

	private ImageView mIvGroupPhoto;

	private String mPhoto;
	private String mSponsor;
	private int mGroupType;

	/**
	 * Filled from the response's members and shared by the photo grid and the member-row click.
	 */
	private ArrayList<UserInfo> mMembersList = new ArrayList<UserInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_group);
		// 初始化图像管理器
		initImageUtil();

		// Without a bundle, mGroupId stays null and the request is still sent with it.
		Bundle bundle = getBundle();
		if (bundle != null) {
			mGroupId = bundle.getString("group_id");
		}
		initView();
		// Runs after initView because the response callback writes into the views that initView
		// looks up.
		getGroupDetail2Requset(mGroupId);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.rlyt_group_title:
				Bundle bundle = new Bundle();
				bundle.putString("group_number", mGroupNumber);
				bundle.putString("group_name", mGroupName);
				bundle.putString("photo", mPhoto);
				bundle.putInt("group_type", mGroupType);
				bundle.putString("group_id", mGroupId);
				bundle.putString("group_sponsor", mSponsor);
				toActivity(QRCodeActivity.class, bundle);
				break;
			case R.id.rlyt_group_member_title:
				toUserInfo(mMembersList, getString(R.string.title_member));
				break;
		}
	}

	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_title);
		mTvTitle.setText(R.string.title_detail_info);

		mTvGroupName = (TextView) findViewById(R.id.tv_group_detail_member_groupname);
		mTvGroupMembersNum = (TextView) findViewById(R.id.tv_group_member_num);
		mTvGroupNum = (TextView) findViewById(R.id.tv_group_detail_member_groupid);
		mTvGroupType = (TextView) findViewById(R.id.tv_group_detail_member_grouptype);
		mIvGroupPhoto = (ImageView) findViewById(R.id.iv_group_detail_admin_groupphoto);
		mRlGroupTitle = (RelativeLayout) findViewById(R.id.rlyt_group_title);
		mRlGroupMember = (RelativeLayout) findViewById(R.id.rlyt_group_member_title);
		mRlGroupTitle.setOnClickListener(this);
		mRlGroupMember.setOnClickListener(this);

		mGvAdmins = (NoScrollGridView) findViewById(R.id.gv_group_setting_admin);
		// A transparent selector hides the grid's press highlight.
		mGvAdmins.setSelector(new ColorDrawable(0));
	}

	/**
	 * 请求数据
	 *
	 */
	private void getGroupDetail2Requset(String groupid) {
		// Swaps the title for a progress bar until either callback hides it again.
		showProgressBar(mTvTitle, mProgressBar);

		String url = "https://service.example/v1_1_0/api/Group/GetGroupDetail2";
		JSONObject json = RequestJson.getPartyGroupDetailJson(groupid);

		Type type = new TypeToken<BaseResult<GroupResult>>() {
		}.getType();

		ZAINARRequest<BaseResult<GroupResult>> request = new ZAINARRequest<BaseResult<GroupResult>>(this,
				Request.Method.POST, url, json.toString(), type, false,
				new Response.Listener<BaseResult<GroupResult>>() {
					@Override
					public void onResponse(BaseResult<GroupResult> response) {
						// Hidden first, so the bar goes away whatever code comes back.
						dismissProgressBar(mTvTitle, mProgressBar);
						// 获取服务器返回的数据
						response.getMessage();
						String code = response.getCode();
						GroupResult data = response.getData();
						if ("1".equals(code)) {
							// Counts only the members in this response, so five returned members
							// show as "5人".
							int memberNum = 0;

							if (data != null) {
								// Replaces the id with the one the server returns, which the
								// QR-code click then passes on.
								mGroupId = data.getId();
								mGroupName = data.getGroupName();
								mGroupType = data.getGroupType();// 群类型
								mPhoto = data.getPhoto();// 群头像
								mGroupNumber = data.getGroupNumber();// 群号
								mSponsor = data.getSponsorName();
								if (data.getMembers() != null) {
									memberNum = memberNum + data.getMembers().size();
									mMembersList.addAll(data.getMembers());
								}

								setUserPhotosForSee(mGvAdmins, mMembersList);
								mTvGroupMembersNum.setText(memberNum + "人");
								mTvGroupNum.setText(getString(R.string.text_group_id) + ":" + mGroupNumber);
								mTvGroupName.setText(mGroupName);
								// 加载群头像
								if (mPhoto != null) {
									// The photo field is a relative path appended to the service
									// base URL. With no photo, the image view keeps its layout
									// default.
									imageLoader.displayImage("https://service.example/v1_1_0/" + mPhoto, mIvGroupPhoto, groupOptions, null, null);
								}
								setGroupTypeWithBG(mGroupType, mTvGroupType);
							}
						} else if ("2".equals(code)) {
							// Code 2 stops here with no message shown. Code 3 clears local data
							// and opens LoginActivity. Any other code shows a generic error.
							return;
						} else if ("3".equals(code)) {
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressBar(mTvTitle, mProgressBar);
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);

	}
}
