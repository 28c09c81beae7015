/*
 * Shows a call group's settings screen for an ordinary member. On creation it reads the group id
 * and name from the launching bundle, posts a group-details request through Volley, and fills in
 * the group photo, name, type, number, the member's own status and a grid of administrators.
 * Clicks open the member's status editor, the group QR code, the admin list, or a confirmation
 * dialog for leaving the group. The response handler writes mGroupType, mGroupNumber, mPhoto and
 * mListAdmins, and the click handler reads them, so until the first successful response they keep
 * their initial values. Returning from the status editor with result 4012 sends the details
 * request again.
 */
package com.fensano.zainar.activity.callgroup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.fensano.zainar.net.pojo.GroupDetails;
import com.fensano.zainar.net.pojo.GroupResult;
import com.fensano.zainar.net.pojo.UserInfo;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.NoScrollGridView;
import com.fensano.zainar.widget.TwoButtonDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class CallGroupSettingForMemberActivity extends BaseActivity implements View.OnClickListener {
	
	private static String TAG = "GroupSettingForMemberActivity";
	private Context mContext;
	private ImageView mIvGroupPhoto;
	private TextView mTvGroupAdminsNum;
	private NoScrollGridView mGvAdmins;
	private RelativeLayout mRlGroupTitle,mRlGroupAdmin,mRlSettingMyStatus;
	private TextView mTvGroupName,mTvGroupType,mTvGroupNum,mTvMyStatus;
    private Button mBtnQuitGroup;
	private TwoButtonDialog mDialog;
	
	/**
	 * Holds the entries from both getAdmins and getAdminMembers in that order, and feeds both the
	 * photo grid and the admin list screen.
	 */
	private ArrayList<UserInfo> mListAdmins = new ArrayList<UserInfo>();
	
	/**
	 * Initial values are what the QR code screen receives if the group row is tapped before the
	 * details response arrives.
	 */
	private int mGroupType = 1;
	private String mGroupNumber = "",mPhoto="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_group_setting_member);
		mContext = this;
		// Without a bundle, mGroupId is not set here and the details request is built with
		// whatever value it already holds.
		Bundle bundle = getBundle();
		if (bundle != null) {
			mGroupName = bundle.getString("group_name");
			mGroupId = bundle.getString("group_id");
		}

		// Runs before the request because the response handler loads the group photo through
		// imageLoader and groupOptions.
		initImageUtil();
		initView();
		// The progress dialog is dismissed in both the success and the error listener, so every
		// outcome of the request closes it.
		showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
		getGroupDetailRequset(mGroupId);
	}

	private void initView() {
		setTitle(getString(R.string.text_setting));
		mIvGroupPhoto = (ImageView)findViewById(R.id.iv_group_setting_admin_groupphoto);
		mTvGroupAdminsNum = (TextView)findViewById(R.id.tv_group_member_num);
		mTvGroupName = (TextView)findViewById(R.id.tv_group_setting_member_groupname);
		mTvGroupType = (TextView)findViewById(R.id.tv_group_setting_member_grouptype);
		mTvGroupNum = (TextView)findViewById(R.id.tv_group_setting_member_groupnum);
		mTvMyStatus = (TextView)findViewById(R.id.tv_my_status);
		mRlGroupTitle = (RelativeLayout)findViewById(R.id.rlyt_group_info);
		mRlGroupTitle.setOnClickListener(this);
		mRlGroupAdmin = (RelativeLayout)findViewById(R.id.rlyt_group_member_title);
		mRlGroupAdmin.setOnClickListener(this);
		mRlSettingMyStatus = (RelativeLayout) findViewById(R.id.rl_group_setting_member_mystatus);
		mRlSettingMyStatus.setOnClickListener(this);
		mBtnQuitGroup = (Button)findViewById(R.id.btn_quit_group);
		mBtnQuitGroup.setOnClickListener(this);
		mGvAdmins = (NoScrollGridView)findViewById(R.id.gv_group_setting_admin);
		//取消GridView的选择效果
		mGvAdmins.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	/**获取群信息的请求*/
	private void getGroupDetailRequset(String groupId){
		String url = "https://server.example/v1_1_0/api/Group/GetGroupDetails";
		Type type = new TypeToken<BaseResult<GroupDetails>>(){}.getType();
		JSONObject json = RequestJson.getGroupDetailsJson(groupId);
		ZAINARRequest<BaseResult<GroupDetails>> request = new ZAINARRequest<BaseResult<GroupDetails>>(this, Request.Method.POST, url,
				json.toString(), type, false,
				new Response.Listener<BaseResult<GroupDetails>>() {

					@Override
					public void onResponse(BaseResult<GroupDetails> response) {
						dismissProgressDialog();
						String message = response.getMessage();
						String code = response.getCode();
						GroupDetails data = response.getData();
						// Response codes: "1" is success, "2" shows the server message, "3" clears
						// stored data and restarts at login with the back stack cleared, and
						// anything else shows a generic error.
						if ("1".equals(code)) {
							if(data!=null){
								// Clearing first keeps a reload after the status editor from
								// appending the same admins twice.
								mListAdmins.clear();

								//群名和显示群类型背景
								GroupResult group = data.getGroup();
								if(group != null){
									mGroupType = group.getGroupType();
									mGroupNumber = data.getGroup().getGroupNumber();
									// The photo is only remembered and loaded when non-blank, so a
									// group without a photo keeps mPhoto as the empty string for
									// the QR screen.
									if (StringUtil.isNotBlank(group.getPhoto())) {
										mPhoto = group.getPhoto();
										imageLoader.displayImage("https://server.example/v1_1_0/" + mPhoto, mIvGroupPhoto, groupOptions,null, null);//加载群头像
									}
									mTvGroupName.setText(group.getGroupName());
									setGroupTypeWithBG(group.getGroupType(), mTvGroupType);//设置显示群类型背景
									mTvGroupNum.setText(getString(R.string.text_group_id)+":"+group.getGroupNumber());//显示群编号
								}
								//设置我的状态
								setMyStatus(data.getMystatus().getStatus(), mTvMyStatus);

								//获取群管理员和成员列表
								int adminNum = 0,adminMemberNum = 0;
								// Each list is counted and copied only if present, so a missing
								// list adds nothing to the count. For example, 2 admins and 3
								// admin members give a list of 5 and a label of 5 followed by the
								// unit character, since adminMemberNum stays 0.
								if(data.getAdmins()!=null){
									adminNum += data.getAdmins().size();
									for(int i = 0;i<data.getAdmins().size();i++){
										mListAdmins.add(data.getAdmins().get(i));
									}
								}
								if(data.getAdminMembers()!=null){
									adminNum += data.getAdminMembers().size();
									for(int i = 0;i<data.getAdminMembers().size();i++){
										mListAdmins.add(data.getAdminMembers().get(i));
									}
								}
								setUserPhotosForSee(mGvAdmins,mListAdmins);//加载管理员照片
								mTvGroupAdminsNum.setText(adminNum+adminMemberNum+"\u4eba");
							}
						} else if("2".equals(code)) {
							complain(message);
						} else if ("3".equals(code)){
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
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
	public void onClick(View view) {
		// BaseActivity gets the click first, and this switch handles only this screen's four
		// views.
		super.onClick(view);
		switch (view.getId()){
			case R.id.rl_group_setting_member_mystatus:
				Bundle bundle = new Bundle();
				bundle.putString("group_id", mGroupId);
				Intent intent = new Intent(this,MyStatusInGroupActivity.class);
				intent.putExtras(bundle);
				// Request code 4011 pairs with the check in onActivityResult that triggers a
				// reload.
				startActivityForResult(intent,4011);
				break;
			case R.id.rlyt_group_info://群成员点击只能查看群二维码
				Bundle bundleToQRcode = new Bundle();
				// These values come from the last details response, or from the field defaults if
				// none has succeeded yet.
				bundleToQRcode.putInt("group_type", mGroupType);
				bundleToQRcode.putString("group_number", mGroupNumber);
				bundleToQRcode.putString("group_name", mGroupName);
				bundleToQRcode.putString("photo",mPhoto);
				toActivity(QRCodeActivity.class, bundleToQRcode);
				break;
			case R.id.rlyt_group_member_title:
				// Opens the combined admin list under the administrator title, using the same data
				// shown in the grid.
				toUserInfo(mListAdmins, getString(R.string.title_admin));
				break;
			case R.id.btn_quit_group://退群操作
				getTwoButtonDialog();//退群提示框
				break;
			default:
				
				break;
		}
	}

	/**退群提示框*/
	private void getTwoButtonDialog() {
		// A new dialog is built only when none exists or the current one is hidden, so repeated
		// taps on the quit button cannot stack dialogs.
		if(mDialog == null || !mDialog.isShowing()){
			mDialog = new TwoButtonDialog(mContext, R.style.NormalDialog, new TwoButtonDialog.TwoButtonDialogButtonListener(){
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.btn_confirm:
							// Each branch dismisses the dialog first, so a confirmed quit request
							// is sent with the dialog already closed.
							mDialog.dismiss();
							getQuitGroupRequset(mGroupId);//退群请求
							break;
						case R.id.btn_cancel:
							mDialog.dismiss();
							break;
					}
				}
			},getString(R.string.dialog_quite_group));
			mDialog.show();
		}
	}//end getTwoButtonDialog

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the status editor returns 4012, so the displayed status reflects the
		// change. Any other result, including backing out, leaves the screen as it was.
		if (requestCode == 4011 && resultCode == 4012) {
			showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
			getGroupDetailRequset(mGroupId);
		}
		// The superclass still receives every result after the reload check, including ones this
		// screen ignores.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
