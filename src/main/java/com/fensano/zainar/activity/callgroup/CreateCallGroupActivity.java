/*
 * Builds a new call group: the user picks a photo, a name, members and admins, then the group is
 * posted to the server. Staged users live in a local store reached through mCreateGroupUserImpl.
 * When a selection screen returns result 4007, this activity re-reads that store into mMembers and
 * mAdmins and trims them into mShowMembers and mShowAdmins for the two grids. The photo steps
 * chain camera or gallery into a crop screen, passing file locations between calls through the
 * static Constant.photoUri and Constant.photoPath. On confirm, the store is split into three role
 * groups and sent as JSON, and both success and back navigation clear the store.
 */
package com.fensano.zainar.activity.callgroup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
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
import com.fensano.zainar.activity.ChangeNameActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.adapter.NoScrollGridForCreateAdapter;
import com.fensano.zainar.constant.Constant;
import com.fensano.zainar.db.dao.CreateGroupUserDao;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.CreateCallGroup;
import com.fensano.zainar.net.pojo.CreateGroupUserInfo;
import com.fensano.zainar.net.pojo.GroupInfo;
import com.fensano.zainar.util.FileUtil;
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.NoScrollGridView;
import com.fensano.zainar.widget.SelectPopupWindow;
import com.fensano.zainar.widget.SwitchView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 创建群组
 *
 */
public class CreateCallGroupActivity extends BaseActivity implements View.OnClickListener, SwitchView.OnStateChangedListener {

    private NoScrollGridView mGvMembers;
    private NoScrollGridView mGvAdmins;
    private NoScrollGridForCreateAdapter mMembersAdapter;
    private NoScrollGridForCreateAdapter mAdminAdapter;
    private RelativeLayout mRlGroupPhoto;
    private ImageView mIvGroupPhoto;
    private RelativeLayout mRlAdmins;
    private RelativeLayout mRlMembers;
    private RelativeLayout mRlGroupName;
    private Button mBtnConfirm;
    private TextView mTvGroupMembersNum;
    private TextView mTvGroupAdminsNum;
    private TextView mTvGroupName;
    /**
     * Group type read from the launching bundle; stays 0 when no bundle is given, and is sent
     * unchanged in the create request.
     */
    private int mGroupType;

    private SwitchView mSvAllowGetStates;
    private SelectPopupWindow mPopWinSelectPhoto;
    private static String TAG = "CreateCallGroupActivity";
    /**
     * Full member and admin lists as read from the store; on first load each holds only the
     * current user.
     */
    private List<CreateGroupUserDao> mMembers;
    private List<CreateGroupUserDao> mAdmins;
    /**
     * Trimmed copies that the grid adapters hold by reference; they are cleared and refilled in
     * place so that notifyDataSetChanged shows the new contents.
     */
    private List<CreateGroupUserDao> mShowMembers;
    private List<CreateGroupUserDao> mShowAdmins;
    /**
     * Encoded cropped image for the group; null until a crop finishes, and passed as-is to the
     * create request.
     */
    private String photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_call_group);
        Bundle bundle = getBundle();
        // Without a bundle the group type keeps its default of 0.
        if (bundle != null) {
            mGroupType = bundle.getInt("create_group_type");
        }
        // initView must run first, because it creates the lists and grids that the store step
        // fills.
        initView();
        initCreateGroupMembersDB();
    }

    @Override
    public void onClick(View arg0) {
        super.onClick(arg0);
        switch (arg0.getId()) {
            // The photo row opens a three-option popup anchored at the bottom of the root layout;
            // its clicks go to PhotoOnClick.
            case R.id.rlyt_group_photo:
                mPopWinSelectPhoto = new SelectPopupWindow(this, PhotoOnClick,
                        getString(R.string.text_camera), getString(R.string.text_album), getString(R.string.text_cancel));
                mPopWinSelectPhoto.showAtLocation((View) findViewById(R.id.llyt_create_group), Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0);

                break;
            case R.id.rlyt_group_name:
                Intent intentChangeGroupName = new Intent(this, ChangeNameActivity.class);
                Bundle b = new Bundle();
                b.putInt("change_name_type", 2);
                b.putString("old_name", mTvGroupName.getText().toString());
                intentChangeGroupName.putExtras(b);
                // Request code 4010 routes the result to the 4010 case in onActivityResult, which
                // copies new_name into the name label.
                startActivityForResult(intentChangeGroupName, 4010);
                break;
            case R.id.rlyt_group_member_all_admins:
                // The admin and member rows both set hasRight to 1 and use request code 0, so any
                // return lands in the case 0 refresh.
                hasRight = 1;
                Intent intentAdmin = new Intent(this, CallGroupAdminsActivity.class);
                Bundle bundleAdmin = new Bundle();
                bundleAdmin.putInt("select_type", selectType);
                bundleAdmin.putInt("has_right", hasRight);
                intentAdmin.putExtras(bundleAdmin);
                startActivityForResult(intentAdmin, 0);
                break;
            case R.id.rlyt_group_member_all_member:
                hasRight = 1;
                Intent intentMember = new Intent(this, CallGroupMembersActivity.class);
                Bundle bundleMember = new Bundle();
                bundleMember.putInt("select_type", selectType);
                bundleMember.putInt("has_right", hasRight);
                intentMember.putExtras(bundleMember);
                startActivityForResult(intentMember, 0);
                break;
            case R.id.btn_confirm:
                String groupName = mTvGroupName.getText().toString().trim();
                // A blank or whitespace-only name stops here with an error, and no request is
                // sent.
                if (!StringUtil.isNotBlank(groupName)) {
                    complain(R.string.error_groupname_empty);
                    return;
                }
                showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
                // The status flag is 1 only when the switch is on; the location flag is always 1.
                createCallGroupRequest(groupName, mSvAllowGetStates.getState() == SwitchView.STATE_SWITCH_ON ? 1 : 0, 1, photo, mGroupType);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 0:
                // Only result code 4007 refreshes; other results leave the lists unchanged. Counts
                // are updated first, then each full list is reloaded from the store, with a null
                // query result leaving it empty, and re-trimmed into its display list.
                if (4007 == resultCode) {
                    setAdminNum(mTvGroupAdminsNum);
                    setMemberNum(mTvGroupMembersNum);
                    mMembers.clear();
                    if (mCreateGroupUserImpl.getByIsMember(true) != null) {
                        mMembers.addAll(mCreateGroupUserImpl.getByIsMember(true));
                    }
                    editUserPhotoForMember(mMembers);
                    mMembersAdapter.notifyDataSetChanged();
                    mAdmins.clear();
                    if (mCreateGroupUserImpl.getByIsAdmin(true) != null) {
                        mAdmins.addAll(mCreateGroupUserImpl.getByIsAdmin(true));
                    }
                    editUserPhotoForAdmin(mAdmins);
                    mAdminAdapter.notifyDataSetChanged();
                }
                break;
            case 4002:
                if (RESULT_OK == resultCode) {
                    // Camera returned: crop the file whose Uri photo() saved in Constant.photoUri,
                    // because the camera result does not carry it.
                    startPhotoZoom(Constant.photoUri);
                }
                break;
            case 4003:
                if (RESULT_OK == resultCode) {
                    // Gallery result data carries the picked image's Uri; a null Uri skips the
                    // crop.
                    Uri uri = intent.getData();
                    if (uri != null) {
                        startPhotoZoom(uri);
                    }
                }
                break;
            case 4004:
                if (resultCode == RESULT_OK) {
                    if (intent != null) {
                        // Crop finished: the file at Constant.photoPath, set in startPhotoZoom, is
                        // shown, then compressed and encoded into photo, with newline characters
                        // removed from the encoded text.
                        showGroupPhoto(Constant.photoPath, mIvGroupPhoto);
                        Bitmap mBitmap = copressImage(Constant.photoPath);
                        photo = StringUtil.bitmaptoString(mBitmap, mPicQuality).replace("\n", "");
                    }
                }
                break;
            case 4010:
                // Any non-null result data updates the name label, whatever the result code.
                if (intent != null) {
                    String groupName = intent.getExtras().getString("new_name");
                    mTvGroupName.setText(groupName);
                }
                break;
        }

    }

    /**
     * Handles the popup choices: the first option starts the camera, the second opens the gallery
     * picker with request code 4003, and any other view, such as cancel, only closes the popup.
     */
    private View.OnClickListener PhotoOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 隐藏弹出窗口
            mPopWinSelectPhoto.dismiss();
            switch (v.getId()) {
                case R.id.tv_first_option:
                    photo();
                    break;
                case R.id.tv_second_option:
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 4003);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Opens the system crop screen for the given image, asking for a square 120 by 120 JPEG
     * written to a new timestamped file under FileUtil.SDPATH. With return-data false, the result
     * is read from that file and not from the intent. The path is stored in Constant.photoPath
     * before launch so that the 4004 case can find it. If the directory step throws IOException,
     * no crop starts and the current photo is kept.
     */
    @SuppressLint("SimpleDateFormat")
    private void startPhotoZoom(Uri uri) {
        try {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
            String address = sDateFormat.format(new Date());
            if (!FileUtil.isFileExist("")) {
                FileUtil.createSDDir("");
            }
            // The file name is the current time formatted with the pattern above, so each crop
            // writes a new file.
            Constant.photoPath = FileUtil.SDPATH + address + ".JPEG";
            new File(FileUtil.SDPATH).mkdirs();
            Uri imageUri = Uri.fromFile(new File(Constant.photoPath));
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 120);
            intent.putExtra("outputY", 120);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", false);
            intent.putExtra("return-data", false);
            startActivityForResult(intent, 4004);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /******************************************* onBackPressed ********************************************/
    @Override
    public void onBackPressed() {
        // Clears every staged user from the store so a later create screen starts empty, then
        // closes with finish() directly.
        this.mCreateGroupUserImpl.deleteAll();
        finish();
    }

    /***********************************************
     * 初始化界面
     ***********************************************/
    private void initView() {
        // Looks up the views and wires the clicks. The switch starts on, so the status flag
        // defaults to 1 if it is never touched.
        setTitle(getString(R.string.title_create_group));
        mGvMembers = (NoScrollGridView) findViewById(R.id.gv_create_call_group_members);
        mGvMembers.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGvAdmins = (NoScrollGridView) findViewById(R.id.gv_create_call_group_admin);
        mGvAdmins.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mTvGroupMembersNum = (TextView) findViewById(R.id.tv_group_member_num);
        mTvGroupAdminsNum = (TextView) findViewById(R.id.tv_group_admin_num);
        mIvGroupPhoto = (ImageView) findViewById(R.id.iv_create_group_groupphoto);
        mTvGroupMembersNum.setText("");
        mTvGroupAdminsNum.setText("");
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(this);
        mSvAllowGetStates = (SwitchView) findViewById(R.id.sv_request_state);
        mSvAllowGetStates.setState(true);
        mSvAllowGetStates.setOnStateChangedListener(this);
        mRlGroupPhoto = (RelativeLayout) findViewById(R.id.rlyt_group_photo);
        mRlGroupPhoto.setOnClickListener(this);

        mRlAdmins = (RelativeLayout) findViewById(R.id.rlyt_group_member_all_admins);
        mRlAdmins.setOnClickListener(this);
        mRlMembers = (RelativeLayout) findViewById(R.id.rlyt_group_member_all_member);
        mRlMembers.setOnClickListener(this);
        mRlGroupName = (RelativeLayout) findViewById(R.id.rlyt_group_name);
        mRlGroupName.setOnClickListener(this);
        mTvGroupName = (TextView) findViewById(R.id.tv_group_name);
        mMembers = new ArrayList<>();
        mShowMembers = new ArrayList<>();
        mAdmins = new ArrayList<>();
        mShowAdmins = new ArrayList<>();

    }

    /**
     * 初始化创建群成员列表-----数据库存储
     */
    private void initCreateGroupMembersDB() {
        initCreateGroupUserDB();
        setAdminNum(mTvGroupAdminsNum);
        setMemberNum(mTvGroupMembersNum);
        // Each grid build adds the current user to its full list, so both grids show the creator
        // from the start.
        initCreatePhotoListForMember(mMembersAdapter, mGvMembers, mMembers);
        initCreatePhotoListForAdmin(mAdminAdapter, mGvAdmins, mAdmins);
    }

    /**
     * 头像列表
     *
     * @param adapter 适配器
     * @param gv      控件
     * @param members 创建群成员数据库
     */
    private void initCreatePhotoListForMember(NoScrollGridForCreateAdapter adapter, NoScrollGridView gv,
                                              List<CreateGroupUserDao> members) {
        // The current user from getConfig is cloned into a new entry and added to the list. For
        // example, members [me] gives the display list [me, blank].
        CreateGroupUserDao mine = new CreateGroupUserDao();
        mine.cloneMyselfeAsAdminCreate(mine, getConfig());
        members.add(mine);
        setUserPhotoForCreateForMember(members);
    }

    /**
     * 头像列表的头像展示和事件跳转
     *
     * @param members
     */
    private void setUserPhotoForCreateForMember(List<CreateGroupUserDao> members) {
        // After initCreatePhotoListForMember this list always holds at least the current user, so
        // the grid is set up.
        if (members == null || members.size() == 0) {
            return;
        }
        editUserPhotoForMember(members);
        // The adapter keeps mShowMembers and the current user's id; editUserPhotoForMember later
        // refills that same list in place.
        mMembersAdapter = new NoScrollGridForCreateAdapter(this, mShowMembers, getConfig().getId());
        mGvMembers.setAdapter(mMembersAdapter);
        mGvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 在添加和删除人员时，计算人数
                Intent intentMember = new Intent(CreateCallGroupActivity.this, SelectMembersActivity.class);
                // Any cell, including the blank ones, opens member selection with request code 0,
                // whose return goes to the case 0 refresh.
                setGroupInfoBundle(intentMember, 0, mGroupId, mGroupName, 1);
                startActivityForResult(intentMember, 0);
            }
        });
    }

    /**
     * Builds the display list from the full list: up to four users, then blank placeholder
     * entries. With 6 members it gives 4 users plus 2 blanks; with 3 members it gives those 3 plus
     * 1 blank. One blank object fills both slots.
     */
    private void editUserPhotoForMember(List<CreateGroupUserDao> members) {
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

    /**
     * 头像列表
     *
     * @param adapter 适配器
     * @param gv      控件
     * @param admins  创建群成员数据库
     */
    private void initCreatePhotoListForAdmin(NoScrollGridForCreateAdapter adapter, NoScrollGridView gv,
                                             List<CreateGroupUserDao> admins) {
        // The admin list also starts with the current user, so the creator appears in both grids.
        CreateGroupUserDao mine = new CreateGroupUserDao();
        mine.cloneMyselfeAsAdminCreate(mine, getConfig());
        admins.add(mine);
        setUserPhotoForCreateForAdmin(admins);
    }

    /**
     * 头像列表的头像展示和事件跳转
     *
     * @param admins
     */
    private void setUserPhotoForCreateForAdmin(List<CreateGroupUserDao> admins) {
        if (admins == null || admins.size() == 0) {
            return;
        }
        editUserPhotoForAdmin(admins);
        // The adapter holds mShowAdmins by reference, as in the member grid.
        mAdminAdapter = new NoScrollGridForCreateAdapter(this, mShowAdmins, getConfig().getId());
        mGvAdmins.setAdapter(mAdminAdapter);
        mGvAdmins.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 在添加和删除人员时，计算人数
                Intent intentAdmin = new Intent(CreateCallGroupActivity.this, SelectAdminsActivity.class);
                // Any admin cell opens admin selection with request code 0, which is handled by
                // the same case 0 refresh.
                setGroupInfoBundle(intentAdmin, 0, mGroupId, mGroupName, 1);
                startActivityForResult(intentAdmin, 0);
            }
        });
    }

    /**
     * Same trimming as for members: more than four admins gives four plus two blanks; otherwise
     * all admins plus one blank.
     */
    private void editUserPhotoForAdmin(List<CreateGroupUserDao> admins) {
        mShowAdmins.clear();
        CreateGroupUserDao userInfo = new CreateGroupUserDao();
        if (admins.size() > 4) {
            for (int i = 0; i < 4; i++) {
                mShowAdmins.add(admins.get(i));
            }
            mShowAdmins.add(userInfo);
        } else {
            mShowAdmins.addAll(admins);
        }
        mShowAdmins.add(userInfo);
    }

    /**
     * 创建群
     */
    private void createCallGroupRequest(String groupName, int AllowGetStatus, int AllowGetLocation, String photo,
                                        int groupType) {

        String url = "https://api.example/v1_1_0/api/CreateGroup/CreateGroup";

        // The request body is a CreateCallGroup holding the group fields and one user entry per
        // staged user.
        CreateCallGroup createGroup = new CreateCallGroup();
        GroupInfo group = new GroupInfo();
        group.cloneGroupInfo(group, groupName, AllowGetStatus, AllowGetLocation, photo, groupType);
        createGroup.setGroup(group);
        List<CreateGroupUserInfo> userInfos = new ArrayList<CreateGroupUserInfo>();
        List<CreateGroupUserDao> daos = new ArrayList<CreateGroupUserDao>();
        // Three store queries split users by role and tag each with isAdmin: member only gives 0,
        // admin only gives 1, and both flags give 2. The three flag pairs are distinct, and a null
        // query result adds nothing.
        List<CreateGroupUserDao> members = mCreateGroupUserImpl.getByIsMemberAndIsAdmin(true, false);
        if (members != null) {
            for (CreateGroupUserDao dao : members) {
                CreateGroupUserInfo userInfo = new CreateGroupUserInfo();
                userInfo.setId(dao.getUserId());
                userInfo.setIsAdmin(0);
                userInfos.add(userInfo);
            }
        }
        List<CreateGroupUserDao> admins = mCreateGroupUserImpl.getByIsMemberAndIsAdmin(false, true);
        if (admins != null) {
            for (CreateGroupUserDao dao : admins) {
                CreateGroupUserInfo userInfo = new CreateGroupUserInfo();
                userInfo.setId(dao.getUserId());
                userInfo.setIsAdmin(1);
                userInfos.add(userInfo);
            }
        }
        List<CreateGroupUserDao> adminAndMembers = mCreateGroupUserImpl.getByIsMemberAndIsAdmin(true, true);
        if (adminAndMembers != null) {
            for (CreateGroupUserDao dao : adminAndMembers) {
                CreateGroupUserInfo userInfo = new CreateGroupUserInfo();
                userInfo.setId(dao.getUserId());
                userInfo.setIsAdmin(2);
                userInfos.add(userInfo);
            }
        }
        createGroup.setUsers(userInfos);
        // TypeToken captures the generic type BaseResult<String> so that the response JSON can be
        // parsed into it.
        Type type = new TypeToken<BaseResult<String>>() {
        }.getType();

        // Sent as a POST whose body is the CreateCallGroup serialized by StringUtil.setObject.
        ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(this, Request.Method.POST, url, StringUtil.setObject(createGroup),
                type, false, new Response.Listener<BaseResult<String>>() {
            public void onResponse(BaseResult<String> arg0) {
                LogHelper.i(TAG, "<CreateGroupRequest>--<onResponse>--服务器返回的JSon数据： arg0 = " + arg0);
                String message = arg0.getMessage();
                String code = arg0.getCode();
                String data = arg0.getData();
                LogHelper.i(TAG, "<CreateGroupRequest>--<onResponse>--服务器返回的JSon数据：  message = " + message);
                LogHelper.i(TAG, "<CreateGroupRequest>--<onResponse>--服务器返回的JSon数据：  code = " + code);
                LogHelper.i(TAG, "<CreateGroupRequest>--<onResponse>--服务器返回的JSon数据：  data = " + data);
                // Code 1 means the group was created: the staged users are cleared and the screen
                // closes. Code 3 clears local data and opens login with the activity stack
                // cleared. Codes other than 1, 2 and 3 show an unknown-error message.
                if ("1".equals(code)) {
                    dismissProgressDialog();
                    mCreateGroupUserImpl.deleteAll();
                    finish();
                } else if ("2".equals(code)) {

                } else if ("3".equals(code)) {
                    // 退出到登录界面
                    cleanData();
                    toActivityClearAll(LoginActivity.class, null);

                } else {
                    complain(getString(R.string.toast_unknown_error));
                }
                // The progress dialog is closed after every response code.
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError arg0) {
                // A network or server failure closes the progress dialog and passes the error to
                // volleyError.
                dismissProgressDialog();
                volleyError(arg0);
            }
        });
        // Nothing is sent until the request is queued here.
        VolleyUtil.addRequest(request, this);
    }

    /**
     * Starts the camera with a timestamped output file in FileUtil.TEMP_IMAGE, creating that
     * folder first if needed. When external storage is not mounted, no file is made and the camera
     * is not started. The file Uri is saved in Constant.photoUri because the 4002 case reads it
     * from there. Any exception is logged and the camera is skipped.
     */
    private void photo() {
        try {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String sdcardState = Environment.getExternalStorageState();
            String sdcardPathDir = FileUtil.TEMP_IMAGE;
            File file = null;
            if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
                // 有sd卡，确保图片目录存在
                File fileDir = new File(sdcardPathDir);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                // 拍照输出文件
                file = new File(sdcardPathDir + System.currentTimeMillis() + ".JPEG");
            }
            if (file != null) {
                Constant.photoUri = Uri.fromFile(file);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Constant.photoUri);
                startActivityForResult(openCameraIntent, 4002);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The switch's listener sets the state itself; the value is read only when confirm is pressed.
     */
    @Override
    public void toggleToOn(View view) {
        mSvAllowGetStates.setState(true);
    }

    /**
     * Turning the switch off makes confirm send a status flag of 0.
     */
    @Override
    public void toggleToOff(View view) {
        mSvAllowGetStates.setState(false);
    }
}
