/*
 * Shows an event's settings to its admin: it loads the event detail from the server, fills the
 * views, and lets the admin change poster, name, time, place and contacts, switch their own
 * participation and distance display, and end or cancel the event. Each editable row opens another
 * screen with startActivityForResult; onActivityResult matches the request code, updates fields
 * and views, and sends only the changed values in a Party to requestUpdateActivity. The switches
 * go through updateActivityDetail, and the end and cancel buttons go through a confirm dialog to
 * finishOrCancel. Every request reads replies the same way: code "1" is success, "2" shows the
 * server message, "3" clears stored data and returns to login, and anything else shows a generic
 * error.
 */
package com.fensano.zainar.activity.partygroup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.BigImgActivity;
import com.fensano.zainar.activity.ChangeNameActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.adapter.NoScrollGridForPartySeeAdapter;
import com.fensano.zainar.imagefetcher.CameraHelper;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Participant;
import com.fensano.zainar.net.pojo.Party;
import com.fensano.zainar.net.pojo.PartyDetail;
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.NoScrollGridView;
import com.fensano.zainar.widget.RoundAngleImageView;
import com.fensano.zainar.widget.SelectPopupWindow;
import com.fensano.zainar.widget.SwitchView;
import com.fensano.zainar.widget.TwoButtonDialog;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 活动设置（管理员）界面的逻辑类
 * 
 */
public class PartySettingForAdminActivity extends BaseActivity implements
		View.OnClickListener, SwitchView.OnStateChangedListener {

	/**
	 * log标志
	 */
	private static String TAG = "PartySettingForAdminActivity";

	/**
	 * 成员头像网格
	 */
	private NoScrollGridView mGvUsers;

	/**
	 * Created only once the detail reply has been processed; the switch handlers call
	 * notifyDataSetChanged on it, so they depend on that load having happened.
	 */
	private NoScrollGridForPartySeeAdapter mAdapter;

	/**
	 * 活动设置的布局变量
	 */
	private SwitchView mSvIsParticipated;

	private SwitchView mSvIsShowDistance;

	private RelativeLayout mRlPartyPoster;

	private RelativeLayout mRlPartyName;

	private RelativeLayout mRlPartyTime;

	private RelativeLayout mRlPartyPlace;

	private RelativeLayout mRlPartyContact;

	private RelativeLayout mRlGroupMembers;

	private TextView mTvGroupMembersNum;

	private Button mBtnFinish;

	private Button mBtnCancel;

	private TextView mTvPartyName;

	private RoundAngleImageView mIvPartyPoster;

	private TextView mTvPartyStartTime;

	private TextView mTvPartyEndTime;

	private TextView mTvPartyPlace;

	private TextView mTvPartyContact;

	private TextView mTvPartyAddress;

	private ScrollView mSl;
	/**
	 * 活动ID
	 */
	private int mActivityId;

	/**
	 * 当前用户ID
	 */
	private int mUserId;

	/**
	 * 活动图片链接
	 */
	private String mImgUrl;

	/**
	 * Full participant list as the server sent it; it is passed to the contact picker and the
	 * member screen, and its size gives the member count.
	 */
	private List<Participant> participantList = new ArrayList<Participant>();
	/**
	 * Copy of the participants that the grid shows, with the current user moved to the front; the
	 * participation switch adds or removes the current user here.
	 */
	private List<Participant> memberList = new ArrayList<Participant>();
	/**
	 * The cells actually given to the grid adapter, at most six; setGvData clears and refills this
	 * same list object instead of replacing it.
	 */
	List<Participant> contacts = new ArrayList<Participant>();

	/**
	 * 活动发布时是否设置了全天
	 */
	private int isAllDayEvent = 0;

	/**
	 * Start and end time strings used by the time picker and sent on update; they stay empty when
	 * the detail reply has no start time.
	 */
	private String mStartTime = "";
	private String mEndTime = "";
	private String mLandmark;
	private String mCityName;
	/**
	 * Coordinates stay 0 until the detail reply or the map editor fills them, and they are sent to
	 * both map screens as they are.
	 */
	private double mLatitude = 0;
	private double mLongitude = 0;
	private double mAltitude = 0;// 海拔

	/**
	 * Path of the cropped poster image; set when a crop is started, and read both when the crop
	 * returns and after the poster upload succeeds.
	 */
	private String mCropPath;

	/**
	 * Temporary camera file; it is deleted when the crop returns, whether or not the crop
	 * succeeded.
	 */
	private File mPhotoFile;

	private SelectPopupWindow mPopWinSelectPhoto;

	private TwoButtonDialog mDialog;

	/**
	 * Event state from the server: 0 lets the admin edit the place, any other value shows the map
	 * read-only, and 1 also reveals the end button.
	 */
	private int mPartyStatus = 0;

	private int mMemberNum;

	/**
	 * The current user's entry from the participant list, or one built locally when participation
	 * is switched on and no such entry exists.
	 */
	private Participant participant = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_detial_for_admin);
		initImageUtil();
		initView();
		// mActivityId must be read before getActivityDetail runs, because the request body is
		// built from it.
		Bundle b = getBundle();
		mActivityId = b.getInt("activity_id");
		mUserId = getConfig().getId();
		getActivityDetail();

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		Bundle b = null;
		switch (view.getId()) {
			case R.id.rl_party_poster:
				// Camera or album choice; PhotoOnClick handles the choice and the results come
				// back as request codes 4002 and 4003.
				mPopWinSelectPhoto = new SelectPopupWindow(PartySettingForAdminActivity.this, PhotoOnClick, getString(
					R.string.text_camera), getString(R.string.text_album), getString(R.string.text_cancel));
				mPopWinSelectPhoto.showAtLocation((View) findViewById(R.id.llyt_group_setting), Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.rl_party_time:
				// The picker gets the currently held time strings and the all-day flag, and its
				// answer arrives as request code 4018.
				Intent intentTime = new Intent(PartySettingForAdminActivity.this, PartyGroupTimeActivity.class);
				b = new Bundle();
				b.putInt("is_all_day", isAllDayEvent);
				b.putString("start_time", mStartTime);
				b.putString("end_time", mEndTime);
				intentTime.putExtras(b);
				startActivityForResult(intentTime, 4018);
				break;
			case R.id.rl_party_place:
				/** 活动状态非0的场合，只查看地图 */
				if (mPartyStatus != 0) {
					Bundle bundlePlace = new Bundle();
					bundlePlace.putDouble("map_latitude", mLatitude);
					bundlePlace.putDouble("map_longitude", mLongitude);
					bundlePlace.putString("map_name", mLandmark);
					toActivity(PartyMapActivity.class, bundlePlace);
					/** 活动状态为0的场合，可编辑地点 */
				} else {
					Intent intentPlace = new Intent(PartySettingForAdminActivity.this, PartyMapEditActivity.class);
					Bundle bundlePlace = new Bundle();
					bundlePlace.putDouble("map_latitude", mLatitude);
					bundlePlace.putDouble("map_longitude", mLongitude);
					bundlePlace.putDouble("map_altitude", mAltitude);
					bundlePlace.putString("map_city", mCityName);
					bundlePlace.putString("map_name", mLandmark);
					intentPlace.putExtras(bundlePlace);
					startActivityForResult(intentPlace, 4022);
				}
				break;
			case R.id.rl_party_contact:
				Intent intent = new Intent();
				intent.setClass(PartySettingForAdminActivity.this, PartySelectContactActivity.class);
				// The whole participant list goes to the picker, and the returned list's contact
				// flags decide the new contacts under request code 4020.
				intent.putExtra("participant_list", (Serializable) participantList);
				startActivityForResult(intent, 4020);
				break;
			case R.id.rl_group_members:
				toPartyUserActivity(participantList, mActivityId);
				break;
			case R.id.iv_party_poster:
				// The enlarged view opens only when the server supplied a poster path.
				if (StringUtil.isNotBlank(mImgUrl)) {
					Bundle bundleBigImg = new Bundle();
					bundleBigImg.putString("image_url", mImgUrl);
					toActivity(BigImgActivity.class, bundleBigImg);
				}
				break;
			case R.id.rl_party_name:
				Intent intentChangeGroupName = new Intent(PartySettingForAdminActivity.this, ChangeNameActivity.class);
				b = new Bundle();
				// Type 2 is passed to the name screen, whose reply comes back as request code
				// 4019.
				b.putInt("change_name_type", 2);
				b.putString("old_name", mTvPartyName.getText().toString());
				intentChangeGroupName.putExtras(b);
				startActivityForResult(intentChangeGroupName, 4019);
				break;
			case R.id.btn_end_party:
				// 1 selects the end (terminate) request, 2 the cancel request.
				getTwoButtonDialog(1);
				break;
			case R.id.btn_cancel_party:
				getTwoButtonDialog(2);
				break;
			default:
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Camera result: the captured file is handed to the crop screen, whose result comes
			// back as 4004.
			case 4002:
				if (Activity.RESULT_OK == resultCode) {
					if (null != mPhotoFile) {
						mCropPath = CameraHelper.startCrop(this, 4004, Uri
							.fromFile(mPhotoFile), 1);
					}
				}
				break;
			case 4003:
				if (Activity.RESULT_OK == resultCode) {
					// Album result: the picked image's uri is cropped the same way as a camera
					// photo.
					Uri uri = data.getData();
					if (null != uri) {
						mCropPath = CameraHelper
							.startCrop(this, 4004, uri, 1);
					}
				}
				break;
			case 4004:
				// The camera file is no longer needed once cropping is over, so it is removed
				// before the result code is checked.
				if (null != mPhotoFile && mPhotoFile.exists()) {
					mPhotoFile.delete();
				}
				if (resultCode == Activity.RESULT_OK) {
					Bitmap photo = copressImage(mCropPath);
					// The cropped image is compressed, turned into a string at mPicQuality, and
					// its newlines stripped before it is sent as the poster.
					String posterString = StringUtil.bitmaptoString(photo, mPicQuality).replace("\n", "");
					Party party = new Party();
					party.setActivityId(mActivityId);
					party.setPoster(posterString);
					requestUpdateActivity(party);
				}
				break;
			case 4018:
				if (null != data) {
					Bundle bundle = data.getExtras();
					mStartTime = bundle.getString("start_time");
					mEndTime = bundle.getString("end_time");
					isAllDayEvent = bundle.getInt("is_all_day");
					// 显示更改后时间(本地时区)
					mTvPartyStartTime.setText(StringUtil.getTimeFormatForTime(mStartTime) + "起");
					mTvPartyEndTime.setText(StringUtil.getTimeFormatForTime(mEndTime) + "止");
					Party party = new Party();
					party.setActivityId(mActivityId);
					try {
						// 提交前转为UTC时区
						mStartTime = StringUtil.changeTimeZoneStr(StringUtil.format1.parse(mStartTime), TimeZone
							.getDefault(), TimeZone.getTimeZone("UTC"));
						mEndTime = StringUtil.changeTimeZoneStr(StringUtil.format1.parse(mEndTime), TimeZone
							.getDefault(), TimeZone.getTimeZone("UTC"));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					party.setStartTime(mStartTime);
					party.setEndTime(mEndTime);
					party.setAllDayEvent(isAllDayEvent);
					requestUpdateActivity(party);
				}
				break;
			case 4019:
				if (null != data) {
					Bundle b = data.getExtras();
					String groupName = b.getString("new_name");
					mTvPartyName.setText(groupName);
					Party party = new Party();
					party.setActivityId(mActivityId);
					party.setActivityName(groupName);
					requestUpdateActivity(party);
				}
				break;
			case 4020:
				if (null != data) {
					// requestList is never filled; only the ids of entries flagged as contacts
					// reach the server.
					List<Participant> requestList = new ArrayList<Participant>();
					List<Integer> userIds = new ArrayList<Integer>();
					List<Participant> list = (List<Participant>) data.getSerializableExtra("participant_list");
					// For example, if three entries come back and two are flagged as contacts, the
					// update carries those two ids.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).isIsContact()) {
							userIds.add(list.get(i).getId());
						}
					}
					Party party = new Party();
					party.setActivityId(mActivityId);
					party.setContacts(userIds);
					requestUpdateActivity(party);
				}
				break;
			case 4022:
				if (null != data) {
					Bundle b = data.getExtras();
					mAltitude = b.getDouble("map_altitude");
					mLatitude = b.getDouble("map_latitude");
					mLongitude = b.getDouble("map_longitude");
					mLandmark = b.getString("map_name");
					mCityName = b.getString("map_city");

					// The address is shown and sent as the location description but is not kept in
					// a field, unlike landmark and city.
					mTvPartyAddress.setText(b.getString("map_address"));
					mTvPartyPlace.setText(mLandmark);

					Party party = new Party();
					party.setActivityId(mActivityId);
					party.setAltitude(mAltitude);
					party.setLatitude(mLatitude);
					party.setLongitude(mLongitude);
					party.setLocationDesc(b.getString("map_address"));
					party.setLandmark(mLandmark);
					party.setCityName(mCityName);
					requestUpdateActivity(party);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		setTitle(getString(R.string.title_activity_setting));

		mGvUsers = (NoScrollGridView) findViewById(R.id.gv_party_detail_admin);
		// Colour 0 is fully transparent, so grid cells show no press highlight.
		mGvUsers.setSelector(new ColorDrawable(0));

		mSvIsParticipated = (SwitchView) findViewById(R.id.sv_is_participated);
		// Both switches start on and are set to the server values once the detail reply arrives.
		mSvIsParticipated.setState(true);
		mSvIsShowDistance = (SwitchView) findViewById(R.id.sv_show_distance);
		mSvIsShowDistance.setState(true);

		mRlPartyPoster = (RelativeLayout) findViewById(R.id.rl_party_poster);
		mIvPartyPoster = (RoundAngleImageView) findViewById(R.id.iv_party_poster);
		mRlPartyName = (RelativeLayout) findViewById(R.id.rl_party_name);
		mTvPartyName = (TextView) findViewById(R.id.tv_party_name);
		mRlPartyTime = (RelativeLayout) findViewById(R.id.rl_party_time);
		mTvPartyStartTime = (TextView) findViewById(R.id.tv_party_start_time);
		mTvPartyEndTime = (TextView) findViewById(R.id.tv_party_end_time);
		mRlPartyPlace = (RelativeLayout) findViewById(R.id.rl_party_place);
		mTvPartyPlace = (TextView) findViewById(R.id.tv_party_place);
		mTvPartyAddress = (TextView) findViewById(R.id.tv_party_address);
		mSl = (ScrollView) findViewById(R.id.sl_admin);

		mRlPartyContact = (RelativeLayout) findViewById(R.id.rl_party_contact);
		mTvPartyContact = (TextView) findViewById(R.id.tv_party_contact);
		mRlGroupMembers = (RelativeLayout) findViewById(R.id.rl_group_members);
		mTvGroupMembersNum = (TextView) findViewById(R.id.tv_group_member_num);
		mBtnFinish = (Button) findViewById(R.id.btn_end_party);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel_party);

		mIvPartyPoster.setOnClickListener(this);
		mSvIsParticipated.setOnStateChangedListener(this);
		mSvIsShowDistance.setOnStateChangedListener(this);
		mRlPartyPoster.setOnClickListener(this);
		mRlPartyName.setOnClickListener(this);
		mRlPartyTime.setOnClickListener(this);
		mRlPartyPlace.setOnClickListener(this);
		mRlPartyContact.setOnClickListener(this);
		mRlGroupMembers.setOnClickListener(this);
		mBtnFinish.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	/**
	 * 两按钮弹出框
	 */
	protected void getTwoButtonDialog(final int from) {
		// A new dialog is built only when none exists or the last one is closed, so repeated taps
		// cannot stack dialogs.
		if (null == mDialog || !mDialog.isShowing()) {
			String tip;
			if (from == 1) {
				tip = getString(R.string.dialog_end_party);
			} else {
				tip = getString(R.string.dialog_cancel_party);
			}
			mDialog = new TwoButtonDialog(PartySettingForAdminActivity.this, R.style.NormalDialog,
				new TwoButtonDialog.TwoButtonDialogButtonListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
							case R.id.btn_confirm:
								mDialog.dismiss();
								// from is captured by the listener, so the button pressed when the
								// dialog opened decides which endpoint is called.
								if (from == 1) {
									finishOrCancel("https://partyapp.example/v1_1_0/api/Activity/TerminateActivity");
								} else {
									finishOrCancel("https://partyapp.example/v1_1_0/api/Activity/CancelActivity");
								}

								break;
							case R.id.btn_cancel:
								mDialog.dismiss();
								break;
						}
					}
				}, tip);
			mDialog.show();
		}
	}

	/**
	 * 获取活动详情请求
	 */
	private void getActivityDetail() {
		showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
		String url = "https://partyapp.example/v1_1_0/api/Activity/GetActivityDetail";
		JSONObject json = RequestJson.getActivityDetailJson(mActivityId);
		Type type = new TypeToken<BaseResult<PartyDetail>>() {
		}.getType();
		ZAINARRequest<BaseResult<PartyDetail>> request = new ZAINARRequest<BaseResult<PartyDetail>>(this,
			com.android.volley.Request.Method.POST, url, json.toString(), type, false,
			new Response.Listener<BaseResult<PartyDetail>>() {

				@Override
				public void onResponse(BaseResult<PartyDetail> response) {
					String message = response.getMessage();
					String code = response.getCode();
					PartyDetail data = response.getData();
					dismissProgressDialog();
					// Fields are filled before the views so that later clicks and the time picker
					// see server values.
					if ("1".equals(code)) {
						if (null != data) {
							mLandmark = data.getLandmark();
							mCityName = data.getCityName();
							mLatitude = data.getLatitude();
							mLongitude = data.getLongitude();
							mAltitude = data.getAltitude();

							mSvIsParticipated.setState(data.isIsParticipated());
							// setState here sets the switch position at load time; the calls that
							// send updates are in toggleToOn and toggleToOff.
							mSvIsShowDistance.setState(data.isShowDistance());

							isAllDayEvent = data.getAllDayEvent();
							mImgUrl = data.getPoster();
							// The stored path is relative; the base address is prefixed only for
							// loading the image.
							if (StringUtil.isNotBlank(mImgUrl)) {
								imageLoader.displayImage("https://partyapp.example/v1_1_0/" + mImgUrl, mIvPartyPoster,
									posterOptions, null, null);
							}
							mTvPartyName.setText(data.getActivityName());
							// 活动时间统一转为当前时区
							if (StringUtil.isNotBlank(data.getStartTime())) {
								// The end time is shown only inside the start-time check, so an
								// empty start hides both times.
								mTvPartyStartTime.setText(StringUtil.changeTimeZoneUTCToLocal(data.getStartTime()) + "起");
								mTvPartyEndTime.setText(StringUtil.changeTimeZoneUTCToLocal(data.getEndTime()) + "止");
							}
							mTvPartyPlace.setText(data.getLandmark());
							mTvPartyAddress.setText(data.getLocationDesc());
							mTvPartyContact.setText(data.getContactsText());
							// Server times arrive in UTC. mStartTime and mEndTime are kept in
							// UTC because that is the form handed to the time screen.
							if (StringUtil.isNotBlank(data.getStartTime())) {
								Date startDate = null;
								Date endDate = null;
								try {
									// Parsing and formatting with the same format1 turns each
									// server string into the same pattern that the time picker
									// reply is parsed with at 4018.
									startDate = StringUtil.format1.parse(data.getStartTime());
									endDate = StringUtil.format1.parse(data.getEndTime());
								} catch (ParseException e) {
									e.printStackTrace();
								}
								mStartTime = StringUtil.format1.format(startDate);
								mEndTime = StringUtil.format1.format(endDate);
							}

							mPartyStatus = data.getActivityState();
							// 活动状态为1时显示结束按钮
							if (mPartyStatus == 1) {
								mBtnFinish.setVisibility(View.VISIBLE);
							}
							// A null participant list keeps the empty list set up at field
							// creation, so the size checks below stay valid.
							if (null != data.getParticipants()) {
								participantList = data.getParticipants();
							}
							if (participantList.size() != 0) {
								memberList.addAll(participantList);

								// 当前用户排在首位
								for (Participant p : memberList) {
									if (mUserId == p.getId()) {
										participant = p;
										memberList.remove(participant);
										memberList.add(0, participant);
										break;
									}
								}
							}
							// The count uses the full list, not the at most six cells shown in the
							// grid.
							mMemberNum = participantList.size();
							setUserPhotosForPartySee2(mGvUsers, memberList);
							mTvGroupMembersNum.setText(mMemberNum + "人");

							mSl.smoothScrollTo(0, 10);
						}
					} else if ("2".equals(code)) {
						complain(message);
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
					dismissProgressDialog();
					volleyError(error);
				}
			});
		VolleyUtil.addRequest(request, this);
	}

	/**
	 * 更新活动详情请求（活动管理员权限设定）
	 */
	private void updateActivityDetail(int IsParticipated, int ShowDistance) {
		showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
		String url = "https://partyapp.example/v1_1_0/api/Activity/UpdateSettingsInActivity";
		// IsParticipated and ShowDistance are 1 for on and 0 for off; the distance switch alone
		// sends -1 in the participation slot.
		JSONObject json = RequestJson.updateActivityDetailJson(mActivityId, IsParticipated, ShowDistance);
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		LogHelper.i(TAG, "<updateActivityDetail>--json:" + json.toString());
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(this,
			com.android.volley.Request.Method.POST, url, json.toString(), type, false,
			new Response.Listener<BaseResult<String>>() {

				@Override
				public void onResponse(BaseResult<String> response) {
					String message = response.getMessage();
					String code = response.getCode();
					String data = response.getData();
					dismissProgressDialog();
					LogHelper.i(TAG, "<getActivityDetail>--<onResponse>--服务器返回的JSon数据：  " + "message = " + message);
					LogHelper.i(TAG, "<getActivityDetail>--<onResponse>--服务器返回的JSon数据：  " + "code = " + code);
					LogHelper.i(TAG, "<getActivityDetail>--<onResponse>--服务器返回的JSon数据：  " + "data = " + data);
					// Success needs no further work here because the switch and grid were already
					// updated before the request was sent.
					if ("1".equals(code)) {

					} else if ("2".equals(code)) {
						complain(message);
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
					dismissProgressDialog();
					volleyError(error);
				}
			});
		VolleyUtil.addRequest(request, this);
	}

	/**
	 * 更新活动详情请求
	 */
	private void requestUpdateActivity(Party party) {
		showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
		String url = "https://partyapp.example/v1_1_0/api/Activity/UpdateActivity";
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		// StringUtil.setObject(party) builds the body from the Party, so only the fields set by
		// the caller are filled in.
		LogHelper.i(TAG, "<requestUpdateActivity>--json:" + StringUtil.setObject(party).toString());
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(this,
			com.android.volley.Request.Method.POST, url, StringUtil.setObject(party), type, false,
			new Response.Listener<BaseResult<String>>() {

				@Override
				public void onResponse(BaseResult<String> response) {
					final String data = response.getData();
					String message = response.getMessage();
					String code = response.getCode();
					LogHelper.i(TAG, "<getActivityDetail>--<onResponse>--服务器返回的JSon数据：  " + "message = " + message);
					LogHelper.i(TAG, "<getActivityDetail>--<onResponse>--服务器返回的JSon数据：  " + "code = " + code);
					LogHelper.i(TAG, "<getActivityDetail>--<onResponse>--服务器返回的JSon数据：  " + "data = " + data);
					if ("1".equals(code)) {
						// Only a poster update shows the local cropped file in the poster view,
						// and only after the server accepts it.
						if (StringUtil.isNotBlank(party.getPoster())) {
							showGroupPhoto(mCropPath, mIvPartyPoster);
						}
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
	 * 活动完成/活动取消的请求
	 */
	private void finishOrCancel(String url) {
		showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
		// Both end and cancel send the same body built from the event id; only the url differs.
		JSONObject json = RequestJson.getAllParticipantStatusJson(mActivityId);
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(this,
			com.android.volley.Request.Method.POST, url, json.toString(), type, false,
			new Response.Listener<BaseResult<String>>() {

				@Override
				public void onResponse(BaseResult<String> response) {
					String data = response.getData();
					String message = response.getMessage();
					String code = response.getCode();
					LogHelper.i(TAG, "<getActivityDetail>--<onResponse>--服务器返回的JSon数据：  " + "message = " + message);
					LogHelper.i(TAG, "<getActivityDetail>--<onResponse>--服务器返回的JSon数据：  " + "code = " + code);
					LogHelper.i(TAG, "<getActivityDetail>--<onResponse>--服务器返回的JSon数据：  " + "data = " + data);
					if ("1".equals(code)) {
						// The screen closes once the event is ended or cancelled.
						finish();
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
	 * 设置成员头像网格
	 */
	private void setUserPhotosForPartySee2(NoScrollGridView gv, List<Participant> users) {
		setGvData(users);
		// The adapter receives contacts, not users, so the grid shows the trimmed cells that
		// setGvData built.
		mAdapter = new NoScrollGridForPartySeeAdapter(PartySettingForAdminActivity.this, contacts, getConfig().getId());
		mGvUsers.setAdapter(mAdapter);
	}

	private void setGvData(List<Participant> users) {
		// 清空所有数据
		contacts.clear();
		if (users.size() != 0 && users != null) {
			Participant userInfo = new Participant();

			// More than six users gives five real cells plus a blank Participant as a sixth
			// placeholder; for example nine users become six cells. Six or fewer are copied as
			// they are, and an empty list leaves no cells.
			if (users.size() > 6) {
				for (int i = 0; i < 5; i++) {
					contacts.add(users.get(i));
				}
				// 第六个为占位项
				contacts.add(userInfo);
			} else {
				contacts.addAll(users);
			}
		}

	}

	@Override
	public void toggleToOn(View view) {
		// Turning participation on also turns distance display on, sent as (1, 1); the count and
		// grid change at once, without waiting for the server reply.
		if (view.getId() == R.id.sv_is_participated) {
			mSvIsParticipated.setState(true);
			mSvIsShowDistance.setState(true);
			updateActivityDetail(1, 1);
			if (participant == null) {
				participant = new Participant();
				// The new entry is filled from the stored config so it can stand for the current
				// user in the grid.
				participant.cloneParticipant(participant, getConfig());
			}
			mMemberNum++;
			mTvGroupMembersNum.setText("" + mMemberNum);
			// The current user goes to the front, as in the loaded list.
			memberList.add(0, participant);
			setGvData(memberList);
			mAdapter.notifyDataSetChanged();
		} else if (view.getId() == R.id.sv_show_distance) {
			mSvIsShowDistance.setState(true);
			updateActivityDetail(-1, 1);
		}
	}

	@Override
	public void toggleToOff(View view) {
		// Turning participation off also turns distance off, sent as (0, 0); the count and grid
		// change only when a current-user entry is known.
		if (view.getId() == R.id.sv_is_participated) {
			mSvIsParticipated.setState(false);
			mSvIsShowDistance.setState(false);
			updateActivityDetail(0, 0);
			if (participant != null) {
				memberList.remove(participant);
				setGvData(memberList);
				mAdapter.notifyDataSetChanged();
				mMemberNum--;
				mTvGroupMembersNum.setText("" + mMemberNum);
			}
		} else if (view.getId() == R.id.sv_show_distance) {
			// Only the distance setting changes, so -1 is sent for participation.
			mSvIsShowDistance.setState(false);
			updateActivityDetail(-1, 0);
		}
	}

	private View.OnClickListener PhotoOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup closes before either choice starts, so it is not left showing over the
			// camera or gallery.
			mPopWinSelectPhoto.dismiss();
			switch (v.getId()) {
				case R.id.tv_first_option:
					// 拍照
					mPhotoFile = CameraHelper.takePhoto(PartySettingForAdminActivity.this, 4002);
					break;
				case R.id.tv_second_option:
					// 从相册中选取
					Intent photo = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(photo, 4003);
					break;
			}

		}
	};
}
