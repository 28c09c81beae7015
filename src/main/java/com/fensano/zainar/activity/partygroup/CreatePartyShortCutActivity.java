/*
 * Collects the details of a new party (name, poster, time, place, remarks and fee, visibility and
 * members) and submits them in one request that creates a group together with its activity. Values
 * come from an optional PartyDetail extra and from child screens whose results return through
 * onActivityResult by request code, and they wait in fields until the confirm button builds
 * GroupInfo and Party from them. Members live in a shared local table reached through
 * mCreateGroupUserImpl and are marked with the member flag. The grid shows a trimmed copy of them
 * in mShowMembers. The poster has to go through camera or album, then crop, before confirm accepts
 * it.
 */
package com.fensano.zainar.activity.partygroup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.activity.callgroup.SelectMembersActivity;
import com.fensano.zainar.adapter.NoScrollGridForCreateAdapter;
import com.fensano.zainar.db.dao.CreateGroupUserDao;
import com.fensano.zainar.imagefetcher.CameraHelper;
import com.fensano.zainar.imagefetcher.ImageHelper;
import com.fensano.zainar.imagefetcher.ImageResizer;
import com.fensano.zainar.manager.ChineseOrEnglishTextWatcher;
import com.fensano.zainar.net.HttpManager;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.CreatePartyGroup;
import com.fensano.zainar.net.pojo.GroupInfo;
import com.fensano.zainar.net.pojo.IntId;
import com.fensano.zainar.net.pojo.Party;
import com.fensano.zainar.net.pojo.PartyDetail;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.ClearEditText;
import com.fensano.zainar.widget.NoScrollGridView;
import com.fensano.zainar.widget.SelectPopupWindow;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add Party Activity
 */
public class CreatePartyShortCutActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CreatePartyShortCutActivity";
    private ClearEditText mEtParty;
    private RelativeLayout mRlPartyPoster;
    private RelativeLayout mRlPartyTime;
    private RelativeLayout mRlPartyPlace;
    private RelativeLayout mRlGroupMembers;
    private RelativeLayout mRlPartyDetailInfo;
    private RelativeLayout mRlyVisibility;
    private TextView mTvGroupMembersNum;
    private Button mBtnConfirm;
    private NoScrollGridView mGvMembers;
    private SimpleDraweeView mIvPartyPoster;
    /**
     * Set to 1 when the poster row is tapped. The camera, album and crop results are only acted on
     * while it is nonzero, and it is kept across recreation through the saved state.
     */
    private int photoType;
    private ImageResizer mResizer;
    private SelectPopupWindow mPopWinSelectPhoto;
    /**
     * Holds the file the camera writes into, for cropping under 4002. Being static, it is shared
     * by every instance of this activity, so onCreate only restores it from the saved path when it
     * is still null.
     */
    private static File mPhotoFile;
    private static Uri mPhotoUri;
    private String mPhotoPath;
    /**
     * Output path returned by CameraHelper.startCrop. It becomes mPosterPathRet only when the crop
     * comes back with RESULT_OK.
     */
    private String mPosterPath;
    private static Uri mPosterUri;
    private TextView mTvPartyPlace;
    private TextView mTvPartyAddress;
    private TextView mTvPartyContact;
    private TextView mTvPartyDetailInfo;
    private TextView mTvPartyTime;
    private TextView mTvVisibility;
    private String mPartyName;
    private String mStartTime;
    private String mEndTime;
    private String mPartyPoster;
    /**
     * Sent as the group type inside GroupInfo on confirm; nothing in this class changes it.
     */
    private int mGroupType = 3;
    private String mGroupPhoto;
    private String mLocationDesc;
    private String mCityName;
    private String mLandmark;
    private String mRemark;
    private String mEstimatedFeePerPerson;
    /**
     * 0 by default; replaced by the time screen's is_all_day result and sent both to that screen
     * and in Party.
     */
    private int isAllDayEvent = 0;
    /**
     * The float literal widens to the double 0.0. It is overwritten by the PartyDetail extra or by
     * the map screen's result.
     */
    private double mLatitude = 0.00f;
    private double mLongitude = 0.00f;
    private double mAltitude = 0.00f;
    /**
     * Stays -1 when the fee string is blank at confirm; otherwise it is replaced by the parsed
     * integer.
     */
    private int estimatedFeePerPerson = -1;
    private int contactId;
    private String posterUrl;
    private String mPhotoPathRet = "";
    /**
     * Empty until a crop succeeds. Confirm refuses to submit while it is blank, and onResume
     * reloads the poster preview from it.
     */
    private String mPosterPathRet = "";
    /**
     * Every selected member. The current user is placed at index 0 at startup, and the list is
     * refilled from the member table after the member screen returns 4007.
     */
    private List<CreateGroupUserDao> mMembers;
    /**
     * What the grid adapter shows, rebuilt by editUserPhoto from mMembers.
     */
    private List<CreateGroupUserDao> mShowMembers;
    private NoScrollGridForCreateAdapter mMembersAdapter;
    /**
     * The visibility label maps 2 and 3. A result without the extra falls back to 2.
     */
    private int mVisibility = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_party);
        Bundle bundle = getBundle();
        if (bundle != null) {
            // getInt returns 0 when "id" is absent, and initCreateGroupMembersDB treats 0 as no
            // preselected contact.
            contactId = bundle.getInt("id");
            PartyDetail partyDetail = (PartyDetail) bundle.getSerializable("extra_party_detail");
            if (partyDetail != null) {
                mPartyName = partyDetail.getActivityName();
                posterUrl = partyDetail.getPoster();
                mLatitude = partyDetail.getLatitude();
                mLongitude = partyDetail.getLongitude();
                mCityName = partyDetail.getCityName();
                mLocationDesc = partyDetail.getLocationDesc();
                mLandmark = partyDetail.getLandmark();
                mRemark = partyDetail.getRemark();
                // If the fee prints with a decimal point, everything from the point is dropped.
                // For example "25.0" or "25.9" becomes "25", which Integer.valueOf on confirm can
                // parse.
                mEstimatedFeePerPerson = String.valueOf(partyDetail.getEstimatedFeePerPerson());
                if (!TextUtils.isEmpty(mEstimatedFeePerPerson) && mEstimatedFeePerPerson.contains(".")) {
                    mEstimatedFeePerPerson = mEstimatedFeePerPerson.substring(0, mEstimatedFeePerPerson.indexOf("."));
                }
            }
        }
        // initView has to come first because it creates mMembers, mShowMembers and the views that
        // initCreateGroupMembersDB fills.
        initView();
        initCreateGroupMembersDB();
        // Used on confirm to compress the cropped poster file.
        mResizer = new ImageResizer(this);
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("key_photo_path");
            // The static mPhotoFile may still hold the pending capture, so the saved path is only
            // used when it is null.
            if (!TextUtils.isEmpty(path) && mPhotoFile == null) {
                mPhotoFile = new File(path);
            }
            photoType = savedInstanceState.getInt("key_photo_type");
            mPhotoPath = savedInstanceState.getString("key_group_crop_path");
            mPosterPath = savedInstanceState.getString("key_party_crop_path");
            mPhotoPathRet = savedInstanceState.getString("key_group_crop_path_ret");
            mPosterPathRet = savedInstanceState.getString("key_party_crop_path_ret");
        }
        // Runs after any restore so the views show the values taken from the PartyDetail extra.
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera path is saved only while a capture is pending. The keys match the ones read
        // back in onCreate.
        if (mPhotoFile != null)
            outState.putString("key_photo_path", mPhotoFile.getAbsolutePath());
        outState.putInt("key_photo_type", photoType);
        outState.putString("key_group_crop_path", mPhotoPath);
        outState.putString("key_party_crop_path", mPosterPath);
        outState.putString("key_group_crop_path_ret", mPhotoPathRet);
        outState.putString("key_party_crop_path_ret", mPosterPathRet);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_confirm:
                // The trimmed name is checked for blankness; on failure the error is shown, the
                // field gets focus, and break stops the submission.
                mPartyName = mEtParty.getText().toString().trim();
                if (!StringUtil.isNotBlank(mPartyName)) {
                    complain(R.string.error_partyname_empty);
                    mEtParty.requestFocus();
                    break;
                }


                // A poster is mandatory, and mPosterPathRet is only filled after a successful
                // crop.
                if (!StringUtil.isNotBlank(mPosterPathRet)) {
                    complain(R.string.toast_poster_upload);
                    break;
                }

                // The cropped file is compressed at mPicQuality and turned into a string. Line
                // breaks are removed so the value goes into the JSON body as one line.
                mPartyPoster = StringUtil.bitmaptoString(mResizer.compress(new File(mPosterPathRet), mPicQuality), mPicQuality).replace("\n", "");

                IntId mine = new IntId();
                mine.setId(getConfig().getId());
                List<IntId> contacts = new ArrayList<>();
                contacts.add(mine);

                GroupInfo groupInfo = new GroupInfo();
                // Fills the new GroupInfo in place with mGroupName, the two 1 flags, mGroupPhoto
                // and mGroupType.
                groupInfo.cloneGroupInfo(groupInfo, mGroupName, 1, 1, mGroupPhoto, mGroupType
                );

                Party party = new Party();
                // Local times are converted to UTC strings before sending, the same conversion
                // used when the time screen is opened.
                String startTime = StringUtil.changeTimeZoneStrToUTC(mStartTime);
                String endTime = StringUtil.changeTimeZoneStrToUTC(mEndTime);
                // The fee is parsed only when present; otherwise estimatedFeePerPerson keeps its
                // current value, -1 until a fee has been parsed.
                if (!StringUtil.isBlank(mEstimatedFeePerPerson)) {
                    estimatedFeePerPerson = Integer.valueOf(mEstimatedFeePerPerson);
                }
                // cloneParty fills party in place; the arguments follow its parameter order,
                // including the fixed 200 and the visibility.
                party.cloneParty(party, mPartyPoster, mPartyName, isAllDayEvent, startTime, endTime,
                        mLatitude, mLongitude, mAltitude, mLocationDesc, 200, mCityName, mLandmark, mRemark, estimatedFeePerPerson, mVisibility);
                // The progress dialog shown here is dismissed in the request callbacks on success
                // and on error.
                showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
                createGroupActivity(groupInfo, party);
                break;
            case R.id.rl_party_poster:
                // Marks the pick as a poster so the photo results that follow are processed.
                photoType = 1;
                // PhotoOnClick handles the popup's camera, album and cancel choices, and the popup
                // sits at the bottom of the root layout.
                mPopWinSelectPhoto = new SelectPopupWindow(CreatePartyShortCutActivity.this, PhotoOnClick,
                        getString(R.string.text_camera),
                        getString(R.string.text_album),
                        getString(R.string.text_cancel));
                mPopWinSelectPhoto.showAtLocation((View) findViewById(R.id.llyt_create_group),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.rl_party_time:
                Intent intentTime = new Intent(this, PartyGroupTimeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("is_all_day", isAllDayEvent);
                bundle.putString("start_time", StringUtil.changeTimeZoneStrToUTC(mStartTime));
                bundle.putString("end_time", StringUtil.changeTimeZoneStrToUTC(mEndTime));
                intentTime.putExtras(bundle);
                // The current values are passed in, as the UTC the time screen reads, so it can
                // prefill them. The result comes back under the same request code 4018.
                startActivityForResult(intentTime, 4018);
                break;
            case R.id.rl_party_place:
                // The place screen is prefilled with the current coordinates, city and landmark,
                // and its result returns under 4022 with the address as well.
                Intent intentPlace = new Intent(this, PartyMapEditActivity.class);
                Bundle bundlePlace = new Bundle();
                bundlePlace.putDouble("map_latitude", mLatitude);
                bundlePlace.putDouble("map_longitude", mLongitude);
                bundlePlace.putDouble("map_altitude", mAltitude);
                bundlePlace.putString("map_city", mCityName);
                bundlePlace.putString("map_name", mLandmark);
                intentPlace.putExtras(bundlePlace);
                startActivityForResult(intentPlace, 4022);
                break;

            case R.id.rl_group_members:
                // The member screen gets hasRight 1 and the selectType set to 0 in initView. Its
                // result is read under request code 0.
                hasRight = 1;
                Intent intentMember = new Intent(this, PartyGroupMembersActivity.class);
                Bundle bundleMember = new Bundle();
                bundleMember.putInt("select_type", selectType);
                bundleMember.putInt("has_right", hasRight);
                intentMember.putExtras(bundleMember);
                startActivityForResult(intentMember, 0);
                break;
            case R.id.rl_party_detail_info:
                // The current remark and fee string are passed for editing, and both come back
                // under 4035.
                Intent intentPartyDetailInfo = new Intent(this, PartyDetailInfoActivity.class);
                Bundle bundlePartyDetailInfo = new Bundle();
                bundlePartyDetailInfo.putString("party_detail_info", mRemark);
                bundlePartyDetailInfo.putString("party_detail_money", mEstimatedFeePerPerson);
                intentPartyDetailInfo.putExtras(bundlePartyDetailInfo);
                startActivityForResult(intentPartyDetailInfo, 4035);
                break;
            case R.id.rl_party_visibility:
                // The current visibility preselects the choice, and the new one returns under
                // 4038.
                Intent intent = new Intent(this, PartyVisibilityActivity.class);
                intent.putExtra("party_visibility", mVisibility);
                startActivityForResult(intent, 4038);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Empties the shared member table before closing so the next create screen starts with no
        // members flagged. finish is called directly instead of the default back handling.
        mCreateGroupUserImpl.deleteAll();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the poster preview each time the screen comes back, for example after the
        // activity is recreated.
        if (!TextUtils.isEmpty(mPosterPathRet)) {
            ImageHelper.loadPhoto(this, new File(mPosterPathRet), mIvPartyPoster);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case 0:
                // The member screens report changes with result 4007. Members are then re-read
                // from the table by their flag, the display subset is rebuilt and the grid is
                // refreshed. Both the members row and the grid click use request code 0.
                if (4007 == resultCode) {
                    setMemberNum(mTvGroupMembersNum);
                    mMembers.clear();
                    mMembers.addAll(mCreateGroupUserImpl.getByIsMember(true));
                    //设置成员头像
                    editUserPhoto(mMembers);
                    mMembersAdapter.notifyDataSetChanged();
                }
                break;
            case 4002:
                if (Activity.RESULT_OK == resultCode) {
                    // A finished capture is cropped from the captured file with 2.0f as the last
                    // argument. The crop output path goes into mPosterPath, and the crop result
                    // returns under 4004.
                    if (mPhotoFile != null && photoType != 0) {
                        mPosterPath = CameraHelper.startCrop(this,
                                4004,
                                Uri.fromFile(mPhotoFile), 2.0f);
                    }
                }
                break;
            case 4003:
                if (RESULT_OK == resultCode) {
                    // The album result carries the picked image's URI as its data.
                    Uri selectUri = intent.getData();
                    if (selectUri != null && photoType != 0) {
                        mPosterPath = CameraHelper.startCrop(this,
                                4004, selectUri, 2.0f);
                    }
                }
                break;
            case 4004:
                // The captured temp file is deleted whatever the crop result, including a
                // cancelled crop.
                if (null != mPhotoFile && mPhotoFile.exists()) {
                    mPhotoFile.delete();
                }
                if (resultCode == Activity.RESULT_OK) {
                    if (photoType != 0) {
                        // Only a successful crop promotes mPosterPath to mPosterPathRet, which
                        // confirm requires.
                        mPosterPathRet = mPosterPath;
                        ImageHelper.loadPhoto(this, new File(mPosterPath), mIvPartyPoster);
                    }

                }

                break;

            case 4018:
                // The result code is not checked here; any returned intent overwrites the start,
                // end and all-day values. The label is then rebuilt from the two times.
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    mStartTime = bundle.getString("start_time");
                    mEndTime = bundle.getString("end_time");
                    isAllDayEvent = bundle.getInt("is_all_day");
                    mTvPartyTime.setText(StringUtil.getTimeFormatTextForPartyEdit(mStartTime, mEndTime));
                }
                break;
            case 4022:
                // Any returned intent replaces the coordinates, address, landmark and city, and
                // the two labels are updated.
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    mAltitude = bundle.getDouble("map_altitude");
                    mLatitude = bundle.getDouble("map_latitude");
                    mLongitude = bundle.getDouble("map_longitude");
                    mLocationDesc = bundle.getString("map_address");
                    mLandmark = bundle.getString("map_name");
                    mCityName = bundle.getString("map_city");
                    mTvPartyAddress.setText(mLocationDesc);
                    mTvPartyPlace.setText(mLandmark);
                }
                break;
            case 4035:
                // Any returned intent replaces the remark and the fee string; only the remark is
                // shown.
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    mRemark = bundle.getString("party_detail_info");
                    mEstimatedFeePerPerson = bundle.getString("party_detail_money");
                    mTvPartyDetailInfo.setText(mRemark);
                }
                break;
            case 4038:
                // Applied only on RESULT_OK. A value other than 2 or 3 is stored but leaves the
                // label unchanged.
                if (resultCode == RESULT_OK) {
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
        mGvMembers = (NoScrollGridView) findViewById(R.id.gv_create_party_group_members);
        mGvMembers.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mIvPartyPoster = (SimpleDraweeView) findViewById(R.id.iv_group_party_poster);
        mRlPartyPoster = (RelativeLayout) findViewById(R.id.rl_party_poster);
        mRlPartyPoster.setOnClickListener(this);
        mEtParty = (ClearEditText) findViewById(R.id.et_name_party);
        // Attaches ChineseOrEnglishTextWatcher to the name field with the argument 30.
        mEtParty.addTextChangedListener(new ChineseOrEnglishTextWatcher(mEtParty, 30));
        mRlPartyTime = (RelativeLayout) findViewById(R.id.rl_party_time);
        mRlPartyTime.setOnClickListener(this);
        mTvPartyTime = (TextView) findViewById(R.id.tv_party_time);
        mRlPartyPlace = (RelativeLayout) findViewById(R.id.rl_party_place);
        mRlPartyPlace.setOnClickListener(this);
        mRlPartyDetailInfo = (RelativeLayout) findViewById(R.id.rl_party_detail_info);
        mRlPartyDetailInfo.setOnClickListener(this);
        mTvPartyDetailInfo = (TextView) findViewById(R.id.tv_party_detail_info);
        mTvPartyPlace = (TextView) findViewById(R.id.tv_party_place);
        mTvPartyAddress = (TextView) findViewById(R.id.tv_party_address);
        mTvPartyContact = (TextView) findViewById(R.id.tv_party_contact);
        mTvPartyContact.setText(getString(R.string.text_me));
        mRlGroupMembers = (RelativeLayout) findViewById(R.id.rl_group_members);
        mRlGroupMembers.setOnClickListener(this);
        mTvGroupMembersNum = (TextView) findViewById(R.id.tv_group_member_num);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(this);
        // This selectType is what the members row later passes to its screen.
        selectType = 0;
        // Both lists must exist before initCreateGroupMembersDB adds to them.
        mMembers = new ArrayList<>();
        mShowMembers = new ArrayList<>();
        mRlyVisibility = (RelativeLayout) findViewById(R.id.rl_party_visibility);
        mTvVisibility = (TextView) findViewById(R.id.tv_party_visibility);
        mRlyVisibility.setOnClickListener(this);
    }

    private void initData() {
        // Only non-empty values are written, so an empty value leaves the layout's default text in
        // place.
        if (!TextUtils.isEmpty(mPartyName)) {
            mEtParty.setText(mPartyName);
        }

        if (!TextUtils.isEmpty(mLocationDesc)) {
            mTvPartyAddress.setText(mLocationDesc);
        }
        if (!TextUtils.isEmpty(mLandmark)) {
            mTvPartyPlace.setText(mLandmark);
        }

        if (!TextUtils.isEmpty(mRemark)) {
            mTvPartyDetailInfo.setText(mRemark);
        }
    }

    private void initCreateGroupMembersDB() {
        //初始化创建圈子成员列表
        initCreateGroupUserDB();

        //将传入的联系人添加到群成员列表
        if (contactId != 0) {
            // The preselected contact's row is flagged as a member and persisted. It is added to
            // mMembers only when the update does not throw SQLException.
            CreateGroupUserDao contact = mCreateGroupUserImpl.getCreateGroupUserByUserId(contactId);
            contact.setMember(true);
            try {
                mCreateGroupUserImpl.update(contact);
                mMembers.add(contact);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // The count label is set before the current user is inserted into mMembers below.
        setMemberNum(mTvGroupMembersNum);
        //初始化数据至成员列表
        initCreatePhotoList(mMembersAdapter, mGvMembers, mMembers);

    }

    private void initCreatePhotoList(NoScrollGridForCreateAdapter adapter, NoScrollGridView gv, List<CreateGroupUserDao> members) {

        // The current user is built from the config as the creating admin and put at index 0. The
        // row is only added to the list, not written to the member table.
        CreateGroupUserDao mine = new CreateGroupUserDao();
        mine.cloneMyselfeAsAdminCreate(mine, getConfig());

        members.add(0, mine);

        setUserPhotoForCreate(gv, members);
    }

    private void setUserPhotoForCreate(NoScrollGridView gv, List<CreateGroupUserDao> members) {

        // After initCreatePhotoList inserts the current user the list is never empty, so the
        // adapter is always created on that path.
        if (members != null && members.size() != 0) {

            editUserPhoto(members);

            //创建圈子需要用到的adapter
            mMembersAdapter = new NoScrollGridForCreateAdapter(this, mShowMembers, getConfig().getId());
            gv.setAdapter(mMembersAdapter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Tapping any grid cell opens member selection under request code 0, so the
                    // result goes through the same 4007 handling as the members row.
                    Intent intent = new Intent(CreatePartyShortCutActivity.this, SelectMembersActivity.class);
                    setGroupInfoBundle(intent, 0, null, null, 1);

                    startActivityForResult(intent, 0);


                }
            });

        }
    }

    //设置邀请图标与头像图标
    private void editUserPhoto(List<CreateGroupUserDao> members) {
        // Keeps at most four real members, followed by blank entries. With six members the list
        // becomes the first four plus the same blank object twice (six cells). With three members
        // it becomes the three plus one blank (four cells).
        mShowMembers.clear();
        CreateGroupUserDao userInfo = new CreateGroupUserDao();
        if (members.size() > 4) {
            for (int i = 0; i < 4; i++) {
                mShowMembers.add(members.get(i));
            }
            mShowMembers.add(userInfo);
        } else {
            mShowMembers.addAll(members);
        }
        mShowMembers.add(userInfo);
    }


    private void createGroupActivity(GroupInfo groupInfo, Party party){
        // Members are read fresh from the table by their flag, and only their user ids are sent.
        List<Integer> userInfos = new ArrayList<>();
        List<CreateGroupUserDao> members = new ArrayList<>();
        members = mCreateGroupUserImpl.getByIsMember(true);

        CreatePartyGroup createGroup = new CreatePartyGroup();
        createGroup.setGroup(groupInfo);
        // The activity is attached only when it has a name, which the confirm check already
        // ensures on that path.
        if (StringUtil.isNotBlank(party.getActivityName())) {
            createGroup.setActivity(party);
        }
        if (members != null) {
            for (CreateGroupUserDao member : members) {
                userInfos.add(member.getUserId());
            }
        }
        createGroup.setUsers(userInfos);

        // The payload is serialised with StringUtil.setObject and posted through HttpManager with
        // the session token; the xUtils callback handles the response.
        String createGroupJson = StringUtil.setObject(createGroup);
        HttpManager.sendPost("https://partyapp.example/v1_1_0/api/Group/CreateActivityGroup", getConfig().getToken(), createGroupJson, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissProgressDialog();

                try {
                    JSONObject json = new JSONObject(result);
                    // The numeric "code" field picks the branch, and "message" is used only for
                    // the error case.
                    String code = json.optString("code");
                    String message = json.optString("message");
                    switch (Integer.valueOf(code)) {
                        case 1://创建成功
                            // On code 1 the group name, id, role and activity state are read from
                            // data.Group and data.Activity. group_index is 1 when ActivityState is
                            // 0 and 0 otherwise. The detail screen is then opened and this one
                            // finishes. A missing key throws JSONException and falls to the
                            // unknown-error toast.
                            JSONObject data = json.getJSONObject("data");
                            JSONObject group = data.getJSONObject("Group");
                            String groupName = group.getString("GroupName");
                            String groupId = group.getString("Id");
                            int groupRole = group.getInt("Role");
                            JSONObject activity = data.getJSONObject("Activity");
                            int activityState = activity.getInt("ActivityState");
                            Bundle bundle = new Bundle();
                            bundle.putString("group_name", groupName);
                            bundle.putString("group_id", groupId);
                            bundle.putInt("group_role", groupRole);
                            if (activityState == 0) {
                                bundle.putInt("group_index", 1);
                            } else {
                                bundle.putInt("group_index", 0);
                            }
                            Intent intent = new Intent(CreatePartyShortCutActivity.this, PartyGroupDetailActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                            break;
                        case 2://发生错误
                            // Code 2 shows the server's own message.
                            complain(message);
                            break;
                        case 3://Token失效重新登陆
                            // Code 3 clears the session data and opens the login screen with the
                            // back stack cleared.
                            cleanData();
                            toActivityClearAll(LoginActivity.class, null);
                            break;
                        default:
                            complain(getString(R.string.toast_unknown_error));
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    complain(getString(R.string.toast_unknown_error));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport failure closes the dialog and shows the no-connection toast.
                dismissProgressDialog();
                complain(R.string.toast_no_connect);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * 创建活动圈
     */
    private void createPartyGroupRequest(GroupInfo groupInfo, Party party) {

        // Builds the same payload as createGroupActivity but sends it through Volley, with the
        // response parsed into BaseResult<String>.
        String url = "https://partyapp.example/v1_1_0/api/Group/CreateActivityGroup";

        List<Integer> userInfos = new ArrayList<>();
        List<CreateGroupUserDao> members = new ArrayList<>();
        members = mCreateGroupUserImpl.getByIsMember(true);

        CreatePartyGroup createGroup = new CreatePartyGroup();
        createGroup.setGroup(groupInfo);
        if (StringUtil.isNotBlank(party.getActivityName())) {
            createGroup.setActivity(party);
        }
        if (members != null) {
            for (CreateGroupUserDao member : members) {
                userInfos.add(member.getUserId());
            }
        }
        createGroup.setUsers(userInfos);

        // The anonymous TypeToken keeps the generic type so ZAINARRequest can parse the body as
        // BaseResult<String>.
        Type type = new TypeToken<BaseResult<String>>() {
        }.getType();

        ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<>(this,
                Request.Method.POST,
                url,
                StringUtil.setObject(createGroup),
                type,
                false,
                new Response.Listener<BaseResult<String>>() {
                    @Override
                    public void onResponse(BaseResult<String> response) {
                        String message = response.getMessage();
                        String code = response.getCode();
                        String data = response.getData();

                        // Code 1 empties the shared member table and closes the screen. Code 3
                        // sends the user back to login, and codes other than 1, 2 and 3 show the
                        // unknown-error toast.
                        if ("1".equals(code)) {//创建成功
                            dismissProgressDialog();
                            mCreateGroupUserImpl.deleteAll();
                            finish();
                        } else if ("2".equals(code)) {//发生错误
                        } else if ("3".equals(code)) {
                            cleanData();
                            toActivityClearAll(LoginActivity.class, null);
                        } else {
                            complain(getString(R.string.toast_unknown_error));
                        }
                        // Reached for every code, so the dialog is closed whichever branch ran.
                        dismissProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The VolleyError is passed to volleyError after the dialog is closed.
                        dismissProgressDialog();
                        volleyError(error);
                    }
                });

        VolleyUtil.addRequest(request, this);

    }

    private View.OnClickListener PhotoOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup is dismissed before either choice starts its screen, and for cancel as
            // well.
            mPopWinSelectPhoto.dismiss();
            switch (v.getId()) {
                case R.id.tv_first_option:
                    // takePhoto returns the file the camera writes into; it is kept so the 4002
                    // result can crop it.
                    mPhotoFile = CameraHelper.takePhoto(CreatePartyShortCutActivity.this,
                            4002);
                    break;
                case R.id.tv_second_option:
                    // Picks an image from external storage, and the result returns under 4003 with
                    // the chosen URI.
                    Intent selectPic = new Intent("android.intent.action.PICK",
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(selectPic, 4003);
                    break;
                default:
                    break;
            }
        }
    };
}
