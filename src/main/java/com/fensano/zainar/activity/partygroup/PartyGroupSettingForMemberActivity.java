/*
 * Shows a group's settings screen for an ordinary member, with no right to delete members.
 * onCreate reads the group name and id from the launch bundle and starts a detail request. It also
 * reads the do-not-disturb flag from the locally stored group record. The detail response fills
 * the header, the member grid, the member count and the phone switch, and stores values in fields
 * that later clicks pass on to the member list and QR code screens. Quitting is two steps: a
 * confirmation dialog, then a server check whose returned state decides whether the quit request
 * is sent or a tip dialog is shown.
 */
package com.fensano.zainar.activity.partygroup;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.activity.QRCodeActivity;
import com.fensano.zainar.db.dao.MyGroupsDao;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.CheckForQuitGroup;
import com.fensano.zainar.net.pojo.GroupResult;
import com.fensano.zainar.net.pojo.UserInfo;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.NoScrollGridView;
import com.fensano.zainar.widget.RoundAngleImageView;
import com.fensano.zainar.widget.SwitchView;
import com.fensano.zainar.widget.TwoButtonDialog;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PartyGroupSettingForMemberActivity extends BaseActivity implements View.OnClickListener, SwitchView.OnStateChangedListener {

    private static String TAG = PartyGroupSettingForMemberActivity.class.getSimpleName();
    private RelativeLayout mRlGroupMembers;
    private Button mBtnQuitGroup;
    private NoScrollGridView mGvUsers;
    private TextView mTvGroupName;
    private TextView mTvGroupNum;
    private TextView mTvGroupType;
    private RoundAngleImageView mIvGroupPhoto;
    /**
     * Member list from the latest detail response. The same list instance is cleared and refilled,
     * so it always matches the last successful fetch and is what the member screen receives.
     */
    private List<UserInfo> mUsers = new ArrayList<>();
    private SwitchView mSvDisturb;
    private SwitchView mSvPublishedPhone;
    private TextView mTvGroupMembersNum;
    private RelativeLayout mRlGroupTitle;
    /**
     * Default group type kept until a detail response replaces it. The QR screen gets this default
     * if the header is clicked before the response arrives.
     */
    private int mGroupType = 3;
    private String mGroupNumber = "";
    private String mPhoto = "";
    private String mSponsor;
    private TextView mTvGroupAdmin;
    /**
     * Local database record for this group, or null when the group is not stored locally. In that
     * case the disturb switch still moves but nothing is persisted.
     */
    private MyGroupsDao mMygroup;
    private CustomDialog mExitDlg;
    private boolean isPhonePublished;
    private TextView mTvTitle;
    private ProgressBar mProgressBar;
    private TwoButtonDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_group_setting_member);
        // mGroupId must come from this bundle, because the detail request, the local lookup and
        // every later request use it as their key.
        final Bundle bundle = getBundle();
        if (bundle != null) {
            mGroupName = bundle.getString("group_name");
            mGroupId = bundle.getString("group_id");
        }
        initImageUtil();
        initView();
        // The title progress bar stays visible until the detail request succeeds or fails. Both
        // listeners hide it.
        showProgressBar(mTvTitle, mProgressBar);
        getGroupDetail2Requset(mGroupId);
        // The disturb state is read only from local storage, never from the detail response, so
        // the switch shows false when no local record exists.
        mMygroup = mMyGroupsImpl.getMyGroupByGroupId(mGroupId);
        if (null != mMygroup) {
            mSvDisturb.setState(mMygroup.isDisturb());
        } else {
            mSvDisturb.setState(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own shared clicks first, and the switch below then handles
        // this screen's ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rlyt_all_group_members:
                toPartyGroupUserActivity(mUsers, mGroupId);
                break;
            case R.id.rlyt_group_info:
                // Each value comes from the detail response fields, or from the defaults if the
                // response has not arrived yet.
                final Bundle bundleToQRcode = new Bundle();
                bundleToQRcode.putInt("group_type", mGroupType);
                bundleToQRcode.putString("group_number", mGroupNumber);
                bundleToQRcode.putString("group_name", mGroupName);
                bundleToQRcode.putString("photo", mPhoto);
                bundleToQRcode.putString("group_id", mGroupId);
                bundleToQRcode.putString("group_sponsor", mSponsor);
                toActivity(QRCodeActivity.class, bundleToQRcode);
                break;
            case R.id.btn_quit_group:
                showExitDlg();
                break;
        }
    }

    public void toPartyGroupUserActivity(List<UserInfo> list, String mGroupId) {
        final Intent intent = new Intent(this, PartyGroupUserActivity.class);
        // The cast works because the caller passes mUsers, which is an ArrayList. A list type that
        // is not Serializable would fail here at runtime.
        intent.putExtra("users", (Serializable) list);
        intent.putExtra("group_id", mGroupId);
        // Tells the member screen to open without the right to delete members, since this screen
        // is the member's view.
        intent.putExtra("delete_right", false);
        startActivity(intent);
    }

    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_title);
        mTvTitle.setText(R.string.text_setting);
        mRlGroupTitle = (RelativeLayout) findViewById(R.id.rlyt_group_info);
        mRlGroupTitle.setOnClickListener(this);
        mGvUsers = (NoScrollGridView) findViewById(R.id.gv_party_group_admin);
        //设置GridView的点击事件选中效果消除
        mGvUsers.setSelector(new ColorDrawable(Color.TRANSPARENT));

        mIvGroupPhoto = (RoundAngleImageView) findViewById(R.id.iv_group_setting_admin_groupphoto);
        mTvGroupName = (TextView) findViewById(R.id.tv_group_setting_member_groupname);
        mTvGroupType = (TextView) findViewById(R.id.tv_group_setting_member_grouptype);
        mTvGroupNum = (TextView) findViewById(R.id.tv_group_setting_member_groupnum);
        mRlGroupMembers = (RelativeLayout) findViewById(R.id.rlyt_all_group_members);
        mSvDisturb = (SwitchView) findViewById(R.id.sv_disturb);
        // The activity listens to both switches and tells them apart by view id in toggleToOn and
        // toggleToOff.
        mSvDisturb.setOnStateChangedListener(this);
        mRlGroupMembers.setOnClickListener(this);
        mSvPublishedPhone = (SwitchView) findViewById(R.id.sv_open_phone);//发布手机号按钮
        mSvPublishedPhone.setOnStateChangedListener(this);
        mTvGroupMembersNum = (TextView) findViewById(R.id.tv_group_member_num);
        mTvGroupAdmin = (TextView) findViewById(R.id.tv_group_setting_member_groupadmin);
        mBtnQuitGroup = (Button) findViewById(R.id.btn_quit_group);
        mBtnQuitGroup.setOnClickListener(this);
    }

    /**
     * GetGroupDetail2Request
     */
    private void getGroupDetail2Requset(String groupId) {
        final String url = "https://api.example/v1_1_0/api/Group/GetGroupDetail2";
        final JSONObject json = RequestJson.getPartyGroupDetailJson(groupId);

        final Type type = new TypeToken<BaseResult<GroupResult>>() {
        }.getType();
        // Builds a POST request with the JSON body and parses the reply through the generic
        // TypeToken into BaseResult of GroupResult.
        final ZAINARRequest<BaseResult<GroupResult>> request = new ZAINARRequest<BaseResult<GroupResult>>(
                this, Method.POST, url, json.toString(), type, false,
                new Response.Listener<BaseResult<GroupResult>>() {
                    @Override
                    public void onResponse(BaseResult<GroupResult> response) {
                        dismissProgressBar(mTvTitle, mProgressBar);
                        response.getMessage();
                        final String code = response.getCode();
                        final GroupResult data = response.getData();
                        // Code "1" with data fills the screen. Code "2" and any other code leave
                        // it as it is. Code "3" clears the stored data and opens the login screen
                        // with the back stack cleared.
                        if ("1".equals(code)) {
                            if (data != null) {
                                isPhonePublished = data.isIsPublicPhone();
                                mSvPublishedPhone.setState(isPhonePublished);
                                mGroupType = data.getGroupType();
                                mGroupNumber = data.getGroupNumber();
                                mGroupName = data.getGroupName();
                                // The photo is only replaced when the server sends a non-blank
                                // path, so a blank path keeps the earlier image. The relative path
                                // is joined to the host prefix before loading.
                                if (StringUtil.isNotBlank(data.getPhoto())) {
                                    mPhoto = data.getPhoto();
                                    imageLoader.displayImage("https://api.example/v1_1_0/" + mPhoto, mIvGroupPhoto, groupOptions, null, null);
                                }
                                mTvGroupName.setText(data.getGroupName());
                                setGroupTypeWithBG(data.getGroupType(), mTvGroupType);
                                mTvGroupNum.setText(getString(R.string.text_party_group_id_with_colon) + data.getGroupNumber());
                                // Clearing before addAll stops a repeated response from doubling
                                // the list.
                                mUsers.clear();
                                mTvGroupAdmin.setText(getString(R.string.text_party_group_admin) + data.getSponsorName());
                                mSponsor = data.getSponsorName();
                                mUsers.addAll(data.getMembers());
                                setUserPhotosForSee(mGvUsers, data.getMembers());
                                // The count text joins the list size with a suffix. For example, 5
                                // members give "5" followed by the text_person string.
                                mTvGroupMembersNum.setText(mUsers.size() + getString(R.string.text_person));
                            }
                        } else if ("2".equals(code)) {
                            // Do Nothing
                        } else if ("3".equals(code)) {
                            // 重新登录
                            cleanData();
                            toActivityClearAll(LoginActivity.class, null);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressBar(mTvTitle, mProgressBar);
                // The base class reports the network error. The screen keeps whatever it showed
                // before.
                volleyError(volleyError);

            }
        });
        VolleyUtil.addRequest(request, this);
    }

    private void showExitDlg() {
        // The dialog is built once and reused, so its listeners are set up a single time.
        if (mExitDlg == null) {
            mExitDlg = new CustomDialog(this);
            mExitDlg.setTitle(R.string.dialog_tips);
            mExitDlg.setMessage(R.string.dialog_quite_group);
            mExitDlg.setPositiveButton(R.string.text_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExitDlg.dismiss();
                    // The dialog is dismissed before the check request starts, so a second tap
                    // cannot send it again from the same dialog.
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

    private void getTwoButtonDialog() {
        // A new dialog is built only when none exists or the last one is closed, which stops
        // confirmation dialogs from stacking.
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = new TwoButtonDialog(this, R.style.NormalDialog, new TwoButtonDialog.TwoButtonDialogButtonListener() {

                @Override
                public void onClick(View clickView) {
                    mDialog.dismiss();
                    // Every button dismisses the dialog, but only the confirm button goes on to
                    // the quit check.
                    switch (clickView.getId()) {
                        case R.id.btn_confirm:
                            postCheckForQuitGroup(mGroupId);
                            break;
                    }
                }
            }, getString(R.string.dialog_quite_group));
            mDialog.show();
        }
    }

    @Override
    public void toggleToOn(View v) {
        // The switch is set by hand before the publish request is sent, so the UI shows the new
        // state even if that request later fails.
        if (v.getId() == R.id.sv_open_phone) {
            isPhonePublished = true;
            mSvPublishedPhone.setState(true);
            publishPhoneno(mGroupId, isPhonePublished);
        } else if (v.getId() == R.id.sv_disturb) {
            mSvDisturb.setState(true);
            // The change is saved only when a local record exists. Without one, the new state
            // lasts only while this screen is open.
            if (null != mMygroup) {
                mMygroup.setDisturb(true);
                mMyGroupsImpl.updateMyGroup(mMygroup);
            }
        }
    }

    @Override
    public void toggleToOff(View v) {
        // Mirrors toggleToOn with false. Phone publishing goes to the server, and the disturb flag
        // goes only to local storage.
        if (v.getId() == R.id.sv_open_phone) {
            isPhonePublished = false;
            mSvPublishedPhone.setState(false);
            publishPhoneno(mGroupId, isPhonePublished);
        } else if (v.getId() == R.id.sv_disturb) {
            mSvDisturb.setState(false);
            if (null != mMygroup) {
                mMygroup.setDisturb(false);
                mMyGroupsImpl.updateMyGroup(mMygroup);
            }
        }
    }

    /**
     * 群成员退出群 请求
     */
    private void postCheckForQuitGroup(final String groupId) {
        final String url = "https://api.example/v1_1_0/api/Group/CheckForQuitGroup";
        final JSONObject json = RequestJson.getCheckForQuitGroupJson(groupId);

        final Type type = new TypeToken<BaseResult<CheckForQuitGroup>>() {
        }.getType();
        final ZAINARRequest<BaseResult<CheckForQuitGroup>> request = new ZAINARRequest<BaseResult<CheckForQuitGroup>>(this, Method.POST, url, json.toString(),
                type, false, new Response.Listener<BaseResult<CheckForQuitGroup>>() {
            @Override
            public void onResponse(BaseResult<CheckForQuitGroup> result) {
                // When data is null, state becomes -1, which matches no case below, so neither the
                // quit request nor the tip dialog runs.
                final CheckForQuitGroup data = result.getData();
                // 无数据时不进入任何退出分支
                final int state = data != null ? data.getState() : -1;
                final String tips = data != null ? data.getTips() : null;
                result.getMessage();
                final String code = result.getCode();
                if ("1".equals(code)) {
                    // State 0 sends the quit request at once. State 1 shows the server's tip text
                    // in a confirmation dialog instead. Any other state does nothing.
                    switch (state) {
                        case 0:
                            getQuitGroupRequset(groupId);
                            break;

                        case 1:
                            showSureDialog(tips, false);
                            break;
                    }
                } else if ("2".equals(code)) {

                } else if ("3".equals(code)) {
                    cleanData();
                    toActivityClearAll(LoginActivity.class, null);
                } else {
                    // Any code other than "1", "2" or "3" shows a generic unknown-error message.
                    complain(getString(R.string.toast_unknown_error));
                }

                // The progress dialog is dismissed after every code branch, so the quit branch has
                // already queued its request by this point.
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure no quit branch runs. The base class reports the error.
                dismissProgressDialog();
                volleyError(error);
            }
        });
        VolleyUtil.addRequest(request, this);
    }

}
