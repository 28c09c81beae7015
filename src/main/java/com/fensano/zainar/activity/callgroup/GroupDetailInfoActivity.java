/*
 * Loads one group's details with a POST request when the screen opens, then lets the user accept
 * an invitation to the group or apply to join it. onCreate reads the group id, reason and list
 * position from the bundle, binds the views, and sends the detail request. Its response fills the
 * group fields, the admin and member lists, the counts, and isAccepted, and that state decides
 * which sections show and what the confirm button says. onClick then reads those same fields: the
 * title row opens the QR code screen, the two list rows open user lists, and the confirm button
 * sends either the accept request or the apply request. Every response handler treats code "1" as
 * success, shows the server message for "2", clears data and returns to login for "3", and shows
 * an unknown-error toast for anything else.
 */
package com.fensano.zainar.activity.callgroup;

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
import com.fensano.zainar.net.pojo.AcceptGroupInvitationResult;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.GroupDetails;
import com.fensano.zainar.net.pojo.GroupResult;
import com.fensano.zainar.net.pojo.UserInfo;
import com.fensano.zainar.widget.NoScrollGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 群组详细信息
 *
 */

public class GroupDetailInfoActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "GroupDetailInfoActivity";

    /**
     * Outer containers for the admin and member sections; the detail response sets each to GONE
     * when its list ends up empty.
     */
    private View mViewAdmin, mViewMember;

    private RelativeLayout mRlGroupTitle, mRlGroupAdmin, mRlGroupMember;
    private TextView mTvGroupName;
    private TextView mTvGroupType;
    private TextView mTvGroupNum;
    private TextView mTvGroupAdminsNum;
    private TextView mTvGroupMembersNum;

    private ImageView mIvGroupPhoto;

    private NoScrollGridView mGvAdmins;
    private NoScrollGridView mGvMembers;
    private Button mBtnConfirm;

    /**
     * Both lists are filled only by the detail response and only ever appended to; nothing in this
     * class clears them.
     */
    private ArrayList<UserInfo> mListAdmins = new ArrayList<>();
    private ArrayList<UserInfo> mListMembers = new ArrayList<>();

    /**
     * Starts as the bundle's "group_id" and is replaced by the id in the detail response when a
     * group object is present; the accept and apply requests send whatever value it holds when
     * tapped.
     */
    private String mGroupId;    // 群组编号
    /**
     * Set only from the detail response's group object, so they stay null until that response
     * arrives.
     */
    private String mGroupNumber, mGroupName, mPhoto;
    private int mGroupType;

    /**
     * Assigned only when the bundle carries a non-null "reason"; otherwise it stays null and is
     * sent as null in the apply request.
     */
    private String mReason;
    // -1 未加入, 0 待接受邀请, 1 已加入, 2 已申请
    private int isAccepted = -1;
    /**
     * Index supplied by the caller, or -1 if absent; it is echoed back in the result intent after
     * a successful accept.
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail_info);
        initImageUtil();

        // With no bundle, mGroupId stays null and the detail request is still sent with that null
        // id.
        Bundle bundle = getBundle();
        if (bundle != null) {
            mGroupId = bundle.getString("group_id");
            if (bundle.getString("reason") != null)
                mReason = bundle.getString("reason");
            // A missing position is -1: no row to update.
            mPosition = bundle.getInt("position", -1);
        }
        // Views must be bound before the request is queued, because the response handler writes
        // straight into them.
        initView();
        getGroupDetailRequset(mGroupId);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // 显示群组二维码
            case R.id.rlyt_group_title:
                // If the row is tapped before the detail response arrives, the strings here are
                // null and the group type is 0.
                Bundle mBundle = new Bundle();
                mBundle.putString("group_number", mGroupNumber);
                mBundle.putString("group_name", mGroupName);
                mBundle.putString("photo", mPhoto);
                mBundle.putInt("group_type", mGroupType);
                toActivity(QRCodeActivity.class,mBundle);
                break;

            // 显示群组具体用户信息
            case R.id.rlyt_group_admin_title:
                toUserInfo(mListAdmins, getString(R.string.title_admin));
                break;
            case R.id.rlyt_group_member_title:
                toUserInfo(mListMembers, getString(R.string.title_member));
                break;

            // 接受邀请或申请加入群组
            case R.id.btn_confirm_add_group:
                // Only states 0 and -1 send a request. In state 1 the button is hidden, and in
                // state 2 it is made non-clickable, so other values fall through and do nothing.
                if (isAccepted == 0) {
                    postAcceptGroupRequest(mPosition);
                }else if (isAccepted == -1) {
                    applyAddingAsGroup(mGroupId, mReason);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initView() {
        setTitle(getString(R.string.title_detail_info));
        mViewAdmin = findViewById(R.id.ly_admin);
        mViewMember = findViewById(R.id.ly_member);

        mTvGroupAdminsNum = (TextView) findViewById(R.id.tv_group_admin_num);
        mTvGroupName = (TextView) findViewById(R.id.tv_group_detail_member_groupname);
        mTvGroupMembersNum = (TextView) findViewById(R.id.tv_group_member_num);
        mTvGroupNum = (TextView) findViewById(R.id.tv_group_detail_member_groupid);
        mTvGroupType = (TextView) findViewById(R.id.tv_group_detail_member_grouptype);
        mIvGroupPhoto = (ImageView) findViewById(R.id.iv_group_detail_admin_groupphoto);

        mRlGroupTitle = (RelativeLayout) findViewById(R.id.rlyt_group_title);
        mRlGroupAdmin = (RelativeLayout) findViewById(R.id.rlyt_group_admin_title);
        mRlGroupMember = (RelativeLayout) findViewById(R.id.rlyt_group_member_title);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm_add_group);

        mRlGroupTitle.setOnClickListener(this);
        mRlGroupAdmin.setOnClickListener(this);
        mRlGroupMember.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        // 群管理员队列
        mGvAdmins = (NoScrollGridView) findViewById(R.id.gv_group_detail_admin);
        // A transparent selector stops tapped grid cells from drawing the default highlight.
        mGvAdmins.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // 群员队列
        mGvMembers = (NoScrollGridView) findViewById(R.id.gv_group_detail_member);
        mGvMembers.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Sends the detail request and, on success, rebuilds every section of the screen from the
     * response. The progress dialog shown here is dismissed in both the success and the error
     * listener.
     */
    private void getGroupDetailRequset(final String groupId) {
        showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
        String mUrl = "https://api.example/v1_1_0/api/Group/GetGroupDetails";
        JSONObject mJsonObject = RequestJson.getGroupDetailsJson(groupId);
        // The anonymous TypeToken subclass keeps the full generic type BaseResult<GroupDetails>,
        // which Gson needs to parse the nested data field.
        Type mType = new TypeToken<BaseResult<GroupDetails>>() {
        }.getType();
        ZAINARRequest<BaseResult<GroupDetails>> request = new ZAINARRequest<BaseResult<GroupDetails>>(
            this, Request.Method.POST, mUrl, mJsonObject.toString(), mType, false,
            new Response.Listener<BaseResult<GroupDetails>>() {
                @Override
                public void onResponse(BaseResult<GroupDetails> result) {
                    dismissProgressDialog();
                    String msg = result.getMessage();
                    String code = result.getCode();
                    GroupDetails data = result.getData();
                    dismissProgressDialog();

                    // If the code is "1" but data is null, nothing on screen is updated beyond
                    // closing the dialog.
                    if ("1".equals(code)) {
                        if (data != null) {
                            int admins = 0, members = 0;
                            // When no status object is returned, isAccepted keeps its starting
                            // value of -1, so the page is shown as not joined with an apply
                            // button.
                            if (data.getMystatus()!=null){
                                isAccepted = data.getMystatus().getIsAccepted();
                            }
                            GroupResult group = data.getGroup();
                            List<UserInfo> _listAdmins = data.getAdmins();
                            List<UserInfo> _listMembers = data.getUsers();
                            List<UserInfo> _listAdminMembers = data.getAdminMembers();
                            // Without a group object, the number, name, photo and type keep their
                            // earlier values, which are null and 0 on first load.
                            if (group != null) {
                                mGroupNumber = group.getGroupNumber();
                                mGroupId = group.getId();
                                mPhoto = group.getPhoto();
                                mGroupType = group.getGroupType();
                                mGroupName = group.getGroupName();
                            }
                            if (_listAdmins != null) {
                                admins += _listAdmins.size();
                                mListAdmins.addAll(_listAdmins);
                            }
                            if (_listMembers != null) {
                                members += _listMembers.size();
                                mListMembers.addAll(_listMembers);
                            }
                            // Admin-members are counted and listed in both sections. For example,
                            // 2 admins, 5 users and 1 admin-member give admins 3 and members 6.
                            if (_listAdminMembers != null) {
                                admins += _listAdminMembers.size();
                                members += _listAdminMembers.size();
                                mListAdmins.addAll(_listAdminMembers);
                                mListMembers.addAll(_listAdminMembers);
                            }
                            // The section visibility follows the accumulated lists, not just this
                            // response, so entries added by an earlier response would keep a
                            // section visible.
                            if (!mListAdmins.isEmpty()) {
                                mViewAdmin.setVisibility(View.VISIBLE);
                            } else {
                                mViewAdmin.setVisibility(View.GONE);
                            }
                            if (!mListMembers.isEmpty()) {
                                mViewMember.setVisibility(View.VISIBLE);
                            } else {
                                mViewMember.setVisibility(View.GONE);
                            }
                            setUserPhotosForSee(mGvAdmins, mListAdmins);
                            setUserPhotosForSee(mGvMembers, mListMembers);

                            // The counts come from the local sums over this response only, while
                            // the grids show the full accumulated lists.
                            mTvGroupAdminsNum.setText(admins + "人");
                            mTvGroupMembersNum.setText(members + "人");
                            mTvGroupNum.setText(getString(R.string.text_group_id) + ":" + mGroupNumber);
                            mTvGroupName.setText(mGroupName);
                            // 加载图片
                            if (mPhoto != null) {
                                // The photo value is a relative path appended to the service base
                                // URL, and no image is requested when it is null.
                                imageLoader.displayImage("https://api.example/v1_1_0/" + mPhoto, mIvGroupPhoto, groupOptions, null, null);
                            }
                            if (group != null)
                                setGroupTypeWithBG(group.getGroupType(), mTvGroupType);
                            // 根据加入状态显示成员和按钮
                            switch(isAccepted) {
                                case -1:
                                    mRlGroupMember.setVisibility(View.GONE);
                                    mGvMembers.setVisibility(View.GONE);
                                    mBtnConfirm.setVisibility(View.VISIBLE);
                                    mBtnConfirm.setText(getString(R.string.text_apply));
                                    break;
                                case 0:
                                    // getMystatus() is non-null here, because isAccepted can only
                                    // leave -1 when the status object was present.
                                    if (data.getMystatus().getIsadmin() == 0)  { // 0 不是群管理
                                        mRlGroupMember.setVisibility(View.GONE);
                                        mGvMembers.setVisibility(View.GONE);
                                    }else { // 1 是群管理
                                        mRlGroupMember.setVisibility(View.VISIBLE);
                                        mGvMembers.setVisibility(View.VISIBLE);
                                    }
                                    mBtnConfirm.setVisibility(View.VISIBLE);
                                    mBtnConfirm.setText(getString(R.string.text_accept_apply));
                                    break;
                                case 1:
                                    mBtnConfirm.setVisibility(View.GONE);
                                    if (data.getMystatus().getIsadmin() == 0)  {
                                        mRlGroupMember.setVisibility(View.GONE);
                                        mGvMembers.setVisibility(View.GONE);
                                    }else {
                                        mRlGroupMember.setVisibility(View.VISIBLE);
                                        mGvMembers.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 2:
                                    mRlGroupMember.setVisibility(View.GONE);
                                    mGvMembers.setVisibility(View.GONE);
                                    mBtnConfirm.setVisibility(View.VISIBLE);
                                    // Making the button non-clickable means onClick never runs for
                                    // it in this state, even though the button stays visible.
                                    mBtnConfirm.setClickable(false);
                                    mBtnConfirm.setBackgroundColor(getResources().getColor(R.color.bg_grey));
                                    mBtnConfirm.setText(getString(R.string.text_already_apply));
                                    break;
                            }
                        }
                    } else if ("2".equals(code)) {
                        complain(msg);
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
                    dismissProgressDialog();
                    volleyError(error);
                }
            }
        );
        VolleyUtil.addRequest(request, GroupDetailInfoActivity.this);
    }

    /**
     * Sends the invitation acceptance for mGroupId; the parameter is used only to build the result
     * intent.
     */
    @Override
    protected void postAcceptGroupRequest(final int mPosition) {
        String mUrl = "https://api.example/v1_1_0/api/NonGroup/AcceptGroupInvitation";
        Type mType = new TypeToken<BaseResult<AcceptGroupInvitationResult>>() {}.getType();
        // Uses the field mGroupId, which by now may hold the id from the detail response rather
        // than the bundle value.
        JSONObject mJsonObject = RequestJson.getAcceptGroupJson(mGroupId);

        ZAINARRequest<BaseResult<AcceptGroupInvitationResult>> request = new ZAINARRequest<BaseResult<AcceptGroupInvitationResult>>(
                this, Request.Method.POST, mUrl, mJsonObject.toString(), mType, false,
                new Response.Listener<BaseResult<AcceptGroupInvitationResult>>() {
                    @Override
                    public void onResponse(BaseResult<AcceptGroupInvitationResult> result) {
                        String msg = result.getMessage();
                        String code = result.getCode();
                        AcceptGroupInvitationResult data = result.getData();
                        // On success the screen closes with RESULT_OK, so the caller can act on
                        // the returned position.
                        if ("1".equals(code)) {
                            Intent intent = new Intent();
                            // -1 means the caller supplied no position, so the extra is left out
                            // and the intent carries no row index.
                            if (-1 != mPosition) {
                                intent.putExtra("position", mPosition);
                            }
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if ("2".equals(code)) {
                            complain(msg);
                        } else if ("3".equals(code)) {
                            cleanData();
                            toActivityClearAll(LoginActivity.class, null);
                        } else {
                            complain(getString(R.string.toast_unknown_error));
                        }
                        // The dialog is dismissed after whichever branch ran, including the
                        // navigation to login.
                        dismissProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        volleyError(error);
                    }
                }
        );

        VolleyUtil.addRequest(request, this);
    }

    // 提交入群申请
    protected void applyAddingAsGroup(final String mGroupId, final String mReason) {
        String mUrl = "https://api.example/v1_1_0/api/Group/ApplyAddingAsGroup";
        // The reason may be null when the bundle had none, and it is passed through unchanged.
        JSONObject jsonObject = RequestJson.getApplyAddingAsGroupJson(mGroupId,mReason);
        Type mType = new TypeToken<BaseResult<String>>() {
        }.getType();
        ZAINARRequest<BaseResult<String>> mRequest = new ZAINARRequest<BaseResult<String>>(
                this, Request.Method.POST, mUrl, jsonObject.toString(), mType, false,
                new Response.Listener<BaseResult<String>>() {
                    @Override
                    public void onResponse(BaseResult<String> result) {
                        String msg = result.getMessage();
                        String code = result.getCode();
                        String data = result.getData();
                        if ("1".equals(code)) {
                            // Closes without setting a result, unlike the accept path, so the
                            // caller gets no position back after an application.
                            finish();
                        } else if ("2".equals(code)) {
                            complain(msg);
                        } else if ("3".equals(code)) {
                            cleanData();
                            toActivityClearAll(LoginActivity.class, null);
                        } else {
                            complain(getString(R.string.toast_unknown_error));
                        }
                        dismissProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and parse failures skip the code checks entirely and are handed
                        // to volleyError after the dialog is closed.
                        dismissProgressDialog();
                        volleyError(error);
                    }
                }
        );
        VolleyUtil.addRequest(mRequest, this);
    }

}
