/*
 * Shows the group's members in a list grouped by pinyin initial, with pinned section headers and a
 * letter bar, and lets the user take a member out through a long-press dialog. onCreate reads the
 * selection type and group id from the bundle. setGroupMembers then loads the rows flagged as
 * members from the local store, sorts them with the admin first, and passes them to initPositions,
 * which builds the section headers and their start rows for the adapter. A dialog choice first
 * changes the local row flags. When selectType is 1 it also posts the flagged rows to the server,
 * and a successful response reloads the list. mMembers, datas, mSections and mPositions are
 * rebuilt together on each reload and must stay in step, because the adapter and the letter bar
 * index into them by position.
 */
package com.fensano.zainar.activity.partygroup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.adapter.GroupUsersAdapter;
import com.fensano.zainar.db.dao.CreateGroupUserDao;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.CreateGroupUserInfo;
import com.fensano.zainar.net.pojo.EditGroup;
import com.fensano.zainar.net.pojo.GroupId;
import com.fensano.zainar.net.pojo.MemberStatus;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.BladeView;
import com.fensano.zainar.widget.GroupUserOptionsDialog;
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartyGroupMembersActivity extends BaseActivity{
    private Context mContext;
    private PinnedHeaderListView mLvMembers;
    private GroupUsersAdapter mCreateGroupMembersAdapter;
    private BladeView mLetter;
    /**
     * Maps each section letter to the list row where that section starts; the letter bar uses it
     * to scroll, so a letter with no members maps to null.
     */
    private Map<String, Integer> mIndexer;//字母索引的
    /**
     * Section headers in sorted order; each entry lines up with the entry at the same index in
     * mPositions.
     */
    private List<String> mSections;// 保存显示的字母
    /**
     * Maps each section letter to the pinyin strings in it; only the list sizes are used, to find
     * where the next section starts.
     */
    private Map<String, List<String>> mMap;//保存字母对应的好友昵称
    /**
     * Start row of each section, matching mSections by index and handed to the adapter.
     */
    private List<Integer> mPositions;//位置索引
    /**
     * The first admin row found on the last reload, shown at the top of the list under the "#"
     * section.
     */
    private CreateGroupUserDao mAdmin;
    private GroupUserOptionsDialog mGroupUserOptionsDialog;
    private List<CreateGroupUserDao> mMembers = new ArrayList<CreateGroupUserDao>();
    /**
     * Rows sent in the latest delete request; the success callback reads them to clear their
     * delete flags.
     */
    private List<CreateGroupUserDao> mDeleteMembers;
    private String TAG = "GroupMembersActivity";
    /**
     * Pinyin of each row in mMembers order, rebuilt on each reload and used as the input to
     * initPositions.
     */
    private List<String> datas = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_create_group_users);
        mContext = this;
        Bundle bundle = getBundle();
        if (bundle != null) {
            // selectType decides whether a dialog action is also sent to the server (value 1) or
            // only changes the local rows.
            selectType = bundle.getInt("select_type");
            mGroupId = bundle.getString("group_id");
            mGroupName = bundle.getString("group_name");
        }
        initView();
    }

    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        // Always returns result code 4007 with an empty intent, whichever way the screen is left
        // by back.
        setResult(4007, mIntent);
        this.finish();
    }

    /**
     * 初始控件
     */
    private void initView() {
        setTitle(getString(R.string.title_create_group_member));
        mLvMembers = (PinnedHeaderListView) findViewById(R.id.lv_create_group_users);
        mLetter = (BladeView) findViewById(R.id.view_letter);
        setGroupMembers();
    }

    private void setGroupMembers() {
        mMembers.clear();
        datas.clear();
        // Only rows stored with the member flag set are loaded, so rows cleared by the dialog drop
        // out on the next reload.
        final List<CreateGroupUserDao> members = mCreateGroupUserImpl.getByIsMember(true);
        //找到群主，从members中删除群主，排序后把群主添加到mMembers最前
        if (members != null && !members.isEmpty()) {
            // Only the first admin is taken out. The break matters because removing at index i
            // shifts the rest of the list, and the loop must not go on over it.
            for (int i = 0; i < members.size(); i++) {
                CreateGroupUserDao member = members.get(i);
                if (member.isAdmin()) {
                    mAdmin = member;
                    members.remove(i);
                    break;
                }
            }

        }
        if (members != null) {
            for (int i = 0; i < members.size(); i++) {
                // Each row's pinyin is recomputed from its nickname on every reload; the
                // comparator and initPositions both rely on it.
                members.get(i).setPinYin(StringUtil.setLetters(members.get(i).getNickName()));
            }
            // A custom order: "#" sorts before everything, "@" sorts after everything, and any
            // other pair uses String order. Example: "#" against "A" returns -1 from the inner
            // branch, "A" against "#" returns 1, and "@" against "B" returns 1.
            Collections.sort(members, new Comparator<CreateGroupUserDao>() {
                public int compare(CreateGroupUserDao one, CreateGroupUserDao other) {
                    if (one.getPinYin().equals(other.getPinYin())) {
                        return 0;
                    }
                    if (!one.getPinYin().equals("@") && !other.getPinYin().equals("#")) {
                        if (!one.getPinYin().equals("#") && !other.getPinYin().equals("@")) {
                            return one.getPinYin().compareTo(other.getPinYin());
                        } else {
                            return -1;
                        }
                    } else {
                        return 1;
                    }
                }
            });

            mMembers.addAll(members);
            if (mAdmin != null) {
                // Forcing the admin's pinyin to "#" puts it in the "#" section, which
                // Collections.sort places ahead of the letters, so index 0 in the list matches the
                // first section.
                mAdmin.setPinYin("#");
                mMembers.add(0, mAdmin);
            }
        }
        for (int k = 0; k < mMembers.size(); k++) {
            datas.add(mMembers.get(k).getPinYin());
        }
        initPositions(datas);
        // The current user's id is passed so the adapter can tell which row belongs to that user.
        mCreateGroupMembersAdapter = new GroupUsersAdapter(mContext, mSections, mPositions, mMembers, getConfig().getId(), selectType);
        mCreateGroupMembersAdapter.setAdapterListener(new GroupUsersAdapter.OnGroupUserAdapterListener() {
            @Override
            public void onLongTimeClick(int position) {
                CreateGroupUserDao member = mMembers.get(position);
                // A long press on the user's own row only shows a message; any other row opens the
                // options dialog, and whether that row is still a member is passed as the last
                // flag.
                if (getConfig().getId() == member.getUserId()) {
                    complain(getString(R.string.dialog_cant_option));
                } else {
                    getGroupUserOptionsDialog(position, false, true, member.isMember());
                }
            }
        });
        mLvMembers.setAdapter(mCreateGroupMembersAdapter);
        mLvMembers.setOnScrollListener(mCreateGroupMembersAdapter);
    }

    protected void getGroupUserOptionsDialog(final int position, boolean islogin, boolean isgroup, boolean isdelete) {
        // A new dialog is built only when none is showing, so repeated long presses do not stack
        // dialogs.
        if (mGroupUserOptionsDialog == null || !mGroupUserOptionsDialog.isShowing()) {
            GroupUserOptionsDialog.GroupUserOptionsDialogButtonListener clickListener = new GroupUserOptionsDialog.GroupUserOptionsDialogButtonListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_cancel:
                            mGroupUserOptionsDialog.dismiss();
                            break;
                        case R.id.btn_second_option:
                            mGroupUserOptionsDialog.dismiss();
                            // The row is looked up by position when the button is clicked, so it
                            // depends on mMembers not being rebuilt while the dialog is open.
                            CreateGroupUserDao member = mMembers.get(position);
                            if (1 == selectType) {
                                // For the admin row only the member flag is cleared, and
                                // setAdminRequest sends the admin rows. For other rows the delete
                                // flag is also set, so that deleteGroupMemberRequest can find
                                // them.
                                if (member.isAdmin()) {
                                    member.setMember(false);
                                    mCreateGroupUserImpl.updateCreateGroupUser(member);
                                    setAdminRequest(mGroupId);
                                } else {
                                    member.setMember(false);
                                    // 删除成员
                                    member.setDeleteMember(true);
                                    // 成员设置为非分组中
                                    mCreateGroupUserImpl.updateCreateGroupUser(member);
                                    deleteGroupMemberRequest(mGroupId);
                                }
                            } else {
                                // Outside type 1 the change stays local, and a reload at once
                                // drops the row from the list.
                                member.setMember(false);
                                // 成员设置为非分组中
                                mCreateGroupUserImpl.updateCreateGroupUser(member);
                                setGroupMembers();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            mGroupUserOptionsDialog = new GroupUserOptionsDialog(this, R.style.NormalDialog, clickListener,
                    getResources().getString(R.string.dialog_set_admin), getResources().getString(R.string.dialog_delete), islogin, isgroup, isdelete);
            mGroupUserOptionsDialog.show();

        }
    }

    private void deleteGroupMemberRequest(String groupid) {
        String deleteGroupMemberUrl = "https://api.example/v1_1_0/api/DeleteGroupMember/DeleteGroupMember";
        EditGroup editGroup = new EditGroup();
        GroupId group = new GroupId();
        group.setId(groupid);
        editGroup.setGroup(group);
        List<CreateGroupUserInfo> userInfos = new ArrayList<CreateGroupUserInfo>();
        mDeleteMembers = new ArrayList<CreateGroupUserDao>();
        // Every row that still has the delete flag is sent, so rows from an earlier request that
        // never succeeded are sent again with this one.
        mDeleteMembers = mCreateGroupUserImpl.getByIsDeleteMember(true);
        if (mDeleteMembers != null) {
            for (CreateGroupUserDao member : mDeleteMembers) {
                CreateGroupUserInfo userInfo = new CreateGroupUserInfo();
                userInfo.setId(member.getUserId());
                userInfos.add(userInfo);
            }
            editGroup.setUsers(userInfos);
        }
        Type type = new TypeToken<BaseResult<List<MemberStatus>>>() {
        }.getType();
        ZAINARRequest<BaseResult<List<MemberStatus>>> deleteGroupMemberRequest = new ZAINARRequest<BaseResult<List<MemberStatus>>>(
                this, Request.Method.POST, deleteGroupMemberUrl, StringUtil.setObject(editGroup), type, false, new Response.Listener<BaseResult<List<MemberStatus>>>() {
            @Override
            public void onResponse(BaseResult<List<MemberStatus>> result) {
                String message = result.getMessage();
                String code = result.getCode();
                List<MemberStatus> data = result.getData();
                // Result codes: "1" clears the delete flags and reloads, "2" shows the server's
                // message, "3" wipes local data and opens the login screen with the back stack
                // cleared, and any other code shows a generic error.
                if ("1".equals(code)) {
                    dismissProgressDialog();
                    for (CreateGroupUserDao member : mDeleteMembers) {
                        member.setDeleteMember(false);
                        mCreateGroupUserImpl.updateCreateGroupUser(member);
                        setGroupMembers();
                    }
                } else if ("2".equals(code)) {
                    complain(message);
                } else if ("3".equals(code)) {
                    cleanData();
                    toActivityClearAll(LoginActivity.class, null);
                } else {
                    complain(getString(R.string.toast_unknown_error));
                }
                // The progress dialog is dismissed on every result code, not just on success.
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                dismissProgressDialog();
                // Network and HTTP failures go to the shared volleyError handling; the delete
                // flags stay set, so the next delete request sends those rows again.
                volleyError(arg0);
            }
        });
        VolleyUtil.addRequest(deleteGroupMemberRequest, PartyGroupMembersActivity.this);
    }

    private void setAdminRequest(String groupid) {
        // The progress dialog is shown before the request is built and is dismissed in both the
        // success and the error callback.
        showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
        String setAdminUrl = "https://api.example/v1_1_0/api/SetAdmin/SetAdmin";
        EditGroup editGroup = new EditGroup();
        GroupId group = new GroupId();
        group.setId(groupid);
        editGroup.setGroup(group);
        List<CreateGroupUserInfo> userInfos = new ArrayList<CreateGroupUserInfo>();
        new ArrayList<CreateGroupUserDao>();
        // Admin rows that are no longer members are sent with isAdmin 1. Admin rows that are still
        // members are sent with isAdmin 2, so both groups go in a single request.
        List<CreateGroupUserDao> admins = mCreateGroupUserImpl.getByIsMemberAndIsAdmin(false, true);
        if (admins != null) {
            for (CreateGroupUserDao member : admins) {
                CreateGroupUserInfo userInfo = new CreateGroupUserInfo();
                userInfo.setId(member.getUserId());
                userInfo.setIsAdmin(1);
                userInfos.add(userInfo);
            }

        }
        new ArrayList<CreateGroupUserDao>();
        // Both lists are merged into one users array. With one admin just taken out and no other
        // admins, the body carries a single entry with isAdmin 1.
        List<CreateGroupUserDao> adminAndMembers = mCreateGroupUserImpl.getByIsMemberAndIsAdmin(true, true);
        if (adminAndMembers != null) {
            for (CreateGroupUserDao member : adminAndMembers) {
                CreateGroupUserInfo userInfo = new CreateGroupUserInfo();
                userInfo.setId(member.getUserId());
                userInfo.setIsAdmin(2);
                userInfos.add(userInfo);
            }
        }
        editGroup.setUsers(userInfos);
        Type type = new TypeToken<BaseResult<List<MemberStatus>>>() {
        }.getType();
        ZAINARRequest<BaseResult<List<MemberStatus>>> setAdminRequest = new ZAINARRequest<BaseResult<List<MemberStatus>>>(
                PartyGroupMembersActivity.this, Request.Method.POST, setAdminUrl, StringUtil.setObject(editGroup), type, false, new Response.Listener<BaseResult<List<MemberStatus>>>() {
            @Override
            public void onResponse(BaseResult<List<MemberStatus>> result) {
                String message = result.getMessage();
                String code = result.getCode();
                List<MemberStatus> data = result.getData();
                if ("1".equals(code)) {
                    // On success the list is reloaded from the local store before the server's
                    // message is shown.
                    setGroupMembers();
                    dismissProgressDialog();
                    complain(message);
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
            public void onErrorResponse(VolleyError arg0) {
                dismissProgressDialog();
                volleyError(arg0);
            }
        });
        VolleyUtil.addRequest(setAdminRequest, PartyGroupMembersActivity.this);
    }


    //初始化汉语拼音首字母弹出提示框
    private void initPositions(List<String> datas) {
        mSections = new ArrayList<String>(); // 保存显示的字母
        mMap = new HashMap<String, List<String>>();
        mPositions = new ArrayList<Integer>();
        mIndexer = new HashMap<String, Integer>();
        for (int i = 0; i < datas.size(); i++) {
            // 按拼音首字母分组
            String firstOfEmailName = datas.get(i).substring(0, 1);// 拼音的首字母
            // 判断首字母是不是属于字母A--Z中的一个,是就显示，不是就归属到#中去
            if (firstOfEmailName.matches("^[a-z,A-Z].*$")) {
                // 首字母是否已经存在
                if (mSections.contains(firstOfEmailName)) {
                    mMap.get(firstOfEmailName).add(datas.get(i));
                } else {
                    mSections.add(firstOfEmailName);
                    List<String> tempList = new ArrayList<String>();
                    tempList.add(datas.get(i));
                    // 把首字母对应的拼音赋值给首字母
                    mMap.put(firstOfEmailName, tempList);
                }
            } else {
                // 非字母开头的情况
                if (mSections.contains("#")) {
                    mMap.get("#").add(datas.get(i));
                } else {
                    mSections.add("#");
                    List<String> tempList = new ArrayList<String>();
                    tempList.add(datas.get(i));
                    mMap.put("#", tempList);
                }
            }
        }
        // The headers are sorted after grouping, so the start rows below are right only when datas
        // is already in that same section order. The comparator and the admin going first keep it
        // that way.
        Collections.sort(mSections);// 对字母进行排序
        int position = 0;
        // Start rows add up the section sizes. Example: sections "#", "A", "B" holding 1, 2 and 3
        // rows give positions 0, 1 and 3.
        for (int i = 0; i < mSections.size(); i++) {
            mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中的位置
            mPositions.add(position);// 首字母在listview中位置，存入list中
            position += mMap.get(mSections.get(i)).size();// 根据首字母对应的成员占的行数来做累加，得到下一个首字母对应的position
        }

        mLetter.setOnItemClickListener(new BladeView.ItemClickListener() {
            @Override
            public void onItemClick(String s) {
                // Letters with no members have no entry here, so tapping them does nothing.
                if (mIndexer.get(s) != null) {
                    mLvMembers.setSelection(mIndexer.get(s));// 设置选中项
                }
            }
        });
        // A fresh header view is set on each reload, since initPositions runs from every
        // setGroupMembers call.
        mLvMembers.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(R.layout.listitem_header, mLvMembers, false));
    }
}
