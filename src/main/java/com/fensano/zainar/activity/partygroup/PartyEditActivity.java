/*
 * Lets the user edit an existing party passed in the launching intent, prefilling the form and
 * then gathering changes from child screens. Each editable row starts a child activity with its
 * own request code, and onActivityResult stores what comes back in fields; a poster photo goes
 * from camera or gallery to a crop step and then to a compressed string. On save, onClick builds a
 * Party with the name plus only the parts changed here, and updateGroupInfo posts it as JSON. A
 * code of 1 finishes with RESULT_OK, and a code of 3 sends the user to login. The capture and crop
 * paths survive instance-state restores so a pending crop result can still be used.
 */
package com.fensano.zainar.activity.partygroup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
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
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.imagefetcher.CameraHelper;
import com.fensano.zainar.imagefetcher.ImageHelper;
import com.fensano.zainar.imagefetcher.ImageResizer;
import com.fensano.zainar.manager.ChineseOrEnglishTextWatcher;
import com.fensano.zainar.net.HttpManager;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Participant;
import com.fensano.zainar.net.pojo.Party;
import com.fensano.zainar.net.pojo.PartyDetail;
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.ClearEditText;
import com.fensano.zainar.widget.SelectPopupWindow;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * desc:编辑派对界面
 *
 */
public class PartyEditActivity extends BaseActivity implements View.OnClickListener {
    // Log TAG
    public static final String TAG = "PartyEditActivity";

    private static Uri mPhotoUri;

    // 控件
    private TextView mTvLoc1;
    private SimpleDraweeView mIvPoster;
    private ClearEditText mEtPartyName;
    private TextView mTvTime;
    private TextView mTvLoc2;
    private TextView mTvContact;
    private TextView mTvDetail;
    private TextView mTvFee;
    private Button mBtnLeft;
    private Button mBtnRight;
    private View mViewPoster;
    private View mViewTime;
    private View mViewLoc;
    private View mViewContact;
    private View mViewDetail;
    private SelectPopupWindow mPopWinSelectPhoto;

    // 数据
    private PartyDetail mPartyDetail;
    /**
     * Location fields are filled only by the map editor result (request 4022); a latitude of 0 is
     * later read as "no new location chosen".
     */
    private double mAltitude;
    private double mLatitude;
    private double mLongitude;
    private String mLandmark;
    private String mLocDesc;
    private String mCityName;
    /**
     * Start and end times are empty until the time picker returns; after that they hold the picked
     * times converted from the device zone to UTC.
     */
    private String mStartTime;
    private String mEndTime;
    private String mDetail;
    private String mFee;
    private int mPartyStatus = 0;
    /**
     * Seeded from the party detail and replaced by the time picker's all-day flag.
     */
    private int isAllDayEvent;
    /**
     * String form of the compressed cropped poster with newlines stripped; set only after a
     * successful crop and sent only if non-empty.
     */
    private String photo;
    /**
     * Output path of the crop step, returned by CameraHelper.startCrop; saved in instance state
     * and reloaded into the poster view on resume.
     */
    private String mPhotoPath;
    /**
     * Camera capture target created by CameraHelper.takePhoto; the crop step reads it, and it is
     * deleted once the crop returns.
     */
    private File mPhotoFile;
    private ImageResizer mResizer;

    // 联系人ID列表
    private List<Integer> userIds = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_party);
        // Without a party detail, the views are never bound and only the no-connection toast is
        // shown.
        mPartyDetail = (PartyDetail) getIntent().getSerializableExtra("extra_party_detail");
        mActivityId = getIntent().getIntExtra("activity_id", 0);
        if (mPartyDetail != null) {
            mDetail = mPartyDetail.getRemark();
            // A negative stored fee means no fee and becomes an empty string, e.g. -1 gives ""
            // while 30.0 gives "30".
            mFee = mPartyDetail.getEstimatedFeePerPerson() < 0 ? "" : String.valueOf((int) mPartyDetail
                    .getEstimatedFeePerPerson());
            isAllDayEvent = mPartyDetail.getAllDayEvent();
            // The image helper is set up before initView, which may already load the remote
            // poster.
            initImageUtil();
            initView();
            mResizer = new ImageResizer(this);
            // After recreation, the capture file and crop path are restored so that pending 4002
            // or 4004 results still find their files.
            if (savedInstanceState != null) {
                String path = savedInstanceState.getString("key_photo_path");
                if (!TextUtils.isEmpty(path) && mPhotoFile == null) {
                    mPhotoFile = new File(path);
                }
                mPhotoPath = savedInstanceState.getString("key_crop_path");
            }
        } else {
            complain(R.string.toast_no_connect);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The capture file must outlive a process restart, because the camera result (4002) is
        // ignored when mPhotoFile is null.
        if (mPhotoFile != null) {
            outState.putString("key_photo_path", mPhotoFile.getAbsolutePath());
        }
        outState.putString("key_crop_path", mPhotoPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the cropped image again after recreation, when the view has been rebuilt without
        // it.
        if (!TextUtils.isEmpty(mPhotoPath)) {
            ImageHelper.loadPhoto(this, new File(mPhotoPath), mIvPoster);
        }
    }

    private void initView() {
        setTitle(getString(R.string.text_party_edit));

        mBtnLeft = (Button) findViewById(R.id.btn_title_left_cancel);
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnRight = (Button) findViewById(R.id.btn_title_save);
        mBtnRight.setVisibility(View.VISIBLE);

        mViewPoster = findViewById(R.id.rl_party_poster);
        mIvPoster = (SimpleDraweeView) findViewById(R.id.iv_party_poster);
        mEtPartyName = (ClearEditText) findViewById(R.id.et_name_party_detail);
        mViewTime = findViewById(R.id.rl_party_time);
        mTvTime = (TextView) findViewById(R.id.tv_party_time);
        mViewLoc = findViewById(R.id.rl_party_place);
        mTvLoc1 = (TextView) findViewById(R.id.tv_party_place);
        mTvLoc2 = (TextView) findViewById(R.id.tv_party_address);
        mViewContact = findViewById(R.id.rl_party_contact);
        mTvContact = (TextView) findViewById(R.id.tv_party_contact);
        mViewDetail = findViewById(R.id.rl_party_detail);
        mTvDetail = (TextView) findViewById(R.id.tv_detail_party_detail);
        mTvFee = (TextView) findViewById(R.id.tv_fee_party_detail);

        mBtnLeft.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        mViewPoster.setOnClickListener(this);
        mViewTime.setOnClickListener(this);
        mViewLoc.setOnClickListener(this);
        mViewContact.setOnClickListener(this);
        mViewDetail.setOnClickListener(this);
        mIvPoster.setOnClickListener(this);
        // The name field's input is limited by ChineseOrEnglishTextWatcher with a limit of 30.
        mEtPartyName.addTextChangedListener(new ChineseOrEnglishTextWatcher(mEtPartyName, 30));
        // 设置数据
        if (StringUtil.isNotBlank(mPartyDetail.getPoster())) {
            // The stored poster is a relative path, joined to the service base address to load it.
            ImageHelper.loadPhoto(this, "https://service.example/v1_1_0/" + mPartyDetail.getPoster(), mIvPoster);
        }
        mEtPartyName.setText(mPartyDetail.getActivityName());
        // The stored times are formatted with the time-zone-aware formatter; times from the
        // picker, which are local, use the plain formatter in case 4018.
        mTvTime.setText(StringUtil.getTimeFormatTextForPartyEditTimeZone(mPartyDetail.getStartTime(),
                mPartyDetail.getEndTime()));
        mTvLoc1.setText(mPartyDetail.getLandmark());
        mTvLoc2.setText(mPartyDetail.getLocationDesc());
        mTvContact.setText(mPartyDetail.getContactsText());
        // The fee is truncated to an int for display, e.g. 25.8 shows as 25.
        showDetail(mPartyDetail.getRemark(), (int) mPartyDetail.getEstimatedFeePerPerson());

    }

    /**
     * desc:详细信息
     *
     * @param detail
     * @param fee
     */
    private void showDetail(String detail, int fee) {
        mTvDetail.setText(detail);
        // mFee always ends as the text of fee, so a negative fee leaves "-1" here, replacing the
        // empty string set in onCreate; a negative fee clears the fee view.
        mFee = String.valueOf(fee);
        if (fee >= 0) {
            mTvFee.setText(String.format(getString(R.string.text_per_person), fee));
        } else {
            mTvFee.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Camera result: the captured file is sent to the crop screen, whose output path
            // becomes mPhotoPath, with the result coming back as 4004.
            case 4002:
                if (RESULT_OK == resultCode && mPhotoFile != null) {
                    mPhotoPath = CameraHelper.startCrop(this, 4004,
                            Uri.fromFile(mPhotoFile), 2);
                }
                break;
            // Gallery result: the picked image's content Uri goes to the same crop step.
            case 4003:
                if (RESULT_OK == resultCode) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        mPhotoPath = CameraHelper.startCrop(this, 4004, uri, 2);
                    }
                }
                break;
            case 4004:
                // The raw capture is discarded whether or not the crop succeeded; a gallery pick
                // has no capture file to delete.
                if (mPhotoFile != null && mPhotoFile.exists()) {
                    mPhotoFile.delete();
                }
                if (resultCode == RESULT_OK) {
                    // The crop output is compressed at mPicQuality and turned into a string;
                    // newlines are removed so it fits into a single JSON string value.
                    photo = StringUtil.bitmaptoString(
                            mResizer.compress(new File(mPhotoPath), mPicQuality),
                            mPicQuality).replace("\n", "");
                    ImageHelper.loadPhoto(this, new File(mPhotoPath), mIvPoster);
                }
                break;

            // Time picker result: the text is shown from the local times first, then the fields
            // are overwritten with UTC strings for the request.
            case 4018:
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    mStartTime = bundle.getString("start_time");
                    mEndTime = bundle.getString("end_time");
                    isAllDayEvent = bundle.getInt("is_all_day");
                    mTvTime.setText(StringUtil.getTimeFormatTextForPartyEdit(mStartTime, mEndTime));
                    // 转换为UTC时间
                    try {
                        // If parsing fails, the stack trace is printed and the fields keep the
                        // unconverted local strings.
                        mStartTime = StringUtil.changeTimeZoneStr(StringUtil.format1.parse(mStartTime),
                                TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
                        mEndTime = StringUtil
                                .changeTimeZoneStr(StringUtil.format1.parse(mEndTime), TimeZone.getDefault(),
                                        TimeZone.getTimeZone("UTC"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 4020:
                if (intent != null) {
                    // Only participants flagged as contacts are kept; their IDs go to userIds and
                    // each nickname gets two leading spaces, e.g. A and B give "  A  B".
                    List<Participant> participants = new ArrayList<Participant>();
                    userIds.clear();
                    participants = (List<Participant>) intent
                            .getSerializableExtra("participant_list");
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < participants.size(); i++) {
                        if (participants.get(i).isIsContact()) {
                            userIds.add(participants.get(i).getId());
                            sb.append("  ").append(participants.get(i).getNickName());
                        }
                    }
                    mTvContact.setText(sb.toString());
                }
                break;

            // Map editor result: the coordinates, landmark, city and address are stored for the
            // save request, and the landmark and address are shown.
            case 4022:
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    mAltitude = bundle.getDouble("map_altitude");
                    mLatitude = bundle.getDouble("map_latitude");
                    mLongitude = bundle.getDouble("map_longitude");
                    mLandmark = bundle.getString("map_name");
                    mCityName = bundle.getString("map_city");
                    mLocDesc = bundle.getString("map_address");
                    mTvLoc1.setText(mLandmark);
                    mTvLoc2.setText(mLocDesc);
                }
                break;

            case 4035:
                // The detail screen signals success with result code 4035 rather than RESULT_OK;
                // anything else leaves the current values.
                if (resultCode != 4035 || intent == null) {
                    break;
                }
                Bundle bundle = intent.getExtras();
                mDetail = bundle.getString("party_detail_info");
                mFee = bundle.getString("party_detail_money");
                // An empty fee is passed as -1 so showDetail clears the fee text; otherwise the
                // string is parsed, e.g. "50" shows 50 per person.
                if (TextUtils.isEmpty(mFee)) {
                    showDetail(mDetail, -1);
                } else {
                    showDetail(mDetail, Integer.valueOf(mFee));
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // BaseActivity also gets the click before the IDs handled here.
        super.onClick(view);
        switch (view.getId()) {
            // The poster row offers camera, album or cancel in a popup anchored to the bottom of
            // the settings layout; choices are handled by PhotoOnClick.
            case R.id.rl_party_poster:
                // 拍照或选择照片
                mPopWinSelectPhoto = new SelectPopupWindow(this, PhotoOnClick, getString(R.string.text_camera),
                        getString(R.string.text_album), getString(R.string.text_cancel));
                // 显示窗口
                mPopWinSelectPhoto.showAtLocation((View) findViewById(R.id.llyt_group_setting), Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.rl_party_time:
                // 设置派对时间
                Intent intentTime = new Intent(PartyEditActivity.this, PartyGroupTimeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("is_all_day", isAllDayEvent);
                // Until the picker has returned once, the stored party times are passed; after
                // that, the last picked times are passed.
                if (TextUtils.isEmpty(mStartTime)) {
                    bundle.putString("start_time", mPartyDetail.getStartTime());
                } else {
                    bundle.putString("start_time", mStartTime);
                }
                if (TextUtils.isEmpty(mEndTime)) {
                    bundle.putString("end_time", mPartyDetail.getEndTime());
                } else {
                    bundle.putString("end_time", mEndTime);
                }
                intentTime.putExtras(bundle);
                startActivityForResult(intentTime, 4018);
                break;

            case R.id.rl_party_place:
                // 设置派对地址
                if (mPartyDetail.getActivityState() != 0) {
                    Bundle bundlePlace = new Bundle();
                    bundlePlace.putDouble("map_latitude", mPartyDetail.getLatitude());
                    bundlePlace.putDouble("map_longitude", mPartyDetail.getLongitude());
                    bundlePlace.putString("map_name", mPartyDetail.getLandmark());
                    toActivity(PartyMapActivity.class, bundlePlace);
                } else {
                    Intent intentPlace = new Intent(PartyEditActivity.this, PartyMapEditActivity.class);
                    Bundle bundlePlace = new Bundle();
                    bundlePlace.putDouble("map_latitude", mPartyDetail.getLatitude());
                    bundlePlace.putDouble("map_longitude", mPartyDetail.getLongitude());
                    bundlePlace.putDouble("map_altitude", mPartyDetail.getAltitude());
                    bundlePlace.putString("map_city", mPartyDetail.getCityName());
                    bundlePlace.putString("map_name", mPartyDetail.getLandmark());
                    intentPlace.putExtras(bundlePlace);
                    startActivityForResult(intentPlace, 4022);
                }
                break;

            case R.id.rl_party_contact:
                Intent intent = new Intent();
                intent.setClass(PartyEditActivity.this, PartySelectContactActivity.class);
                // The picker always starts from the stored participant list, not from the
                // selection made earlier in this screen.
                intent.putExtra("participant_list",
                        (Serializable) mPartyDetail.getParticipants());
                startActivityForResult(intent, 4020);
                break;

            case R.id.iv_party_poster:
                // With an existing poster, tapping the image opens it full size by its relative
                // path; without one, it offers the same photo popup as the poster row.
                if (StringUtil.isNotBlank(mPartyDetail.getPoster())) {
                    Bundle b = new Bundle();
                    b.putString("image_url", mPartyDetail.getPoster());
                    toActivity(BigImgActivity.class, b);
                } else {
                    mPopWinSelectPhoto = new SelectPopupWindow(this, PhotoOnClick, getString(R.string.text_camera),
                            getString(R.string.text_album), getString(R.string.text_cancel));
                    // 显示窗口
                    mPopWinSelectPhoto.showAtLocation((View) findViewById(R.id.llyt_group_setting), Gravity.BOTTOM
                            | Gravity.CENTER_HORIZONTAL, 0, 0);
                }

                break;

            case R.id.rl_party_detail:
                // 编辑详细信息
                Intent intentStatus = new Intent(PartyEditActivity.this, PartyDetailInfoActivity.class);
                Bundle bundleStatus = new Bundle();
                // The current detail and fee go to the editor; mFee may be "-1" after showDetail
                // handled a missing fee.
                bundleStatus.putString("party_detail_info", mDetail);
                bundleStatus.putString("party_detail_money", mFee);
                intentStatus.putExtras(bundleStatus);
                startActivityForResult(intentStatus, 4035);
                break;

            case R.id.btn_title_left_cancel:
                finish();
                break;

            case R.id.btn_title_save:
                // 重新提交派对信息
                Party party = new Party();
                // 名称
                String name = mEtPartyName.getText().toString();
                // An empty name stops the save and marks the field with an error; nothing is sent.
                if (TextUtils.isEmpty(name)) {
                    mEtPartyName.requestFocus();
                    mEtPartyName.setError(getString(R.string.error_name_empty));
                    return;
                }
                party.setActivityName(name);
                // 海报
                if (!TextUtils.isEmpty(photo)) {
                    party.setPoster(photo);
                }

                // 时间
                if (!TextUtils.isEmpty(mStartTime)) {
                    party.setStartTime(mStartTime);
                    party.setEndTime(mEndTime);
                    party.setAllDayEvent(isAllDayEvent);
                }
                // 地点
                if (mLatitude != 0) {
                    party.setAltitude(mAltitude);
                    party.setLatitude(mLatitude);
                    party.setLongitude(mLongitude);
                    party.setLocationDesc(mLocDesc);
                    party.setLandmark(mLandmark);
                    party.setCityName(mCityName);
                }
                // 联系人
                if (!userIds.isEmpty()) {
                    party.setContacts(userIds);
                }

                // 详细信息
                party.setRemark(mTvDetail.getText().toString());

                // showDetail always rewrites mFee, so after initView it is never empty and a
                // missing fee is sent as -1.
                if (!TextUtils.isEmpty(mFee)) {
                    party.setEstimatedFeePerPerson(Integer.valueOf(mFee));
                }

                party.setActivityId(mActivityId);

                // The dialog is dismissed in both the success and error callbacks of
                // updateGroupInfo.
                showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
                updateGroupInfo(party);
                break;
        }
    }

    private void updateGroupInfo(Party updatePartyInfo) {
        // The Party is serialized by StringUtil.setObject and posted with the session token from
        // the config.
        String jsonString = StringUtil.setObject(updatePartyInfo);
        HttpManager.sendPost("https://service.example/v1_1_0/api/Activity/UpdateActivity", this.getConfig().getToken(),
                jsonString, new CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        dismissProgressDialog();
                        // 校验返回的Json数据
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        Type baseParty = new TypeToken<BaseResult<String>>() {
                        }.getType();
                        // A body that Gson cannot map to an object yields null and falls through
                        // to the unknown-error toast.
                        BaseResult<String> baseResult = gson.fromJson(result, baseParty);
                        if (baseResult != null) {
                            // The code string is parsed as an int: 1 finishes with RESULT_OK, 2
                            // shows the server message, and 3 clears stored data and opens login
                            // with the back stack cleared.
                            switch (Integer.valueOf(baseResult.getCode())) {
                                case 1:
                                    setResult(RESULT_OK);
                                    finish();
                                    break;
                                case 2:
                                    complain(baseResult.getMessage());
                                    break;
                                case 3:
                                    cleanData();
                                    toActivityClearAll(LoginActivity.class, null);
                                    break;
                                default:
                                    complain(getString(R.string.toast_unknown_error));
                            }
                        } else {
                            complain(getString(R.string.toast_unknown_error));
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Any transport failure is reported as no connection; the screen stays
                        // open with the user's edits.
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
     * desc:更新派对信息到服务器
     *
     * @param party
     */
    private void requestUpdateActivity(final Party party) {
        // Volley-based form of the same update: same URL and payload, with the response parsed
        // into BaseResult by ZAINARRequest.
        showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
        String url = "https://service.example/v1_1_0/api/Activity/UpdateActivity";
        Type type = new TypeToken<BaseResult<String>>() {
        }.getType();
        LogHelper.i(TAG, "<requestUpdateActivity>--json:" + StringUtil.setObject(party).toString());
        ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(this,
                Request.Method.POST, url, StringUtil.setObject(party), type, false,
                new Response.Listener<BaseResult<String>>() {
                    @Override
                    public void onResponse(BaseResult<String> response) {
                        String data = response.getData();
                        String message = response.getMessage();
                        String code = response.getCode();
                        LogHelper.i(TAG, "<getActivityDetail>--<onResponse>--服务器返回的JSon数据：  message = "
                                + message);
                        LogHelper.i(TAG, "<getActivityDetail>--<onResponse>--服务器返回的JSon数据：  code = " + code);
                        LogHelper.i(TAG, "<getActivityDetail>--<onResponse>--服务器返回的JSon数据：  data = " + data);

                        // Codes are compared as strings here, with the same meanings as in
                        // updateGroupInfo.
                        if ("1".equals(code)) {
                            setResult(RESULT_OK);
                            finish();
                        } else if ("2".equals(code)) {
                            complain(message);
                        } else if ("3".equals(code)) {
                            cleanData();
                            // jump to the login page
                            toActivityClearAll(LoginActivity.class, null);
                        } else {
                            complain(getString(R.string.toast_unknown_error));
                        }
                        // The dialog is dismissed after the outcome is handled, including when the
                        // activity has just been finished.
                        dismissProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors go to the shared volleyError handler instead of the fixed
                // no-connection toast.
                dismissProgressDialog();
                volleyError(error);
            }
        });
        VolleyUtil.addRequest(request, this);

    }

    /**
     * desc:获取照片
     */
    private View.OnClickListener PhotoOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup closes before the camera or gallery is launched, so it does not stay over
            // the returning screen.
            mPopWinSelectPhoto.dismiss();
            switch (v.getId()) {
                case R.id.tv_first_option:
                    // The returned file is kept as the capture target that the 4002 result sends
                    // to cropping.
                    mPhotoFile = CameraHelper.takePhoto(PartyEditActivity.this, 4002);
                    break;
                case R.id.tv_second_option:
                    // Picks from the shared external image store; the chosen Uri comes back as
                    // request 4003.
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, 4003);

                    break;
                default:
                    break;
            }

        }
    };

}
