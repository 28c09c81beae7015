/*
 * Lets the user mark group members as administrators, either for a group being created or for an
 * existing group. On create, the members stored through mCreateGroupUserImpl are loaded with
 * admins first, given a pinyin initial, sorted by it and grouped into letter sections that drive
 * the pinned-header list and the side letter bar. Tapping a row toggles that member's
 * pending-admin flag in storage. Confirming either writes the pending members as admins directly
 * (type 0) or posts them to the server first and writes them only on a success code (type 1).
 */
package com.fensano.zainar.activity.callgroup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.adapter.SelectAdminsAdapter;
import com.fensano.zainar.db.dao.CreateGroupUserDao;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.CreateGroupUserInfo;
import com.fensano.zainar.net.pojo.EditGroup;
import com.fensano.zainar.net.pojo.GroupId;
import com.fensano.zainar.net.pojo.MemberStatus;
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.BladeView;
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAdminsActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private PinnedHeaderListView mLvMembers;
	private Button mTvConfirm;
	private List<String> datas = new ArrayList<String>();
	private BladeView mLetter;
	private static String TAG = "SelectAdminsActivity";

	/**
	 * Section keys in sorted order; mPositions holds each section's starting row at the same
	 * index, mIndexer maps a key to that row, and mMap holds the pinyin entries per key.
	 */
	private List<String> mSections;
	private List<Integer> mPositions;
	private Map<String, Integer> mIndexer;
	private Map<String, List<String>> mMap;
	private List<CreateGroupUserDao> mCreateGroupAdminList;// 创建群的参与用户列表
	private SelectAdminsAdapter mSelectAdminsAdapter;// 群成员列表中的适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_users);
		mContext = this;
		Bundle data = getBundle();
		if (data != null) {
			// 选择类型：0 表示创建群，1 表示编辑已有的群
			selectType = data.getInt("select_type");
			mGroupId = data.getString("group_id");
			mGroupName = data.getString("group_name");
		}
		initView();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		// 添加确认执行添加地按钮事件
		case R.id.btn_title_confirm:
			// 防止按钮连续快速被点击
			if (StringUtil.isFastDoubleClick())
				return;
			// Only members with the pending-admin flag set are acted on; a null result closes the
			// screen without setting a result.
			List<CreateGroupUserDao> addAdmins = mCreateGroupUserImpl.getByIsAddAdmin(true);
			if (addAdmins == null) {
				finish();
				return;
			}
			// Any select type other than 0 or 1 does nothing, so the screen stays open.
			switch (selectType) {
			case 0:
				refreshDB(addAdmins);
				break;
			case 1:
				addGroupMemberRequest(mGroupId, addAdmins);
				break;
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears every pending flag so that choices abandoned with Back are not applied the next
		// time the screen opens.
		List<CreateGroupUserDao> addAdmins = mCreateGroupUserImpl.getByIsAddAdmin(true);
		if (addAdmins != null) {
			for (CreateGroupUserDao member : addAdmins) {
				member.setAddAdmin(false);
				mCreateGroupUserImpl.updateCreateGroupUser(member);
			}
		}
		finish();
	}

	private void initView() {
		enableConfirm();
		setTitle(getString(R.string.title_set_admin));
		mLvMembers = (PinnedHeaderListView) findViewById(R.id.lv_select_members);
		mTvConfirm = (Button) findViewById(R.id.btn_title_confirm);
		mLetter = (BladeView) findViewById(R.id.view_letter);
		mTvConfirm.setOnClickListener(this);
		mCreateGroupAdminList = new ArrayList<CreateGroupUserDao>();
		// Admins are added before non-admins, and because Collections.sort is stable, an admin
		// stays ahead of a non-admin whose pinyin is equal.
		List<CreateGroupUserDao> admins = mCreateGroupUserImpl.getByIsAdmin(true);
		List<CreateGroupUserDao> notAdmins = mCreateGroupUserImpl.getByIsAdmin(false);
		if (admins != null) {
			mCreateGroupAdminList.addAll(admins);
		}
		if (notAdmins != null) {
			mCreateGroupAdminList.addAll(notAdmins);
		}

		for (int i = 0; i < mCreateGroupAdminList.size(); i++) {
			mCreateGroupAdminList
					.get(i)
					.setPinYin(
							StringUtil.getPinYinHeadChar(mCreateGroupAdminList
									.get(i).getNickName()));
		}
		// Sorting by pinyin makes the entries of each initial a contiguous run, which the row
		// offsets computed in initPositions depend on.
		Collections.sort(mCreateGroupAdminList,
				new Comparator<CreateGroupUserDao>() {
					@Override
					public int compare(CreateGroupUserDao o1,
							CreateGroupUserDao o2) {
						return o1
								.getPinYin()
								.compareTo(
										o2.getPinYin());
					}
				});
		// datas follows the adapter's list order exactly, so the section offsets derived from it
		// are valid adapter positions.
		for (int i = 0; i < mCreateGroupAdminList.size(); i++) {
			datas.add(mCreateGroupAdminList.get(i).getPinYin());
		}
		initPositions(datas);
		mSelectAdminsAdapter = new SelectAdminsAdapter(mContext, mSections,
				mPositions, mCreateGroupAdminList);
		mSelectAdminsAdapter
				.setAdapterListener(new SelectAdminsAdapter.OnSelectAdminAdapterListener() {
					@Override
					public void onItemClick(int pos) {
						boolean isAdmin = mCreateGroupAdminList.get(pos).isAdmin();
						boolean isAddAdmin = mCreateGroupAdminList.get(pos).isAddAdmin();
						int userId = mCreateGroupAdminList.get(pos).getUserId();
						CreateGroupUserDao memberDB = mCreateGroupUserImpl.getCreateGroupUserByUserId(userId);
						// The stored record decides this, so members who already hold admin rights
						// cannot be toggled off here.
						if (memberDB.isAdmin()) {
							return;
						}
						mCreateGroupAdminList.get(pos).setAddAdmin(!isAddAdmin);
						// admin is forced to false before saving so that only the pending flag
						// changes in storage; the in-memory admin flag is then flipped to mirror
						// the selection for display, e.g. false to true on the first tap and back
						// to false on the second.
						mCreateGroupAdminList.get(pos).setAdmin(false);
						mCreateGroupUserImpl.updateCreateGroupUser(mCreateGroupAdminList.get(pos));
						mCreateGroupAdminList.get(pos).setAdmin(!isAdmin ? true : false);
						mSelectAdminsAdapter.notifyDataSetChanged();
					}
				});
		mLvMembers.setAdapter(mSelectAdminsAdapter);
		mLvMembers.setOnScrollListener(mSelectAdminsAdapter);
	}

	// 添加管理员的请求
	private void addGroupMemberRequest(String groupId, final List<CreateGroupUserDao> addAdmins) {
		String requestURL = "https://service.example/v1_1_0/api/AddGroupMember/AddGroupMember";
		EditGroup editGroup = new EditGroup();
		GroupId group = new GroupId();
		group.setId(groupId);
		editGroup.setGroup(group);
		List<CreateGroupUserInfo> users = new ArrayList<CreateGroupUserInfo>();
		for (CreateGroupUserDao user : addAdmins) {
			CreateGroupUserInfo userInfo = new CreateGroupUserInfo();
			userInfo.setId(user.getUserId());
			// Members who are already in the group are sent with the value 2 and all others with
			// 1.
			if (user.isMember()) {
				userInfo.setIsAdmin(2);
			} else {
				userInfo.setIsAdmin(1);
			}
			users.add(userInfo);
		}
		editGroup.setUsers(users);
		Type type = new TypeToken<BaseResult<List<MemberStatus>>>() {
		}.getType();
		ZAINARRequest<BaseResult<List<MemberStatus>>> addGroupMember = new ZAINARRequest<BaseResult<List<MemberStatus>>>(
				this, Method.POST, requestURL, StringUtil.setObject(editGroup),
				type, false,
				new Response.Listener<BaseResult<List<MemberStatus>>>() {
					@Override
					public void onResponse(
							BaseResult<List<MemberStatus>> arg0) {
						LogHelper.i(TAG, "<AddGroupMemberRequest>--"
								+ "<onResponse>--" + "服务器返回的JSon数据： arg0 = "
								+ arg0);
						String message = arg0.getMessage();
						String code = arg0.getCode();
						List<MemberStatus> data = arg0.getData();
						LogHelper.i(TAG, "<AddGroupMemberRequest>--"
								+ "<onResponse>--" + "服务器返回的JSon数据：  message = "
								+ message);
						LogHelper.i(TAG, "<AddGroupMemberRequest>--"
								+ "<onResponse>--" + "服务器返回的JSon数据：  code = "
								+ code);
						LogHelper.i(TAG, "<AddGroupMemberRequest>--"
								+ "<onResponse>--" + "服务器返回的JSon数据：  data = "
								+ data);
						// Code "1" saves the promotions and finishes, "2" shows the server's
						// message, and "3" clears local data and restarts at the login screen with
						// the back stack cleared; the dialog is dismissed after every branch.
						if ("1".equals(code)) {
							dismissProgressDialog();
							refreshDB(addAdmins);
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
		VolleyUtil.addRequest(addGroupMember, this);
	}

	/**
	 * 刷新数据库
	 */
	private void refreshDB(List<CreateGroupUserDao> addAdmins) {
		// Each member is promoted and its pending flag cleared before saving, then result code
		// 4007 is returned to the caller.
		for (CreateGroupUserDao member : addAdmins) {
			member.setAddAdmin(false);
			member.setAdmin(true);
			mCreateGroupUserImpl.updateCreateGroupUser(member);
		}
		Intent intent = new Intent();
		setResult(4007, intent);
		finish();
	}

    /**
     * 获取按字母排序的列表数据
     */
    private void initPositions(List<String> datas) {
        mSections = new ArrayList<String>();
        mMap = new HashMap<String, List<String>>();
        mPositions = new ArrayList<Integer>();
        mIndexer = new HashMap<String, Integer>();
        for (int i = 0; i < datas.size(); i++) {
            // 当前汉语拼音首字母
            String currentStr = datas.get(i).substring(0, 1);
            // A character accepted by the pattern gets its own section, case kept as is; anything
            // else is pooled under "#".
            if (currentStr.matches("^[a-z,A-Z].*$")) {
                if (mSections.contains(currentStr)) {
                    mMap.get(currentStr).add(datas.get(i));
                } else {
                    mSections.add(currentStr);
                    List<String> list = new ArrayList<String>();
                    list.add(datas.get(i));
                    mMap.put(currentStr, list);
                }
            } else {
                if (mSections.contains("#")) {
                    mMap.get("#").add(datas.get(i));
                } else {
                    mSections.add("#");
                    List<String> list = new ArrayList<String>();
                    list.add(datas.get(i));
                    mMap.put("#", list);
                }
            }
        }

        // "#" sorts before the letters because its character code is lower than theirs.
        Collections.sort(mSections);
        int position = 0;
        // Offsets accumulate section sizes: with A holding 2 entries and B holding 3, A starts at
        // row 0 and B starts at row 2.
        for (int i = 0; i < mSections.size(); i++) {
            mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置
            mPositions.add(position);// 首字母在listview中位置，存入list中
            position += mMap.get(mSections.get(i)).size();// 计算下一个首字母在listview的位置
        }

        mLetter.setOnItemClickListener(new BladeView.ItemClickListener() {
            @Override
            public void onItemClick(String s) {
                // Letters on the bar that have no section are ignored, so tapping them does not
                // move the list.
                if (mIndexer.get(s) != null) {
                    mLvMembers.setSelection(mIndexer.get(s));
                }
            }
        });

        // The header is inflated against the list for layout parameters but not attached, since
        // the list draws it itself as the pinned header.
        mLvMembers.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(
                R.layout.listitem_header, mLvMembers, false));

    }

}
