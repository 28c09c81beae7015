/*
 * Lets a party group's admin view and edit the group. onCreate asks the server for group details.
 * The response fills the photo, name, type, member grid and public-phone switch, and it rebuilds
 * the local group-user and create-group-user tables. A name or photo change returns through
 * onActivityResult, is posted by updateGroupInfo, and on success triggers a fresh detail load.
 * Quitting goes from a confirmation dialog to a server check, which either quits, shows tips, or
 * opens PartyGroupChangeAdminActivity to hand over the admin role. In most responses code 1 is
 * success, 2 is ignored, 3 clears local data and returns to login, and any other code shows a
 * generic error toast.
 */
package com.fensano.zainar.activity.partygroup;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.BigImgActivity;
import com.fensano.zainar.activity.ChangeNameActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.QRCodeActivity;
import com.fensano.zainar.activity.callgroup.SelectMembersActivity;
import com.fensano.zainar.adapter.NoScrollGridForSettingAdapter;
import com.fensano.zainar.db.dao.ContactDao;
import com.fensano.zainar.db.dao.CreateGroupUserDao;
import com.fensano.zainar.db.dao.GroupUserDao;
import com.fensano.zainar.db.dao.MyGroupsDao;
import com.fensano.zainar.imagefetcher.CameraHelper;
import com.fensano.zainar.imagefetcher.ImageHelper;
import com.fensano.zainar.imagefetcher.ImageResizer;
import com.fensano.zainar.net.HttpManager;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.CheckForQuitGroup;
import com.fensano.zainar.net.pojo.GroupResult;
import com.fensano.zainar.net.pojo.UpdateGroupInfoResult;
import com.fensano.zainar.net.pojo.UserInfo;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.NoScrollGridView;
import com.fensano.zainar.widget.SelectPopupWindow;
import com.fensano.zainar.widget.SureDialog;
import com.fensano.zainar.widget.SwitchView;
import com.fensano.zainar.widget.TwoButtonDialog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 聚会群设置页面
 */
public class PartyGroupSettingForAdminActivity extends BaseActivity implements View.OnClickListener
, SwitchView.OnStateChangedListener{

	/**
	 * 相册请求码
	 */
	private static final int REQUEST_SELECT_PHOTO = 4003;

	/**
	 * 群聊群服务号
	 */
	private String mGroupNumber = "";

	/**
	 * 裁剪请求码
	 */
	private static final int REQUEST_CUT_PHOTO = 4004;

	private NoScrollGridView mGvMembers;
	private RelativeLayout mRlGroupPhoto;
	private SimpleDraweeView mIvGroupPhoto;
	private RelativeLayout mRlGroupName;
	private RelativeLayout mRlOwner;
	private RelativeLayout mRlGroupQRCode;
	private LinearLayout mRlMembers;
	private Button mBtnQuitGroup;
	private TextView mTvGroupName;
	private TextView mTvGroupType;
	private ProgressBar mProgressBar;
	private TextView mTvTitle;
	private TextView mTvGroupMembersNum;
	private ImageResizer mResizer;
	/**
	 * File the camera writes into. It is kept across process death through onSaveInstanceState so
	 * the camera result can still be cropped.
	 */
	private File mPhotoFile;
	/**
	 * Path of the cropped image returned by CameraHelper.startCrop. It is read once the crop
	 * result arrives and is also saved in the instance state.
	 */
	private String mPhotoPath;
	private SureDialog mSureDialog;
	private TwoButtonDialog mDialog;
	private SelectPopupWindow mPopWinSelectPhoto;
	/**
	 * 开通共享电话
	 */
	private SwitchView mSvOpenPhone;
	/**
	 * Mirrors the public-phone switch. It is set from the server on each detail load and flipped
	 * by the toggle callbacks.
	 */
	private boolean isPhonePublished;
	/**
	 * Local MyGroupsDao row for this group, holding the do-not-disturb flag. It is null when the
	 * group is not in the local table, and then disturb changes are not stored.
	 */
	private MyGroupsDao mMygroup;
	/**
	 * 免打扰
	 */
	private SwitchView mSvDisturb;
	/**
	 * 退出群确认对话框
	 */
	private CustomDialog mExitDlg;
	/**
	 * Sponsor name from the latest detail load, passed on to the QR code screen.
	 */
	private String mSponsor;
	/**
	 * 群头像
	 */
	private String mPhoto = "";

	/**
	 * 群类型：固定群，聚会群
	 */
	private int mGroupType = 1;
	/**
	 * 群成员信息
	 */
	private List<UserInfo> mMembers = new ArrayList<UserInfo>();
	/**
	 * Every member from the latest detail load, accepted or not and including the current user. It
	 * is handed to PartyGroupUserActivity, while mMembers keeps only accepted members other than
	 * the current user.
	 */
	private List<UserInfo> mUsers = new ArrayList<UserInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Bundle values are read before initView and the detail request, because the request needs
		// mGroupId.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_group_setting_admin);
		Bundle bundle = getBundle();
		if (null != bundle) {
			selectType = bundle.getInt("select_type");
			mGroupId = bundle.getString("group_id");
			mGroupName  = bundle.getString("group_name");
			hasRight = bundle.getInt("has_right");
		} 
		initImageUtil();
		// Views must exist before the detail request is queued, because its callback writes
		// straight into them.
		initView();
		showProgressBar(mTvTitle, mProgressBar);
		getGroupDetail2Requset(mGroupId);
		mResizer = new ImageResizer(this);
		// After the process is recreated, the camera file is restored only if nothing has set it
		// yet, and the crop path is restored as saved.
		if (savedInstanceState != null) {
			String path = savedInstanceState.getString("key_photo_path");
			if (!TextUtils.isEmpty(path) && mPhotoFile == null) {
				mPhotoFile = new File(path);
			}
			mPhotoPath = savedInstanceState.getString("key_crop_path");
		}
		// Do-not-disturb is a local setting only. It comes from the local group row and falls back
		// to off when there is none.
		mMygroup = mMyGroupsImpl.getMyGroupByGroupId(mGroupId);
		if (null != mMygroup) {
			mSvDisturb.setState(mMygroup.isDisturb());
		}else {
			mSvDisturb.setState(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes any progress dialog still open from a pending update so it does not outlive the
		// activity window.
		dismissProgressDialog();
	}

	/**
	 * 将图片信息保存到onSaveInstanceState()中以防应用关闭
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mPhotoFile != null) {
			// Keys here must match the ones read back in onCreate.
			outState.putString("key_photo_path", mPhotoFile.getAbsolutePath());
		}
		outState.putString("key_crop_path", mPhotoPath);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_change_photo:
			// Camera and album choices arrive in PhotoOnClick; the popup sits at the bottom of the
			// settings root layout.
			mPopWinSelectPhoto = new SelectPopupWindow(this, PhotoOnClick,
					getString(R.string.text_camera),
					getString(R.string.text_album),
					getString(R.string.text_cancel));
			mPopWinSelectPhoto.showAtLocation((View) findViewById(R.id.ll_group_setting),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.iv_group_setting_admin_groupphoto:
			// The full-size viewer opens only once a photo path has been loaded.
			if (StringUtil.isNotBlank(this.mPhoto)) {
				Bundle bundle = new Bundle();
				bundle.putString("image_url", this.mPhoto);
				toActivity(BigImgActivity.class, bundle);
			}
			break;
		case R.id.rl_group_name_group_setting_admin_changename:
			Intent intentChangeGroupName = new Intent(this, ChangeNameActivity.class);
			Bundle b = new Bundle();
			// Request code 4010 brings the new name back into onActivityResult; type 1 and the
			// current text tell ChangeNameActivity what it is renaming.
			b.putInt("change_name_type", 1);
			b.putString("old_name", mTvGroupName.getText().toString());
			intentChangeGroupName.putExtras(b);
			startActivityForResult(intentChangeGroupName, 4010);
			break;
		case R.id.rl_group_setting_admin_group_qrcode:
			Bundle bundleToQRcode = new Bundle();
			bundleToQRcode.putInt("group_type", mGroupType);
			bundleToQRcode.putString("group_number", mGroupNumber);
			bundleToQRcode.putString("group_name", mGroupName);
			bundleToQRcode.putString("photo", mPhoto);
			bundleToQRcode.putString("group_id", mGroupId);
			bundleToQRcode.putString("group_sponsor", mSponsor);
			toActivity(QRCodeActivity.class, bundleToQRcode);
			break;
		case R.id.rlyt_all_group_members:
			Intent intentMember = new Intent(this, PartyGroupUserActivity.class);
			// Request code 0 is shared with the member grid; result code 4007 on it reloads the
			// group details.
			intentMember.putExtra("users", (Serializable)mUsers);
			intentMember.putExtra("group_id", mGroupId);
			intentMember.putExtra("delete_right", true);
			startActivityForResult(intentMember, 0);
			break;
		case R.id.btn_quit_group:
			showExitDlg();
			break;
		case R.id.rl_group_setting_admin_group_owner:
			// false marks a plain hand-over, as opposed to the hand-over before quitting started
			// from postCheckForQuitGroup.
			transferGroup(false);
			break;
		}
	}

	private void transferGroup(boolean isQuit){
		// The candidates are mMembers, so only accepted members other than the current user can be
		// chosen. The screen is started without a result, so nothing is refreshed here when it
		// closes.
		Intent intentAdmin = new Intent(this, PartyGroupChangeAdminActivity.class);
		intentAdmin.putExtra("participant_list", (Serializable)mMembers);
		intentAdmin.putExtra("group_id", mGroupId);
		intentAdmin.putExtra("key_quit", isQuit);
		startActivity(intentAdmin);
	}

	/**
	 * 拍照或选照片返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case 0:
			// 4007 is the result both member screens return when membership changed, so the
			// details are fetched again.
			if (4007 == resultCode){
				getGroupDetail2Requset(mGroupId);
			}
			break;
		//相机
		case 4002:
			if (RESULT_OK == resultCode) {
				// mPhotoFile is null if the camera was not started from this instance and nothing
				// was restored, and then there is nothing to crop.
				if (null != mPhotoFile) {
					mPhotoPath = CameraHelper.startCrop(this, REQUEST_CUT_PHOTO, Uri.fromFile(mPhotoFile),  1.0f);
				}
			}
			break;
		//相册
		case REQUEST_SELECT_PHOTO:
			if (RESULT_OK == resultCode) {
				Uri uri = data.getData();
				if (null != uri) {
					mPhotoPath = CameraHelper.startCrop(this, REQUEST_CUT_PHOTO, uri,  1.0f);
				}
			}
			break;
		case REQUEST_CUT_PHOTO:
			// 删除原图
			if (null != mPhotoFile && mPhotoFile.exists()) {
				mPhotoFile.delete();
			}
			if (resultCode == RESULT_OK) {
				//压缩图片
				String photo = StringUtil.bitmaptoString(mResizer.compress(new File(mPhotoPath), mPicQuality), mPicQuality).replace("\n", "");
				showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
				// A null name sends only the photo; AllowGetStatus is always 1 from this screen.
				updateGroupInfo(mGroupId, null, photo, 1);
			}
			break;
		case 4010:
			if (null != data) {
				String groupName = data.getExtras().getString("new_name");
				showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
				updateGroupInfo(mGroupId, groupName , null, 1);
				// The new name is shown before the server answers. If updateGroupInfo gets code 2
				// it puts back mGroupName, which still holds the last loaded name.
				mTvGroupName.setText(groupName);
			}
			break;
		case 4011:
			if (4012 == resultCode) {
				// A 4012 result on request 4011 reloads the details with the title spinner
				// showing.
				showProgressBar(mTvTitle, mProgressBar);
				getGroupDetail2Requset(mGroupId);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_title);
		mTvTitle.setText(R.string.text_setting);

		mGvMembers = (NoScrollGridView) findViewById(R.id.gv_party_group_admin);
		//隐藏gridview条目选择的黄色阴影
		this.mGvMembers.setSelector(new ColorDrawable(0));
		mRlGroupPhoto = (RelativeLayout) findViewById(R.id.rl_change_photo);
		mIvGroupPhoto = (SimpleDraweeView) findViewById(R.id.iv_group_setting_admin_groupphoto);
		mRlGroupName = (RelativeLayout) findViewById(R.id.rl_group_name_group_setting_admin_changename);
		mRlOwner = (RelativeLayout) findViewById(R.id.rl_group_setting_admin_group_owner);
		mTvGroupName = (TextView) findViewById(R.id.tv_group_name_group_setting_admin_groupname);
		mRlGroupQRCode = (RelativeLayout) findViewById(R.id.rl_group_setting_admin_group_qrcode);
		mTvGroupType = (TextView) findViewById(R.id.tv_group_name_group_setting_admin_grouptype);
		mRlMembers = (LinearLayout) findViewById(R.id.rlyt_all_group_members);
		mTvGroupMembersNum = (TextView) findViewById(R.id.tv_group_member_num);
		mSvOpenPhone = (SwitchView) findViewById(R.id.sv_open_phone);
		mSvDisturb = (SwitchView) findViewById(R.id.sv_disturb);
		mSvOpenPhone.setOnStateChangedListener(this);
		mSvDisturb.setOnStateChangedListener(this);
		mBtnQuitGroup = (Button) findViewById(R.id.btn_quit_group);

		mRlOwner.setOnClickListener(this);
		mRlGroupPhoto.setOnClickListener(this);
		mRlGroupName.setOnClickListener(this);
		mIvGroupPhoto.setOnClickListener(this);
		mRlMembers.setOnClickListener(this);
		mRlGroupQRCode.setOnClickListener(this);
		mBtnQuitGroup.setOnClickListener(this);
	}

	/**
	 * 获取群详情
	 * @param groupId 群ID
	 */
	private void getGroupDetail2Requset(final String groupId) {
		String url = "https://service.example/v1_1_0/api/Group/GetGroupDetail2";
		// The request body carries only the group id, and the response is parsed into
		// BaseResult<GroupResult> through the TypeToken type.
		JSONObject json = RequestJson.getPartyGroupDetailJson(groupId);
		Type type = new TypeToken<BaseResult<GroupResult>>(){}.getType();
		ZAINARRequest<BaseResult<GroupResult>> request = new ZAINARRequest<BaseResult<GroupResult>>(this, Request.Method.POST
				, url , json.toString(), type, false, new Response.Listener<BaseResult<GroupResult>>() {

					@Override
					public void onResponse(BaseResult<GroupResult> response) {
						// The title spinner is cleared first so it stops on every code, including
						// the early return for missing data.
						dismissProgressBar(mTvTitle, mProgressBar);
						String code = response.getCode();
						GroupResult data = response.getData();
						if ("1".equals(code)) {
							if (null == data) {
								return;
							}

							isPhonePublished = data.isIsPublicPhone();
							mSvOpenPhone.setState(isPhonePublished);
							//群头像
							mPhoto = data.getPhoto();
							mSponsor = data.getSponsorName();
							if (StringUtil.isNotBlank(mPhoto)) {
								// The server gives a relative photo path, which is joined to the
								// service base before loading.
								ImageHelper.loadPhoto(PartyGroupSettingForAdminActivity.this,
										"https://service.example/v1_1_0/" + mPhoto, mIvGroupPhoto);
							} 
							//群名字
							mTvGroupName.setText(data.getGroupName());
							mGroupName = data.getGroupName();
							//群聊服务号
							mGroupNumber = data.getGroupNumber();
							//群类型：固定群，聚会群
							mGroupType = data.getGroupType();
							setGroupType(mGroupType,mTvGroupType);

							// mUsers is emptied and refilled each time, so it never keeps members
							// from an earlier load.
							mUsers.clear();
							if (null != data.getMembers()) {
								mUsers.addAll(data.getMembers());
							}
							/** 删除表中数据*/
							mGroupUserImpl.deleteByGroupId(groupId);
							ArrayList<GroupUserDao> users = new ArrayList<GroupUserDao>();
							if (null != data.getMembers()) {
								GroupUserDao user = null;
								mMembers.clear();
								int mUserId = getConfig().getId();
								for (UserInfo u : data.getMembers()) {
									// Example: members A (accepted, the current user), B
									// (accepted) and C (isAccepted 0) give mMembers = [B], while
									// the local table still gets all three.
									if (1 == u.getIsAccepted() && mUserId != u.getId()) {
										mMembers.add(u);
									}
								}
								for (UserInfo member : data.getMembers()) {
									user = new GroupUserDao();
									user.cloneUserByGroupUsers(member, groupId);
									users.add(user);
								}
							}
							// Insert must come before initSettingCreateGroupUsersDB, which reads
							// these rows back by group id.
							mGroupUserImpl.insert(users);
							initSettingCreateGroupUsersDB();
							//群成员数目
							setMemberNum(mTvGroupMembersNum);
							//群成员头像
							setMemberPhotoForSetting(mGvMembers, data.getMembers());
						} else if ("2".equals(code)) {
							// 不做处理
						} else if ("3".equals(code)){
							// Code 3 wipes local data and restarts at the login screen with the
							// back stack cleared.
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						}else {
							String msg = getString(R.string.toast_unknown_error);
							complain(msg);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressBar(mTvTitle, mProgressBar);
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	/**
	 * 修改群信息
	 * @param groupName 群名字
	 * @param AllowGetStatus 好友是否可见群成员
	 */
	private void updateGroupInfo(final String groupId, final String groupName, final String photo, final int AllowGetStatus) {
		String updateGroupInfoUrl = "https://service.example/v1_1_0/api/UpdateGroup/UpdateGroupInfo";
		JSONObject json = RequestJson.getGroupInfoJson(groupId, groupName, AllowGetStatus, photo);
		// Sent through HttpManager with the user's token, not through Volley. Every outcome except
		// cancel closes the progress dialog the caller opened.
		HttpManager.sendPost(updateGroupInfoUrl, getConfig().getToken(), json.toString(), new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				dismissProgressDialog();
				complain(R.string.toast_no_connect);
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(final String result) {
				dismissProgressDialog();
				Gson gson = new GsonBuilder().serializeNulls().create();
				Type type = new TypeToken<BaseResult<String>>() {}.getType();
				BaseResult<String> baseResult = gson.fromJson(result,type);
				if (null != baseResult) {
					// The code string is parsed as a number to choose the branch.
					switch (Integer.valueOf(baseResult.getCode())) {
					case 1:
						// Success reloads the details, which refreshes the name, photo and member
						// data from the server.
						getGroupDetail2Requset(mGroupId);
						break;
					case 2:
						// 提示错误并恢复原群名
						complain(baseResult.getMessage());
						mTvGroupName.setText(mGroupName);
						break;
					case 3:
						cleanData();
						toActivityClearAll(LoginActivity.class, null);
						break;
					default:
						String msg = getString(R.string.toast_unknown_error);
						complain(msg);
					}
				}else {
					String msg = getString(R.string.toast_unknown_error);
					complain(msg);
				}
			}
		});

	}

	/**
	 * Blocking version of the same update over HttpURLConnection, so it must be called off the
	 * main thread. Any exception, including an error status that makes getInputStream throw,
	 * returns null.
	 */
	private BaseResult<String> postUpdateGroupInfo(final String groupId, final String groupName,
			final String photo, final int AllowGetStatus) {
		BaseResult<String> baseResult = null;
		try {
			URL url = new URL("https://service.example/v1_1_0/api/UpdateGroup/UpdateGroupInfo");

			//打开连接
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			//创建请求参数
			JSONObject updateGroupInfoJson = RequestJson.getGroupInfoJson(groupId, groupName, AllowGetStatus, photo);
			String json = updateGroupInfoJson.toString();
			String token = getConfig().getToken();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Token", token);
			conn.setRequestProperty("dataType", "json");
			conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
			// Each call gets a fresh random request id header.
			conn.setRequestProperty("requestid", UUID.randomUUID().toString());
			conn.setRequestProperty("Content-type", "application/json; charset=utf-8");
			conn.setRequestMethod("POST");
			conn.connect();
			//post发送数据
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			byte[] content = json.getBytes("utf-8");
			out.write(content, 0, content.length);
			out.flush();
			out.close();
			//获取返回值。
			InputStream input = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(input, "utf-8"));
			String line;
			//逐行解析，保留最后一行的结果
			while ((line = reader.readLine()) != null) {
				// Each line replaces the previous parse, so a response spread over several lines
				// yields only the last line's result.
				Gson gson = new GsonBuilder().serializeNulls().create();
				Type type = new TypeToken<BaseResult<String>>() {}.getType();
				baseResult = gson.fromJson(line,type);
				
			}
			//关闭资源
			reader.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			baseResult = null;
		}
		
		return baseResult;
	}
		/**
	 * 修改群信息
	 * @param groupName 群名字
	 * @param AllowGetStatus 好友是否可见群成员
	 */
	private void UpdateGroupInfoRequest(final String groupId, final String groupName, final String photo, final int AllowGetStatus) {
		String url = "https://service.example/v1_1_0/api/UpdateGroup/UpdateGroupInfo";
		JSONObject json = RequestJson.getGroupInfoJson(groupId, groupName, AllowGetStatus, photo);
		Type type = new TypeToken<BaseResult<UpdateGroupInfoResult>>(){}.getType();
		ZAINARRequest<BaseResult<UpdateGroupInfoResult>> request = new ZAINARRequest<BaseResult<UpdateGroupInfoResult>>( this, Request.Method.POST, 
				url, json.toString(), type, false,
				new Response.Listener<BaseResult<UpdateGroupInfoResult>>() {
					@Override
					public void onResponse(BaseResult<UpdateGroupInfoResult> response) {
						String code = response.getCode();
						if ("1".equals(code)) {
							getGroupDetail2Requset(mGroupId);
						}else if ("2".equals(code)) {
							// 不做处理
						}else if ("3".equals(code)){
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						}else {
							String msg = getString(R.string.toast_unknown_error);
							complain(msg);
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
	 * 设置群成员信息(群管理)
	 * @param gv
	 * @param members
	 */
	private void setMemberPhotoForSetting(NoScrollGridView gv, List<UserInfo> members) {
		List<UserInfo> contacts = new ArrayList<UserInfo>();
		// A blank UserInfo is the trailing grid cell. Example: three members give four cells, and
		// a null or empty list gives one blank cell only.
		UserInfo userInfo = new UserInfo();
		if (null == members || 0 == members.size()) {
		}else if (members.size() > 4) {
			for (int i = 0; i < 4; i++) {
				contacts.add(members.get(i));
			}
			contacts.add(userInfo);
		}else {
			contacts.addAll(members);
		}
		//群成员头像下方显示的添加按钮
		contacts.add(userInfo);
		// The adapter also gets the current user's id.
		gv.setAdapter(new NoScrollGridForSettingAdapter(this, contacts, getConfig().getId()));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any cell opens SelectMembersActivity under request code 0, so a 4007 result
				// reloads the details just as the member list screen does.
				Intent intent = new Intent(PartyGroupSettingForAdminActivity.this, SelectMembersActivity.class);
				setGroupInfoBundle(intent, 1, mGroupId, mGroupName, 1);
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * 初始化创建群用户信息表数据
	 */
	private void initSettingCreateGroupUsersDB() {
		/**删除表中数据*/
		mCreateGroupUserImpl.deleteAll();
		ArrayList<CreateGroupUserDao> members = new ArrayList<CreateGroupUserDao>();
		List<ContactDao> contacts = mContactImpl.queryForAll();
		if (null != contacts) {
			CreateGroupUserDao user = null;
			for (ContactDao contact : contacts) {
				user = new CreateGroupUserDao();
				// The new object is passed as the target, and the contact is copied into it.
				user.cloneContactCreate(user, contact);
				members.add(user);
			}
			mCreateGroupUserImpl.insert(members);
			//更新群成员信息
			List<GroupUserDao> groupUsers = mGroupUserImpl.getGroupUsersByGroupId(mGroupId);
			// A group member who is already a contact gets that entry updated from the group row.
			// Others become new entries that are inserted after the loop.
			if (!groupUsers.isEmpty()) {
				ArrayList<CreateGroupUserDao> newUsers = new ArrayList<CreateGroupUserDao>();
				CreateGroupUserDao createUser = null;
				for (GroupUserDao gu : groupUsers) {
					createUser = mCreateGroupUserImpl.getCreateGroupUserByUserId(gu.getUserId());
					if (null != createUser) {
						createUser.cloneFromGroupUser(createUser, gu);
						mCreateGroupUserImpl.updateCreateGroupUser(createUser);
					}else {
						createUser = new CreateGroupUserDao();
						createUser.cloneFromGroupUser(createUser, gu);
						newUsers.add(createUser);
					}
				}
				if (null != newUsers) {
					for (int i = 0; i < newUsers.size(); i++) {
						// Only new entries get their pinyin set here, computed from the nickname
						// by StringUtil.setLetters.
						newUsers.get(i).setPinYin(StringUtil.setLetters(newUsers.get(i).getNickName()));
					}
					mCreateGroupUserImpl.insert(newUsers);
				}
			}  
		}
	}

	/**
	 * 查看群主是否需要转移
	 * @param groupId
	 */
     private void postCheckForQuitGroup(final String groupId){
         String url = "https://service.example/v1_1_0/api/Group/CheckForQuitGroup";
         JSONObject json = RequestJson.getCheckForQuitGroupJson(groupId);
         Type type = new TypeToken<BaseResult<CheckForQuitGroup>>() {
         }.getType();
         ZAINARRequest<BaseResult<CheckForQuitGroup>> request = new ZAINARRequest<BaseResult<CheckForQuitGroup>>(
                 this, Request.Method.POST, url, json.toString(), type, false, new Response.Listener<BaseResult<CheckForQuitGroup>>() {
	                 @Override
	                 public void onResponse(BaseResult<CheckForQuitGroup> response) {
		                 // State 0 quits at once, 1 only shows the server's tips, and 2 sends the
		                 // user to pick a new admin with key_quit set to true; no data, no state.
		                 CheckForQuitGroup data = response.getData();
		                 // A missing data object maps to state -1, which falls to the default
		                 // branch and does nothing even on code 1.
		                 int state = data != null ? data.getState() : -1;
		                 String tips = data != null ? data.getTips() : null;
		                 String code = response.getCode();
		                 if ("1".equals(code)) {
			                 switch (state){
				                 case 0:
					                 getQuitGroupRequset(groupId);
					                 break;
				                 case 1:
					                 showSureDialog(tips, false);
					                 break;
				                 case 2:
					                 transferGroup(true);
					                 break;
				                 default:
					                 break;
			                 }
		                 } else if ("2".equals(code)) {
		                     // 不做处理
		                 } else if ("3".equals(code)){
		                     cleanData();
		                     toActivityClearAll(LoginActivity.class, null);
		                 }else {
		                     String msg = getString(R.string.toast_unknown_error);
		                     complain(msg);
		                 }
		                 // The progress dialog is closed after every code, once the chosen action
		                 // has started.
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
	 * 解散群
	 * @param groupId
	 */
	private void postDismissGroup(final String groupId){
		String url = "https://service.example/v1_1_0/api/Group/DismissGroup";
		JSONObject json = RequestJson.getDismissGroupJson(groupId);
		Type type = new TypeToken<BaseResult<String>>(){}.getType();
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(this, Request.Method.POST,
				url, json.toString(), type, false, new Response.Listener<BaseResult<String>>() {
			@Override
			public void onResponse(BaseResult<String> response) {
				String code = response.getCode();
				if ("1".equals(code)) {
					// Once the group is dismissed, its screens are left by restarting MainActivity
					// with the back stack cleared.
					toActivityClearAll(MainActivity.class, null);
				} else if ("2".equals(code)) {
					// 不做处理
				} else if ("3".equals(code)){
					cleanData();
					toActivityClearAll(LoginActivity.class, null);
				}else {
					String msg = getString(R.string.toast_unknown_error);
					complain(msg);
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

	private void showExitDlg() {
		// The dialog is built once and then reused, so its listeners always act on the current
		// mGroupId.
		if (null == mExitDlg) {
			mExitDlg = new CustomDialog(this);
			mExitDlg.setTitle(R.string.dialog_tips);
			mExitDlg.setMessage(R.string.dialog_quite_group);
			mExitDlg.setPositiveButton(R.string.text_confirm, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mExitDlg.dismiss();
					// Confirming does not quit at once; the server check decides what happens
					// next.
					postCheckForQuitGroup(mGroupId);
				}
			});

			mExitDlg.setNegativeButton(R.string.text_cancel, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mExitDlg.dismiss();
				}
			});
			mExitDlg.setCanceledOnTouchOutside(true);
			mExitDlg.setCancelable(true);
		}
		mExitDlg.show();
	}

	private void getTwoButtonDialog(String tip) {
		// A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
		// The confirm button runs the quit check, and any other button only closes it.
		if (null == mDialog || !mDialog.isShowing()) {
			mDialog = new TwoButtonDialog(this,R.style.NormalDialog, new TwoButtonDialog.TwoButtonDialogButtonListener() {

				@Override
				public void onClick(View view) {
					mDialog.dismiss();
					switch (view.getId()) {
					case R.id.btn_confirm:
						postCheckForQuitGroup(mGroupId);
						break;
					}
				}
			}, tip);
			mDialog.show();
		}
	}

	private View.OnClickListener PhotoOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 隐藏弹出窗口
			mPopWinSelectPhoto.dismiss();
			switch (v.getId()) {
			case R.id.tv_first_option:
				// The camera writes to the file CameraHelper returns. It is stored so that the
				// 4002 result can crop it and the crop result can delete it.
				mPhotoFile = CameraHelper.takePhoto(PartyGroupSettingForAdminActivity.this, 4002);
				break;
			case R.id.tv_second_option:
				// The album pick comes back under REQUEST_SELECT_PHOTO with a content Uri that is
				// passed straight to the crop.
				Intent selectPic = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(selectPic, REQUEST_SELECT_PHOTO);
				break;
			default:
				break;
			}

		}
	};
	@Override
	public void toggleToOn(View v) {
		if (v.getId() == R.id.sv_open_phone) {
			// The flag and the switch are set before the server call, so the switch shows the new
			// state while the call is pending.
			isPhonePublished = true;
			mSvOpenPhone.setState(true);
			publishPhoneno(mGroupId, isPhonePublished);
		}else if (v.getId() == R.id.sv_disturb) {
			// Do-not-disturb is saved only in the local group row, with no server call; with no
			// row, only the switch changes.
			mSvDisturb.setState(true);
			if (null != mMygroup) {
				mMygroup.setDisturb(true);
				mMyGroupsImpl.updateMyGroup(mMygroup);
			}
		}
	}

	@Override
	public void toggleToOff(View v) {
		if (v.getId() == R.id.sv_open_phone) {
			// Same as toggleToOn, with the value false: the public-phone flag is sent to the
			// server and the disturb flag is saved only locally.
			isPhonePublished = false;
			mSvOpenPhone.setState(false);
			publishPhoneno(mGroupId, isPhonePublished);
		}else if (v.getId() == R.id.sv_disturb) {
			mSvDisturb.setState(false);
			if (null != mMygroup) {
				mMygroup.setDisturb(false);
				mMyGroupsImpl.updateMyGroup(mMygroup);
			}
		}
	}

}
