package com.fensano.zainar.activity.callgroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.ChangeNameActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.activity.QRCodeActivity;
import com.fensano.zainar.db.dao.CreateGroupUserDao;
import com.fensano.zainar.db.dao.GroupUserDao;
import com.fensano.zainar.imagefetcher.CameraHelper;
import com.fensano.zainar.imagefetcher.ImageResizer;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.GroupDetails;
import com.fensano.zainar.net.pojo.GroupResult;
import com.fensano.zainar.net.pojo.UpdateGroupInfoResult;
import com.fensano.zainar.net.pojo.UserInfo;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.BadgeView;
import com.fensano.zainar.widget.NoScrollGridView;
import com.fensano.zainar.widget.SelectPopupWindow;
import com.fensano.zainar.widget.TwoButtonDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 呼叫群组管理员的设置页面：显示群信息、我的状态和管理员，可修改群头像和群名、查看二维码、管理成员和管理员、
 * 查看寻呼记录、退群
 */
public class CallGroupSettingForAdminActivity extends BaseActivity implements View.OnClickListener {

	/** 相册请求码 */
	private static final int REQUEST_SELECT_PHOTO = 4003;
	/** 裁剪请求码 */
	private static final int REQUEST_CUT_PHOTO = 4004;
	private ImageView mIvGroupPhoto;
	private TextView mTvGroupAdminsNum;
	private NoScrollGridView mGvAdmins;
	private TextView mTvGroupName,mTvGroupType,mTvGroupNum,mTvMyStatus;
	private TwoButtonDialog mDialog;
	private SelectPopupWindow mPopWinSelectPhoto;
	/** 未读寻呼数 */
	private BadgeView mBadgeView;
	private ImageResizer mResizer;
	private File mPhotoFile;
	private String mPhotoPath;

	private ArrayList<UserInfo> mListAdmins = new ArrayList<UserInfo>();
	/** getGroupDetail2Requset 存入数据库的群成员 */
	private List<GroupUserDao> mGroupUsers = new ArrayList<GroupUserDao>();

	private int mGroupType = 1;
	/** 群的“允许查看状态”，改群名和头像时原样发回 */
	private int mAllowGetStatus = 1;
	private String mGroupNumber = "",mPhoto="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_group_setting_for_admin);
		Bundle bundle = getBundle();
		if (bundle != null) {
			mGroupId = bundle.getString("group_id");
			mGroupName = bundle.getString("group_name");
		}
		initImageUtil();
		initView();
		mResizer = new ImageResizer(this);
		if (savedInstanceState != null) {
			// 相机和裁剪期间本页可能被重建，恢复两个路径
			String path = savedInstanceState.getString("key_photo_path");
			if (StringUtil.isNotBlank(path)) {
				mPhotoFile = new File(path);
			}
			mPhotoPath = savedInstanceState.getString("key_crop_path");
		}
		registerReceiver(receiverPush, new IntentFilter("receiver_admin_member_setting_new_message"));
		loadGroup();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本页（例如看过寻呼记录后）都刷新未读数
		getUnreadGroupMessageCount(mGroupId);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiverPush);
		dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mPhotoFile != null) {
			outState.putString("key_photo_path", mPhotoFile.getAbsolutePath());
		}
		outState.putString("key_crop_path", mPhotoPath);
	}

	private void initView() {
		setTitle(getString(R.string.text_setting));
		mIvGroupPhoto = (ImageView)findViewById(R.id.iv_group_setting_admin_groupphoto);
		mTvGroupAdminsNum = (TextView)findViewById(R.id.tv_group_member_num);
		mTvGroupName = (TextView)findViewById(R.id.tv_group_setting_member_groupname);
		mTvGroupType = (TextView)findViewById(R.id.tv_group_setting_member_grouptype);
		mTvGroupNum = (TextView)findViewById(R.id.tv_group_setting_member_groupnum);
		mTvMyStatus = (TextView)findViewById(R.id.tv_my_status);
		mGvAdmins = (NoScrollGridView)findViewById(R.id.gv_group_setting_admin);
		//取消GridView的选择效果
		mGvAdmins.setSelector(new ColorDrawable(Color.TRANSPARENT));
		int[] rows = {R.id.rl_change_photo, R.id.rl_group_name_group_setting_admin_changename, R.id.rlyt_group_info,
				R.id.rlyt_group_member_title, R.id.rlyt_all_group_members, R.id.rl_select_admins, R.id.rl_select_members,
				R.id.rl_group_setting_member_mystatus, R.id.rl_paging_history_for_admin,
				R.id.rl_paging_history_for_admin_and_member, R.id.btn_quit_group};
		for (int id : rows) {
			findViewById(id).setOnClickListener(this);
		}
		// 新寻呼提醒，显示在寻呼记录一行
		mBadgeView = new BadgeView(this);
		mBadgeView.setTargetView(findViewById(R.id.tv_paging_history_for_admin_and_member));
		mBadgeView.setVisibility(View.GONE);
	}

	/** 加载群信息，并把群成员存入数据库（成员和管理员页面用） */
	private void loadGroup() {
		showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
		getGroupDetailRequset(mGroupId);
		getGroupDetail2Requset(mGroupId, mGroupUsers);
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
						if ("1".equals(code)) {
							if(data!=null){
								mListAdmins.clear();
								//群名和显示群类型背景
								GroupResult group = data.getGroup();
								if(group != null){
									mGroupType = group.getGroupType();
									mAllowGetStatus = group.getAllowGetStatus();
									mGroupNumber = group.getGroupNumber();
									mGroupName = group.getGroupName();
									if (StringUtil.isNotBlank(group.getPhoto())) {
										mPhoto = group.getPhoto();
										imageLoader.displayImage("https://server.example/v1_1_0/" + mPhoto, mIvGroupPhoto, groupOptions,null, null);//加载群头像
									}
									mTvGroupName.setText(group.getGroupName());
									setGroupTypeWithBG(group.getGroupType(), mTvGroupType);//设置显示群类型背景
									mTvGroupNum.setText(getString(R.string.text_group_id)+":"+group.getGroupNumber());//显示群编号
								}
								//设置我的状态
								if (data.getMystatus() != null) {
									setMyStatus(data.getMystatus().getStatus(), mTvMyStatus);
								}
								//管理员在前，兼成员的管理员在后
								if(data.getAdmins()!=null){
									mListAdmins.addAll(data.getAdmins());
								}
								if(data.getAdminMembers()!=null){
									mListAdmins.addAll(data.getAdminMembers());
								}
								setUserPhotosForSee(mGvAdmins,mListAdmins);//加载管理员照片
								mTvGroupAdminsNum.setText(mListAdmins.size()+"\u4eba");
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

	/**
	 * 修改群信息，成功后重新加载
	 * @param groupName 群名字
	 * @param photo 群头像
	 */
	private void updateGroupInfoRequest(final String groupId, final String groupName, final String photo, final int AllowGetStatus) {
		String url = "https://service.example/v1_1_0/api/UpdateGroup/UpdateGroupInfo";
		JSONObject json = RequestJson.getGroupInfoJson(groupId, groupName, AllowGetStatus, photo);
		Type type = new TypeToken<BaseResult<UpdateGroupInfoResult>>(){}.getType();
		ZAINARRequest<BaseResult<UpdateGroupInfoResult>> request = new ZAINARRequest<BaseResult<UpdateGroupInfoResult>>(this, Request.Method.POST,
				url, json.toString(), type, false,
				new Response.Listener<BaseResult<UpdateGroupInfoResult>>() {
					@Override
					public void onResponse(BaseResult<UpdateGroupInfoResult> response) {
						dismissProgressDialog();
						String code = response.getCode();
						if ("1".equals(code)) {
							loadGroup();
						} else if ("2".equals(code)) {
							// 提示错误并恢复原群名
							complain(response.getMessage());
							mTvGroupName.setText(mGroupName);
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

	/** 读取本群未读寻呼数，大于0时显示提醒 */
	private void getUnreadGroupMessageCount(String groupId) {
		String url = "https://api.example/v1_1_0/api/Message/GetUnreadGroupMessageCount";
		JSONObject json = RequestJson.getUnreadGroupMessageCountJson(groupId, 1);
		Type type = new TypeToken<BaseResult<Integer>>(){}.getType();
		ZAINARRequest<BaseResult<Integer>> request = new ZAINARRequest<BaseResult<Integer>>(this, Request.Method.POST, url,
				json.toString(), type, false,
				new Response.Listener<BaseResult<Integer>>() {
					@Override
					public void onResponse(BaseResult<Integer> response) {
						String code = response.getCode();
						Integer data = response.getData();
						if ("1".equals(code)) {
							if (data != null && data.intValue() > 0) {
								mBadgeView.setBadgeCount(data);
								mBadgeView.setVisibility(View.VISIBLE);
							} else {
								mBadgeView.setVisibility(View.GONE);
							}
						} else if ("2".equals(code)) {
							complain(response.getMessage());
						} else if ("3".equals(code)) {
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()){
			case R.id.rl_change_photo:
				mPopWinSelectPhoto = new SelectPopupWindow(this, PhotoOnClick,
						getString(R.string.text_camera),
						getString(R.string.text_album),
						getString(R.string.text_cancel));
				mPopWinSelectPhoto.showAtLocation((View) findViewById(R.id.ll_group_setting),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.rl_group_name_group_setting_admin_changename:
				Intent intentChangeGroupName = new Intent(this, ChangeNameActivity.class);
				Bundle b = new Bundle();
				b.putInt("change_name_type", 2);
				b.putString("old_name", mTvGroupName.getText().toString());
				intentChangeGroupName.putExtras(b);
				startActivityForResult(intentChangeGroupName, 4010);
				break;
			case R.id.rlyt_group_info://群二维码
				Bundle bundleToQRcode = new Bundle();
				bundleToQRcode.putInt("group_type", mGroupType);
				bundleToQRcode.putString("group_number", mGroupNumber);
				bundleToQRcode.putString("group_name", mGroupName);
				bundleToQRcode.putString("photo",mPhoto);
				bundleToQRcode.putString("group_id", mGroupId);
				toActivity(QRCodeActivity.class, bundleToQRcode);
				break;
			case R.id.rlyt_group_member_title:
				toGroupUsers(CallGroupAdminsActivity.class);
				break;
			case R.id.rlyt_all_group_members:
				toGroupUsers(CallGroupMembersActivity.class);
				break;
			case R.id.rl_select_admins:
				toGroupUsers(SelectAdminsActivity.class);
				break;
			case R.id.rl_select_members:
				toGroupUsers(SelectMembersActivity.class);
				break;
			case R.id.rl_group_setting_member_mystatus:
				Bundle bundle = new Bundle();
				bundle.putString("group_id", mGroupId);
				Intent intent = new Intent(this,MyStatusInGroupActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent,4011);
				break;
			case R.id.rl_paging_history_for_admin:
				toPagingHistory(PagingHistoryForAdminActivity.class);
				break;
			case R.id.rl_paging_history_for_admin_and_member:
				toPagingHistory(PagingHistoryForAdminAndMemberActivity.class);
				break;
			case R.id.btn_quit_group://退群操作
				getTwoButtonDialog();//退群提示框
				break;
			default:
				break;
		}
	}

	private void toPagingHistory(Class<?> cls) {
		Bundle bundle = new Bundle();
		bundle.putString("group_name", mGroupName);
		bundle.putString("group_id", mGroupId);
		toActivity(cls, bundle);
	}

	/**
	 * 创建群用户表：自己和通讯录好友，再并入本群成员（成员、管理员标记），然后打开成员或管理员页面，返回4007时重新加载
	 */
	private void toGroupUsers(Class<?> cls) {
		initCreateGroupUserDB();
		ArrayList<CreateGroupUserDao> newUsers = new ArrayList<CreateGroupUserDao>();
		for (GroupUserDao gu : mGroupUserImpl.getGroupUsersByGroupId(mGroupId)) {
			CreateGroupUserDao user = mCreateGroupUserImpl.getCreateGroupUserByUserId(gu.getUserId());
			if (null != user) {
				user.cloneFromGroupUser(user, gu);
				mCreateGroupUserImpl.updateCreateGroupUser(user);
			} else {
				user = new CreateGroupUserDao();
				user.cloneFromGroupUser(user, gu);
				user.setPinYin(StringUtil.setLetters(user.getNickName()));
				newUsers.add(user);
			}
		}
		mCreateGroupUserImpl.insert(newUsers);
		Intent intent = new Intent(this, cls);
		setGroupInfoBundle(intent, 1, mGroupId, mGroupName, 1);
		startActivityForResult(intent, 0);
	}

	/**退群提示框*/
	private void getTwoButtonDialog() {
		if(mDialog == null || !mDialog.isShowing()){
			mDialog = new TwoButtonDialog(this, R.style.NormalDialog, new TwoButtonDialog.TwoButtonDialogButtonListener(){
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					if (v.getId() == R.id.btn_confirm) {
						getQuitGroupRequset(mGroupId);//退群请求
					}
				}
			},getString(R.string.dialog_quite_group));
			mDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// 成员、管理员页面返回4007：成员有变化
			if (4007 == resultCode) {
				loadGroup();
			}
			break;
		//相机
		case 4002:
			if (RESULT_OK == resultCode && null != mPhotoFile) {
				mPhotoPath = CameraHelper.startCrop(this, REQUEST_CUT_PHOTO, Uri.fromFile(mPhotoFile), 1.0f);
			}
			break;
		//相册
		case REQUEST_SELECT_PHOTO:
			if (RESULT_OK == resultCode && null != data && null != data.getData()) {
				mPhotoPath = CameraHelper.startCrop(this, REQUEST_CUT_PHOTO, data.getData(), 1.0f);
			}
			break;
		case REQUEST_CUT_PHOTO:
			// 删除原图
			if (null != mPhotoFile && mPhotoFile.exists()) {
				mPhotoFile.delete();
			}
			// 没有裁剪应用时mPhotoPath为null
			if (resultCode == RESULT_OK && null != mPhotoPath) {
				//压缩图片
				String photo = StringUtil.bitmaptoString(mResizer.compress(new File(mPhotoPath), mPicQuality), mPicQuality).replace("\n", "");
				showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
				updateGroupInfoRequest(mGroupId, null, photo, mAllowGetStatus);
			}
			break;
		case 4010:
			if (null != data) {
				String groupName = data.getExtras().getString("new_name");
				showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
				updateGroupInfoRequest(mGroupId, groupName, null, mAllowGetStatus);
				mTvGroupName.setText(groupName);
			}
			break;
		case 4011:
			if (4012 == resultCode) {
				loadGroup();
			}
			break;
		}
	}

	private View.OnClickListener PhotoOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 隐藏弹出窗口
			mPopWinSelectPhoto.dismiss();
			switch (v.getId()) {
			case R.id.tv_first_option:
				mPhotoFile = CameraHelper.takePhoto(CallGroupSettingForAdminActivity.this, 4002);
				break;
			case R.id.tv_second_option:
				Intent selectPic = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(selectPic, REQUEST_SELECT_PHOTO);
				break;
			default:
				break;
			}
		}
	};

	/** 本群有新寻呼时刷新未读数 */
	private BroadcastReceiver receiverPush = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String pushGroupId = intent.getStringExtra("push_json_groupid");
			if (mGroupId != null && mGroupId.equals(pushGroupId)) {
				getUnreadGroupMessageCount(mGroupId);
			}
		}
	};
}
