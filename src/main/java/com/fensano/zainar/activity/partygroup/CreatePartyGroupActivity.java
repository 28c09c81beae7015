/*
 * Lets the user create a party group by picking a cropped group photo, typing a name and choosing
 * members, then posting them to a server. onCreate builds the views and a member grid seeded with
 * the current user, then restores photo state saved by onSaveInstanceState. Taps go through
 * onClick and a popup listener to camera, gallery and crop screens, whose results come back
 * through onActivityResult under request codes 4002, 4003 and 4004. Members are kept in a local
 * table (mCreateGroupUserImpl) that is read both for the grid and for the request body. On a
 * success code the group detail screen opens and this screen finishes.
 */
package com.fensano.zainar.activity.partygroup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.ClearEditText;
import com.fensano.zainar.widget.NoScrollGridView;
import com.fensano.zainar.widget.SelectPopupWindow;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 创建派对群组
 */
public class CreatePartyGroupActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CreatePartyGroupActivity";

    private Button mBtnConfirm;
    private NoScrollGridView mGvMembers;
    private ClearEditText mEtGroupName;
    private RelativeLayout mRlGroupPhoto;
    private SimpleDraweeView mIvGroupPhoto;
    private RelativeLayout mRlGroupMembers;
    private TextView mTvGroupMembersNum;

    /**
     * Encoded group photo text passed into GroupInfo; it stays null unless a crop path exists when
     * confirm is pressed.
     */
    private String mGroupPhoto;

    /**
     * Members for the grid; starts with the current user from initCreatePhotoList and is later
     * replaced by the table's rows that have isMember true.
     */
    private List<CreateGroupUserDao> mMembers;
    /**
     * What the grid actually shows, rebuilt by editUserPhoto from mMembers: at most four members
     * plus blank placeholder entries.
     */
    private List<CreateGroupUserDao> mShowMembers;
    /**
     * Built over mShowMembers, so calling notifyDataSetChanged after editUserPhoto refreshes the
     * grid.
     */
    private NoScrollGridForCreateAdapter mMembersAdapter;

    private static Uri mPhotoUri;
    /**
     * Static, so the camera output file outlives recreation of the activity in the same process;
     * onCreate rebuilds it from the saved path only when it is null.
     */
    private static File mPhotoFile;
    /**
     * Crop output path returned by CameraHelper.startCrop, held until the crop result arrives
     * under request code 4004.
     */
    private String mPhotoPath;
    /**
     * Path of the last accepted group photo crop; while empty, confirm skips encoding and onResume
     * skips reloading the preview.
     */
    private String mPhotoPathRet = "";
    /**
     * 0 when the popup was opened for the group photo, 1 for the party poster; only 0 copies the
     * crop into mPhotoPathRet.
     */
    private int photoType;

    private SelectPopupWindow mPopWinSelectPhoto;
    private static Uri mPosterUri;
    /**
     * Read from the "create_group_type" extra and passed into GroupInfo; it is 0 when the extra or
     * the bundle is absent.
     */
    private int mGroupType;

    /**
     * Compresses the cropped file at the inherited quality before it is encoded on confirm.
     */
    private ImageResizer mResizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_party_group);

        Bundle bundle = getBundle();
        if (bundle != null) {
            mGroupType = bundle.getInt("create_group_type");
        }
        // initView must run first because it creates mMembers, mShowMembers and the count view
        // that initCreateGroupMembersDB uses.
        initView();
        initCreateGroupMembersDB();

        mResizer = new ImageResizer(this);

        // Restores the camera file path, the photo type and both crop paths, so a crop that
        // finishes after the activity was recreated still lands in the right fields.
        if (savedInstanceState != null) {
            String photoPath = savedInstanceState
                    .getString("key_photo_path");
            if (!TextUtils.isEmpty(photoPath)) {
                // Keeps the static file if it already survived in memory.
                if(mPhotoFile == null){
                    mPhotoFile = new File(photoPath);
                }
            }
            photoType = savedInstanceState.getInt("key_photo_type");
            mPhotoPath = savedInstanceState
                    .getString("key_group_crop_path");
            mPhotoPathRet = savedInstanceState
                    .getString("key_group_crop_path_ret");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys must match the reads in onCreate; the camera file path is saved only while
        // mPhotoFile is set.
        super.onSaveInstanceState(outState);
        if (mPhotoFile != null) {
            outState.putString("key_photo_path", mPhotoFile.getAbsolutePath());
        }
        outState.putInt("key_photo_type", photoType);
        outState.putString("key_group_crop_path", mPhotoPath);
        outState.putString("key_group_crop_path_ret", mPhotoPathRet);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_group_members: {
                // hasRight and selectType are inherited fields sent to the members screen, whose
                // result arrives under request code 0.
                hasRight = 1;
                Intent intentMember = new Intent(this, PartyGroupMembersActivity.class);
                Bundle bundleMember = new Bundle();
                bundleMember.putInt("select_type", selectType);
                bundleMember.putInt("has_right", hasRight);
                intentMember.putExtras(bundleMember);
                // A result code of 4007 on request 0 makes onActivityResult reload the member list
                // from the table.
                startActivityForResult(intentMember, 0);
                break;
            }
            case R.id.rl_group_photo:
                // Type 0 marks this pick as the group photo, so its crop result is kept.
                photoType = 0;
                mPopWinSelectPhoto = new SelectPopupWindow(this, PhotoOnClick,
                        getString(R.string.text_camera), getString(R.string.text_album), getString(R.string.text_cancel));
                // 底部居中显示
                mPopWinSelectPhoto.showAtLocation((View) findViewById(R.id.llyt_create_group),
                        81, 0, 0);
                break;
            case R.id.btn_confirm: {
                // Encoding happens only when a crop was accepted; otherwise mGroupPhoto keeps
                // whatever value it already had, null at first.
                if (StringUtil.isNotBlank(mPhotoPathRet)) {
                    Bitmap bitmap = mResizer.compress(new File(mPhotoPathRet), mPicQuality);
                    // Line breaks are stripped from the encoded text before it goes into
                    // GroupInfo.
                    mGroupPhoto = StringUtil.bitmaptoString(bitmap, mPicQuality).replace("\n", "");
                }
                mGroupName = mEtGroupName.getText().toString().trim();
                // A blank name stops here with an error and focuses the field, and break leaves
                // the progress dialog unopened.
                if (!StringUtil.isNotBlank(mGroupName)) {
                    mEtGroupName.requestFocus();
                    complain(R.string.error_groupname_empty);
                    break;
                }
                IntId intId = new IntId();
                intId.setId(getConfig().getId());
                List<IntId> contacts = new ArrayList<IntId>();
                contacts.add(intId);

                GroupInfo groupInfo = new GroupInfo();
                groupInfo.cloneGroupInfo(groupInfo, mGroupName, 1, 1, mGroupPhoto, mGroupType);

                // The Party stays empty, so createGroupActivity leaves the activity part out of
                // the request when its name is blank.
                Party party = new Party();
                // Each callback path in createGroupActivity dismisses this dialog except
                // onCancelled.
                showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
                createGroupActivity(groupInfo, party);
                return;
            }
            case R.id.rl_party_poster:
                // Type 1 marks a poster pick; onActivityResult still deletes the camera file but
                // does not store the crop.
                photoType = 1;
                mPopWinSelectPhoto = new SelectPopupWindow(this, PhotoOnClick,
                        getString(R.string.text_camera), getString(R.string.text_album), getString(R.string.text_cancel));
                // 81 is Android's Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, the same
                // bottom-centre placement as the group photo popup.
                mPopWinSelectPhoto.showAtLocation((View) findViewById(R.id.llyt_create_group),
                        81, 0, 0);
                break;
            default:
                break;
        }
    }

    private View.OnClickListener PhotoOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every option closes the popup; the cancel option has no case below and does nothing
            // else.
            mPopWinSelectPhoto.dismiss();

            switch (v.getId()) {
                case R.id.tv_first_option: { // 拍照
                    // takePhoto returns the file the camera writes into; onActivityResult under
                    // code 4002 then sends it to the crop step.
                    mPhotoFile = CameraHelper.takePhoto(CreatePartyGroupActivity.this,
                            4002);
                    break;
                }
                case R.id.tv_second_option: { // 从相册中选择
                    // The gallery result comes back as a content Uri under code 4003.
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent,
                            4003);
                    break;
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Clears every staged member row from the local table before leaving; super.onBackPressed
        // is not called, so finish alone closes the screen.
        mCreateGroupUserImpl.deleteAll();
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the preview from the accepted crop path whenever the screen comes back to the
        // front.
        if (!TextUtils.isEmpty(mPhotoPathRet)) {
            ImageHelper.loadPhoto(this, new File(mPhotoPathRet), mIvGroupPhoto);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 0: {
                // Refresh order: count first, then mMembers from the table, then mShowMembers
                // through editUserPhoto, then the adapter; the in-memory self entry survives only
                // if the table holds it.
                if (4007 == resultCode) {
                    setMemberNum(mTvGroupMembersNum);
                    mMembers.clear();
                    mMembers.addAll(mCreateGroupUserImpl.getByIsMember(true));
                    editUserPhoto(mMembers);
                    mMembersAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 4002: // 拍照图片
                if (Activity.RESULT_OK == resultCode && mPhotoFile != null) {
                    // Camera and gallery both feed the same crop request 4004 with aspect ratio
                    // 1.0, and the returned output path waits in mPhotoPath.
                    mPhotoPath = CameraHelper.startCrop(this,
                            4004, Uri.fromFile(mPhotoFile),
                            1.0F);
                }
                break;
            case 4003: // 从相册中选择图片
                if (Activity.RESULT_OK == resultCode) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        mPhotoPath = CameraHelper.startCrop(this,
                                4004, uri,
                                1.0F);
                    }
                }
                break;
            case 4004: { // 裁剪图片
                // The camera capture is deleted whatever the crop result, but mPhotoFile still
                // refers to the deleted path afterwards.
                if (mPhotoFile != null && mPhotoFile.exists()) {
                    mPhotoFile.delete();
                }
                if (resultCode == Activity.RESULT_OK) {
                    // Only group photo crops are accepted here; poster crops end with no stored
                    // path.
                    if (photoType == 0) {
                        mPhotoPathRet = mPhotoPath;
                        ImageHelper.loadPhoto(this, new File(mPhotoPath), mIvGroupPhoto);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 初始化Views
     */
    private void initView() {
        setTitle(getString(R.string.title_create_group));

        mGvMembers = (NoScrollGridView) findViewById(R.id.gv_create_party_group_members);

        /* 设置透明选择器，去掉GridView默认的点击背景 */
        mGvMembers.setSelector(new ColorDrawable(0));

        mRlGroupPhoto = (RelativeLayout) findViewById(R.id.rl_group_photo);
        mRlGroupPhoto.setOnClickListener(this);
        mIvGroupPhoto = (SimpleDraweeView) findViewById(R.id.iv_create_group_groupphoto);
        mEtGroupName = (ClearEditText) findViewById(R.id.et_name_group);
        mEtGroupName.addTextChangedListener(new ChineseOrEnglishTextWatcher(mEtGroupName, 30));
        mRlGroupMembers = (RelativeLayout) findViewById(R.id.rl_group_members);
        mRlGroupMembers.setOnClickListener(this);
        mTvGroupMembersNum = (TextView) findViewById(R.id.tv_group_member_num);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(this);
        // selectType is an inherited field, set to 0 here and sent to the members screen on tap.
        selectType = 0;

        // Created here, before initCreateGroupMembersDB fills them.
        mMembers = new ArrayList<CreateGroupUserDao>();
        mShowMembers = new ArrayList<CreateGroupUserDao>();
    }

    private void initCreateGroupMembersDB() {
        // The table is set up before the count is shown and the grid is built.
        initCreateGroupUserDB();
        setMemberNum(mTvGroupMembersNum);
        initCreatePhotoList(mMembersAdapter, mGvMembers, mMembers);
    }

    /**
     * 将自己作为管理员加入成员列表，并显示成员头像
     *
     * @param adapter
     * @param gv
     * @param members
     */
    private void initCreatePhotoList(NoScrollGridForCreateAdapter adapter, NoScrollGridView gv,
                                     List<CreateGroupUserDao> members) {

        // The self entry is added only to the in-memory list, not written to the table here.
        CreateGroupUserDao createGroupUserDao = new CreateGroupUserDao();
        createGroupUserDao.cloneMyselfeAsAdminCreate(createGroupUserDao, getConfig());
        members.add(createGroupUserDao);

        setUserPhotoForCreate(gv, members);
    }

    /**
     * 设置成员头像
     *
     * @param gv
     * @param members
     */
    private void setUserPhotoForCreate(NoScrollGridView gv, List<CreateGroupUserDao> members) {
        if (members == null || members.size() == 0) {
            return;
        }
        editUserPhoto(members);
        // The adapter receives the current user's id along with the shown list.
        mMembersAdapter = new NoScrollGridForCreateAdapter(this, mShowMembers, getConfig().getId());
        gv.setAdapter(mMembersAdapter);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on any cell, placeholders included, opens SelectMembersActivity under
                // request code 0, whose result goes through the same branch as the members row.
                Intent intentMember = new Intent(CreatePartyGroupActivity.this, SelectMembersActivity.class);
                setGroupInfoBundle(intentMember, 0, null, null, 1);
                startActivityForResult(intentMember, 0);
            }
        });
    }

    /**
     * 对头像数据进行编辑
     *
     * @param members
     */
    private void editUserPhoto(List<CreateGroupUserDao> members) {
        // Trace: six members give the first four, a placeholder, then another placeholder, six
        // entries in all; three members give three plus one placeholder, four entries. Both
        // placeholders are the same object.
        mShowMembers.clear();
        int size = 4;
        CreateGroupUserDao createGroupUserDao = new CreateGroupUserDao();
        if (members.size() > size) {
            for (int i = 0; i < size; i++) {
                mShowMembers.add(members.get(i));
            }
            mShowMembers.add(createGroupUserDao);
        } else {
            mShowMembers.addAll(members);
        }
        mShowMembers.add(createGroupUserDao);
    }

    /**
     * 创建新群
     *
     * @param groupInfo
     * @param party
     */
    private void createGroupActivity(GroupInfo groupInfo, Party party) {
        String url = "https://groups.example/v1_1_0/api/Group/CreateActivityGroup";
        List<CreateGroupUserDao> members = new ArrayList<>();
        // Member ids come from the table, so the in-memory self entry of mMembers plays no part
        // here; the new list above is replaced at once.
        members = mCreateGroupUserImpl.getByIsMember(true);

        CreatePartyGroup createGroup = new CreatePartyGroup();
        createGroup.setGroup(groupInfo);

        if (StringUtil.isNotBlank(party.getActivityName())) {
            createGroup.setActivity(party);
        }

        List<Integer> userInfos = new ArrayList<>();
        if (members != null) {
            for (CreateGroupUserDao member : members) {
                // Each user id is converted with Integer.valueOf; a null result from the table
                // leaves the users list empty.
                userInfos.add(Integer.valueOf(member.getUserId()));
            }
        }

        createGroup.setUsers(userInfos);

        // StringUtil.setObject turns the request into the body text, which is sent with the user's
        // token.
        String data = StringUtil.setObject(createGroup);
        HttpManager.sendPost(url, getConfig().getToken(), data,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onCancelled(Callback.CancelledException arg0) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        dismissProgressDialog();
                        complain(R.string.toast_no_connect);
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissProgressDialog();
                        try {
                            JSONObject json = new JSONObject(result);
                            String code = json.getString("code");
                            JSONObject jb = null;
                            String groupName = null;String groupId = null;int groupRole = 0;
                            switch (Integer.valueOf(code)) {
                                case 1:
                                    jb = json.getJSONObject("data").getJSONObject("Group");
                                    groupName = jb.getString("GroupName");
                                    groupId = jb.getString("Id");
                                    groupRole = jb.getInt("Role");

                                    Bundle bundle = new Bundle();
                                    bundle.putString("group_name", groupName);
                                    bundle.putString("group_id", groupId);
                                    bundle.putInt("group_role", groupRole);
                                    Intent intent = new Intent(CreatePartyGroupActivity.this, PartyGroupDetailActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);

                                    CreatePartyGroupActivity.this.finish();
                                    break;
                                case 2:
                                    break;
                                case 3: // 重新登录
                                    // cleanData is inherited, and login then opens with the back
                                    // stack cleared.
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
                });
    }

    /**
     * Builds the same request body as createGroupActivity but sends it through Volley and parses a
     * BaseResult<String>; on code 1 it clears the staged table and finishes without opening the
     * detail screen.
     */
    private void createPartyGroupRequest(GroupInfo groupInfo, Party party) {
        String url = "https://groups.example/v1_1_0/api/Group/CreateActivityGroup";

        CreatePartyGroup createGroup = new CreatePartyGroup();
        createGroup.setGroup(groupInfo);
        if (StringUtil.isNotBlank(party.getActivityName())) {
            createGroup.setActivity(party);
        }

        List<Integer> userInfos = new ArrayList<>();
        List<CreateGroupUserDao> members = new ArrayList<>();
        members = mCreateGroupUserImpl.getByIsMember(true);
        if (members != null) {
            for (CreateGroupUserDao member : members) {
                userInfos.add(Integer.valueOf(member.getUserId()));
            }
        }
        createGroup.setUsers(userInfos);

        // The anonymous TypeToken subclass keeps the generic BaseResult<String> type for parsing.
        Type type = new TypeToken<BaseResult<String>>() {
        }.getType();

        ZAINARRequest<BaseResult<String>> baseRequest = new ZAINARRequest<>(
                this, com.android.volley.Request.Method.POST, url, StringUtil.setObject(createGroup), type,
                false, new Response.Listener<BaseResult<String>>() {
            @Override
            public void onResponse(BaseResult<String> result) {
                String message = result.getMessage();
                String code = result.getCode();
                String data = result.getData();

                if ("1".equals(code)) {
                    dismissProgressDialog();
                    mCreateGroupUserImpl.deleteAll();
                    CreatePartyGroupActivity.this.finish();
                } else if ("2".equals(code)) {
                } else if ("3".equals(code)) {
                    cleanData();
                    toActivityClearAll(LoginActivity.class, null);
                } else {
                    complain(getString(R.string.toast_unknown_error));
                }
                // The dialog is dismissed after every code, so code 1 dismisses it twice.
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                // volleyError is inherited and handles reporting of the failure.
                volleyError(error);
            }
        });

        // The request is queued with this activity passed along with it.
        VolleyUtil.addRequest(baseRequest, this);
    }

}
