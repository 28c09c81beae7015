/*
 * Collects the details of a new party through a form and several child screens, then posts it to
 * the server and opens the party group's detail screen on success. The poster image goes through a
 * popup choice, then either the camera (request 4002) or the gallery (4003), then a crop step
 * (4004) whose output path is kept in mCropPath. Time (4018), place (4022), details and fee (4035)
 * and visibility (4038) are edited in child activities. Each child screen receives the current
 * values and writes its result back into these fields in onActivityResult. The confirm button
 * requires a cropped poster file and a non-blank name before it builds a Party and calls
 * createActivity.
 */
package com.fensano.zainar.activity.partygroup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.imagefetcher.CameraHelper;
import com.fensano.zainar.imagefetcher.ImageResizer;
import com.fensano.zainar.manager.ChineseOrEnglishTextWatcher;
import com.fensano.zainar.net.HttpManager;
import com.fensano.zainar.net.pojo.Configure;
import com.fensano.zainar.net.pojo.IntId;
import com.fensano.zainar.net.pojo.Party;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.ClearEditText;
import com.fensano.zainar.widget.RoundAngleImageView;
import com.fensano.zainar.widget.SelectPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

public class CreatePartyActivity extends BaseActivity implements OnClickListener {

	public String path = "";
	private RoundAngleImageView mIvPartyPoster;
	private RelativeLayout mRlPartyPoster, mRlPartyTime, mRlPartyPlace, mRlPartyDetailInfo,
			mRlPartyVisibility;
	private TextView mTvPartyStartTime, mTvPartyEndTime, mTvPartyPlace, mTvPartyDetailInfo,
			mTvPartyAddress, mTvPartyContact, mTvVisibility;
	private Button mBtnConfirm;

	private Uri uri;
	private SelectPopupWindow mPopWinSelectPhoto;
	private ImageResizer mResizer;
	private String mCropPath;
	/**
	 * Static, so the camera file stays set across recreation of this activity within the same
	 * process; it is set when the camera is launched and read when the camera result arrives.
	 */
	private static File mPhotoFile;
	/**
	 * These stay 0.0 until the place screen returns, and are always passed to the map screen as
	 * its starting point.
	 */
	private double mLatitude = 0.0, mLongitude = 0.0, mAltitude = 0.0;
	private ClearEditText mEtParty;
	private String mPartyPoster;
	/**
	 * Stays 0 until the time screen returns a value under "is_all_day".
	 */
	private int isAllDayEvent;
	private String mStartTime, mEndTime;
	private String mLocationDesc;
	private String mRemark;
	private String mEstimatedFeePerPerson;
	private String mLandmark;
	private String mCityName;
	private String mPartyName;
	/**
	 * Only 2 and 3 change the label in onActivityResult: 2 shows the in-group text and 3 the
	 * all-people text; 2 is also the fallback when the extra is missing.
	 */
	private int mVisibility = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party);
		Bundle bundle = getBundle();
		if (bundle != null) {
			mGroupId = bundle.getString("group_id");
			mGroupName = bundle.getString("group_name");
		}
		mResizer = new ImageResizer(this);
		initView();

		// Restoring both paths lets a camera or crop result that arrives after recreation still
		// find its files.
		if (savedInstanceState != null) {
			String path = savedInstanceState.getString("key_photo_path");
			if (!TextUtils.isEmpty(path)) {
				// The static field may still hold the file from before recreation, so the saved
				// path is used only when it is null.
				if (mPhotoFile == null) {
					mPhotoFile = new File(path);
				}
			}
			mCropPath = savedInstanceState.getString("key_crop_path");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mPhotoFile != null) {
			outState.putString("key_photo_path", mPhotoFile.getAbsolutePath());
		}
		// Saved even when null, so the restored value matches what was there before.
		outState.putString("key_crop_path", mCropPath);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.rl_party_poster:
			// Popup options are camera, album and cancel, handled by PhotoOnClick; it is anchored
			// to the bottom of the root layout.
			mPopWinSelectPhoto = new SelectPopupWindow(CreatePartyActivity.this, PhotoOnClick,
					getString(R.string.text_camera), getString(R.string.text_album), getString(R.string.text_cancel));
			mPopWinSelectPhoto.showAtLocation((View) findViewById(R.id.llyt_create_party),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		case R.id.rl_party_time:
			Intent intentTime = new Intent(CreatePartyActivity.this, PartyGroupTimeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("is_all_day", isAllDayEvent);
			// Times are kept as the time screen returned them and are converted with
			// changeTimeZoneStrToUTC before being sent back; the same conversion is used when the
			// party is built.
			bundle.putString("start_time", StringUtil.changeTimeZoneStrToUTC(mStartTime));
			bundle.putString("end_time", StringUtil.changeTimeZoneStrToUTC(mEndTime));
			intentTime.putExtras(bundle);
			startActivityForResult(intentTime, 4018);
			break;
		case R.id.rl_party_place:
			Intent intentPlace = new Intent(CreatePartyActivity.this, PartyMapEditActivity.class);
			Bundle bundlePlace = new Bundle();
			bundlePlace.putDouble("map_latitude", mLatitude);
			bundlePlace.putDouble("map_longitude", mLongitude);
			bundlePlace.putDouble("map_altitude", mAltitude);
			bundlePlace.putString("map_city", mCityName);
			bundlePlace.putString("map_name", mLandmark);
			intentPlace.putExtras(bundlePlace);
			startActivityForResult(intentPlace, 4022);
			break;
		case R.id.rl_party_detail_info:
			Intent intentPartyDetailInfo = new Intent(CreatePartyActivity.this, PartyDetailInfoActivity.class);
			Bundle bundlePartyDetailInfo = new Bundle();
			bundlePartyDetailInfo.putString("party_detail_info", mRemark);
			bundlePartyDetailInfo.putString("party_detail_money", mEstimatedFeePerPerson);
			intentPartyDetailInfo.putExtras(bundlePartyDetailInfo);
			startActivityForResult(intentPartyDetailInfo, 4035);
			break;
		case R.id.rl_party_visibility:
			Intent intent = new Intent(CreatePartyActivity.this, PartyVisibilityActivity.class);
			intent.putExtra("party_visibility", mVisibility);
			startActivityForResult(intent, 4038);
			break;
		case R.id.btn_confirm_create_party:
			// The poster is required: the cropped file must exist. It is compressed at mPicQuality
			// and turned into a string, and newlines are removed before it goes into the request.
			if (StringUtil.isNotBlank(mCropPath) && new File(mCropPath).exists()) {
				mPartyPoster = StringUtil.bitmaptoString(mResizer.compress(new File(mCropPath), mPicQuality), mPicQuality).replace("\n",
						"");
			} else {
				complain(R.string.toast_poster_upload);
				return;
			}
			// The name is checked only after the poster, so a missing poster is reported first.
			mPartyName = mEtParty.getText().toString().trim();
			if (!StringUtil.isNotBlank(mPartyName)) {
				complain(R.string.error_partyname_empty);
				return;
			}
			IntId myMember = new IntId();
			myMember.setId(getConfig().getId());
			List<IntId> contacts = new ArrayList<IntId>();
			contacts.add(myMember);
			Party party = new Party();
			String startTime = StringUtil.changeTimeZoneStrToUTC(mStartTime);
			String endTime = StringUtil.changeTimeZoneStrToUTC(mEndTime);
			// A fee of -1 is sent when no estimate was entered; otherwise the text from the
			// details screen is parsed, e.g. "50" gives 50.
			int fee;
			if (TextUtils.isEmpty(mEstimatedFeePerPerson)) {
				fee = -1;
			} else {
				fee = Integer.valueOf(mEstimatedFeePerPerson);
			}
			// Copies all gathered form values into the new Party, together with the current group
			// id and the encoded poster.
			party.clonePartyWithGroupId(party, mGroupId, mPartyPoster, mPartyName, isAllDayEvent, startTime,
					endTime, mLatitude, mLongitude, mAltitude, mLocationDesc, 200, mCityName, mLandmark, mRemark,
					fee, mVisibility);
			// The dialog is closed in onSuccess or onError of the request.
			showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
			createActivity(party);

			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// Camera result: the photo file is sent to the crop screen, and the returned crop path is
		// also stored in the saved configuration.
		case 4002:
			if (Activity.RESULT_OK == resultCode) {
				if (mPhotoFile != null) {
					mCropPath = CameraHelper.startCrop(this, 4004, Uri.fromFile(mPhotoFile), 2);
					Configure config = getConfig();
					config.setPhotoPath(mCropPath);
					saveConfig(config);
				}
			}
			break;
		case 4003:
			// Gallery result: the picked image URI is cropped the same way as a camera photo.
			if (Activity.RESULT_OK == resultCode) {
				Uri uriPick = intent.getData();
				if (uriPick != null) {
					mCropPath = CameraHelper.startCrop(this, 4004, uriPick, 2);
					Configure config = getConfig();
					config.setPhotoPath(mCropPath);
					saveConfig(config);
				}
			}
			break;
		// After a crop, any camera file is deleted because only the cropped copy is used later;
		// then the cropped image is shown as the poster.
		case 4004:
			if (resultCode == Activity.RESULT_OK) {
				if (mPhotoFile != null) {
					if (mPhotoFile.exists()) {
						mPhotoFile.delete();
					}
				}
				if (!TextUtils.isEmpty(mCropPath)) {
					showGroupPhoto(mCropPath, mIvPartyPoster);
				}
			}
			break;
		case 4018:
			// Unlike the photo cases, these cases read the returned data whenever an intent is
			// present, without checking resultCode.
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				mStartTime = bundle.getString("start_time");
				mEndTime = bundle.getString("end_time");
				isAllDayEvent = bundle.getInt("is_all_day");
				// Start and end labels get a fixed suffix character after the formatted time.
				mTvPartyStartTime.setText(StringUtil.getTimeFormatForTime(mStartTime) + "起");
				mTvPartyEndTime.setText(StringUtil.getTimeFormatForTime(mEndTime) + "止");
			}
			break;
		case 4022:
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				mAltitude = bundle.getDouble("map_altitude");
				mLatitude = bundle.getDouble("map_latitude");
				mLongitude = bundle.getDouble("map_longitude");
				// The address text and the landmark name are shown in separate views; the city and
				// landmark are also passed back to the map screen next time.
				mLocationDesc = bundle.getString("map_address");
				mLandmark = bundle.getString("map_name");
				mCityName = bundle.getString("map_city");
				mTvPartyAddress.setText(mLocationDesc);
				mTvPartyPlace.setText(mLandmark);
			}
			break;
		case 4035:
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				mRemark = bundle.getString("party_detail_info");
				// The fee is kept as text here and parsed only on confirm.
				mEstimatedFeePerPerson = bundle.getString("party_detail_money");
				mTvPartyDetailInfo.setText(mRemark);
			}
			break;
		case 4038:
			if (resultCode == Activity.RESULT_OK) {
				mVisibility = intent.getIntExtra("party_visibility", 2);
				if (mVisibility == 2) {
					mTvVisibility.setText(R.string.text_party_ingroup);
				} else if (mVisibility == 3) {
					mTvVisibility.setText(R.string.text_party_allpeople);
				}
			}
			break;
		default:
			break;
		}
	}

	private void initView() {
		setTitle(getString(R.string.text_create_party));
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm_create_party);
		mBtnConfirm.setOnClickListener(this);
		mIvPartyPoster = (RoundAngleImageView) findViewById(R.id.iv_party_poster);
		mRlPartyPoster = (RelativeLayout) findViewById(R.id.rl_party_poster);
		mRlPartyPoster.setOnClickListener(this);
		mRlPartyDetailInfo = (RelativeLayout) findViewById(R.id.rl_party_detail_info);
		mRlPartyDetailInfo.setOnClickListener(this);
		mRlPartyVisibility = (RelativeLayout) findViewById(R.id.rl_party_visibility);
		mRlPartyVisibility.setOnClickListener(this);
		mTvVisibility = (TextView) findViewById(R.id.tv_party_visibility);
		mTvPartyDetailInfo = (TextView) findViewById(R.id.tv_party_detail_info);
		mRlPartyTime = (RelativeLayout) findViewById(R.id.rl_party_time);
		mRlPartyTime.setOnClickListener(this);
		mEtParty = (ClearEditText) findViewById(R.id.et_name_party);
		// The name field gets a ChineseOrEnglishTextWatcher configured with 30.
		mEtParty.addTextChangedListener(new ChineseOrEnglishTextWatcher(mEtParty, 30));
		mTvPartyStartTime = (TextView) findViewById(R.id.tv_party_start_time);
		mTvPartyEndTime = (TextView) findViewById(R.id.tv_party_end_time);
		mRlPartyPlace = (RelativeLayout) findViewById(R.id.rl_party_place);
		mRlPartyPlace.setOnClickListener(this);
		mTvPartyPlace = (TextView) findViewById(R.id.tv_party_place);
		mTvPartyAddress = (TextView) findViewById(R.id.tv_party_address);
		mTvPartyContact = (TextView) findViewById(R.id.tv_party_contact);
		// The contact row always shows the "me" text.
		mTvPartyContact.setText(getString(R.string.text_me));
	}

	private void createActivity(Party party) {
		// The party is serialized with StringUtil.setObject and posted with the stored token.
		String content = StringUtil.setObject(party);
		HttpManager.sendPost("https://party-api.example/v1_1_0/api/Activity/CreateActivity", getConfig().getToken(),
				content, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				dismissProgressDialog();
				try {
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					String message = json.optString("message");
					// The server's "code" is parsed as an integer: 1 means success, 2 means
					// failure with a message, 3 means the user must log in again, and any other
					// value gives a generic error.
					switch (Integer.valueOf(code)) {
					case 1:// 1 success
						JSONObject data = json.getJSONObject("data");
						JSONObject group = data.getJSONObject("Group");
						String groupName = group.getString("GroupName");
						String groupId = group.getString("Id");
						int groupRole = group.getInt("Role");
						JSONObject activity = data.getJSONObject("Activity");
						int state = activity.getInt("ActivityState");
						Bundle bundle = new Bundle();
						bundle.putString("group_name", groupName);
						bundle.putString("group_id", groupId);
						bundle.putInt("group_role", groupRole);
						// The detail screen gets group_index 1 when ActivityState is 0 and 0 for
						// any other state.
						if (state == 0) {
							bundle.putInt("group_index", 1);
						} else {
							bundle.putInt("group_index", 0);
						}
						Intent intent = new Intent(CreatePartyActivity.this, PartyGroupDetailActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						// Finishing removes the form, so going back from the detail screen does
						// not return to it.
						finish();
						break;
					case 2:// 2 failure
						complain(message);
						break;
					case 3:// 3 log in again
						// On code 3, local data is cleared before moving to the login screen with
						// toActivityClearAll.
						cleanData();
						toActivityClearAll(LoginActivity.class, null);
						break;
					default:
						complain(getString(R.string.toast_unknown_error));
						break;
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing key ends here with the generic error; the
					// progress dialog was already dismissed at the top of onSuccess.
					e.printStackTrace();
					complain(getString(R.string.toast_unknown_error));
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Any network failure closes the dialog and shows the no-connection message.
				dismissProgressDialog();
				complain(R.string.toast_no_connect);
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * Handles the poster popup: it is dismissed first, and then the camera or gallery is started.
	 * Any other option, such as cancel, only dismisses the popup.
	 */
	private OnClickListener PhotoOnClick = new OnClickListener() {
		public void onClick(View v) {
			mPopWinSelectPhoto.dismiss();
			switch (v.getId()) {
			case R.id.tv_first_option:
				// 拍照
				mPhotoFile = CameraHelper.takePhoto(CreatePartyActivity.this, 4002);
				break;
			case R.id.tv_second_option:
				// 从相册中选取
				Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pickIntent, 4003);
				break;
			default:
				break;
			}
		}
	};

}
