/*
 * Shows the locally stored group members in an alphabetically sectioned list and lets the user
 * promote or remove one by long-pressing it. setGroupMembers reads members from the local store,
 * tags each with the pinyin head characters of its nickname and sorts by that key. initPositions
 * then splits the sorted keys into letter sections whose start indexes feed both the adapter and
 * the letter bar. A long press opens an options dialog whose choices update the local store first
 * and post the change to the server only when select_type is 1. A successful reply triggers a
 * reload, and every reload rebuilds the adapter from scratch.
 */
package com.fensano.zainar.activity.callgroup;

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
import com.fensano.zainar.util.LogHelper;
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

public class CallGroupMembersActivity extends BaseActivity {

	private Context mContext;
	private List<CreateGroupUserDao> mMembers = new ArrayList<>();
	private PinnedHeaderListView mLvMembers;
	private List<String> mSections;
	private Map<String, List<String>> mMap;//字母作为key，字母开头名字作为value
	/**
	 * Start index in mMembers of each section, in the same order as mSections; built by
	 * initPositions.
	 */
	private List<Integer> mPositions;
	/**
	 * Maps each section label to its start index, so the letter bar can jump the list to it.
	 */
	private Map<String, Integer> mIndexer;
	private BladeView mLetter;
	private GroupUsersAdapter mCreateGroupMembersAdapter;
	private GroupUserOptionsDialog mGroupUserOptionsDialog;
	/**
	 * Members flagged for deletion when the delete request was built; the success handler clears
	 * their flag.
	 */
	private List<CreateGroupUserDao> mDeleteMembers;
	private String TAG = "GroupMembersActivity";
	/**
	 * Pinyin keys of mMembers, index-aligned with it.
	 */
	private List<String> datas = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_create_group_users);
		mContext = this;
		// Reads the launch options; select_type 1 makes later edits go to the server as well as
		// the local store.
		Bundle bundle = getBundle();
		if (bundle != null) {
			selectType = bundle.getInt("select_type");
			mGroupId = bundle.getString("group_id");
			mGroupName = bundle.getString("group_name");
		}
		initView();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Always reports result code 4007 with an empty intent, whatever was changed here.
		setResult(4007, intent);
		finish();
	}

	private void initView() {
		setTitle(getString(R.string.title_create_group_member));
		mLvMembers = (PinnedHeaderListView) findViewById(R.id.lv_create_group_users);
		mLetter = (BladeView) findViewById(R.id.view_letter);
		setGroupMembers();
	}

	private void setGroupMembers() {
		// Both lists are cleared because this runs again after every edit; without it entries
		// would duplicate.
		mMembers.clear();
		datas.clear();
		List<CreateGroupUserDao> members = mCreateGroupUserImpl.getByIsMember(true);
		if (members != null) {
			for (int i = 0; i < members.size(); i++) {
				// The pinyin head characters become the sort and section key; a null key would
				// fail in the comparator and an empty one in initPositions.
				members.get(i).setPinYin(StringUtil.getPinYinHeadChar(members.get(i).getNickName()));
			}
			// Sorting must happen before initPositions, which assumes members sharing a first
			// character sit next to each other.
			Collections.sort(members, new Comparator<CreateGroupUserDao>() {
				@Override
				public int compare(CreateGroupUserDao lhs, CreateGroupUserDao rhs) {
					return lhs.getPinYin().compareTo(rhs.getPinYin());
				}
			});
			mMembers.addAll(members);
		}
		for (int i = 0; i < mMembers.size(); i++) {
			datas.add(mMembers.get(i).getPinYin());
		}
		initPositions(datas);
		// A fresh adapter is built on each reload from the section labels, their start indexes,
		// the members and the configured user id.
		mCreateGroupMembersAdapter = new GroupUsersAdapter(mContext, mSections, mPositions, mMembers, getConfig()
				.getId(), selectType);
		mCreateGroupMembersAdapter
				.setAdapterListener(new GroupUsersAdapter.OnGroupUserAdapterListener() {
					@Override
					public void onLongTimeClick(int position) {
						CreateGroupUserDao createGroupUser = mMembers.get(position);
						// isMe is passed as true only when the pressed member's id equals the
						// configured user id.
						if (getConfig().getId() == createGroupUser.getUserId()) {
							getGroupUserOptionsDialog(position, true, createGroupUser.isAdmin(), createGroupUser
									.isMember());
						} else {
							getGroupUserOptionsDialog(position, false, createGroupUser.isAdmin(), createGroupUser
									.isMember());
						}
					}
				});
		mLvMembers.setAdapter(mCreateGroupMembersAdapter);
		// The adapter also serves as the list's scroll listener.
		mLvMembers.setOnScrollListener(mCreateGroupMembersAdapter);
	}

	/**
	 * dialog
	 *
	 * @param position
	 * @param isMe
	 * @param isAdmin
	 * @param isMember
	 */
	protected void getGroupUserOptionsDialog(final int position, boolean isMe, final boolean isAdmin, boolean isMember) {
		// A new dialog is built only when none is showing, so a second long press cannot stack
		// dialogs; position and isAdmin are fixed at this moment.
		if (mGroupUserOptionsDialog == null || !mGroupUserOptionsDialog.isShowing()) {
			mGroupUserOptionsDialog = new GroupUserOptionsDialog(this, R.style.NormalDialog,
					new GroupUserOptionsDialog.GroupUserOptionsDialogButtonListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btn_first_option:
								mGroupUserOptionsDialog.dismiss();
								// Promote marks the member admin locally; with selectType 1 the
								// whole admin list is then resent.
								CreateGroupUserDao mUserannotation = mMembers.get(position);
								mUserannotation.setAdmin(true);
								mCreateGroupUserImpl.updateCreateGroupUser(mUserannotation);
								if (1 == selectType) {
									setAdminRequest(mGroupId);
								}
								break;
							case R.id.btn_second_option:
								mGroupUserOptionsDialog.dismiss();
								CreateGroupUserDao createGroupUser = mMembers.get(position);
								// With selectType 1 an admin is removed by clearing its member
								// flag and resending the admin list, where it now goes out with
								// isAdmin 1; a non-admin is flagged for deletion and a delete
								// request follows.
								if (1 == selectType) {
									if (isAdmin) {
										createGroupUser.setMember(false);
										mCreateGroupUserImpl.updateCreateGroupUser(createGroupUser);
										setAdminRequest(mGroupId);
									} else {
										createGroupUser.setMember(false);
										createGroupUser.setDeleteMember(true);
										mCreateGroupUserImpl.updateCreateGroupUser(createGroupUser);
										deleteGroupMemberRequest(mGroupId);
									}

								} else {
									// Without server sync the change is only local, so the list is
									// reloaded directly.
									createGroupUser.setMember(false);
									mCreateGroupUserImpl.updateCreateGroupUser(createGroupUser);
									setGroupMembers();
								}
								break;
							case R.id.btn_cancel:
								mGroupUserOptionsDialog.dismiss();
								break;
							}
						}
					}, getResources().getString(R.string.dialog_set_admin),
					getResources().getString(R.string.dialog_delete), isMe, isAdmin, isMember);
			mGroupUserOptionsDialog.show();
		}
	}

	/**
	 * delete Group Member Request
	 */
	private void deleteGroupMemberRequest(String GroupIds) {
		// Sends every member currently flagged for deletion, not only the pressed one, because
		// flags are cleared only on success. No progress dialog is shown here, though the handlers
		// dismiss one.
		String url = "https://app.example/v1_1_0/api/DeleteGroupMember/DeleteGroupMember";

		EditGroup editGroup = new EditGroup();
		GroupId group = new GroupId();
		group.setId(GroupIds);
		editGroup.setGroup(group);

		List<CreateGroupUserInfo> users = new ArrayList<>();
		CreateGroupUserInfo user;
		mDeleteMembers = new ArrayList<>();
		mDeleteMembers = mCreateGroupUserImpl.getByIsDeleteMember(true);
		// If the query returns null, the users field is left unset.
		if (mDeleteMembers != null) {
			for (CreateGroupUserDao g : mDeleteMembers) {
				user = new CreateGroupUserInfo();
				user.setId(g.getUserId());
				users.add(user);
			}
			editGroup.setUsers(users);
		}

		Type type = new TypeToken<BaseResult<List<MemberStatus>>>() {}.getType();

		ZAINARRequest<BaseResult<List<MemberStatus>>> mRequest = new ZAINARRequest<BaseResult<List<MemberStatus>>>(
				this, Request.Method.POST, url, StringUtil.setObject(editGroup), type, false,
				new Response.Listener<BaseResult<List<MemberStatus>>>() {
							@Override
							public void onResponse(BaseResult<List<MemberStatus>> arg0) {
								LogHelper.i(TAG, "<deleteGroupMemberRequest>--<onResponse>--" + "服务器返回的JSon数据： arg0 = " + arg0);
								String message = arg0.getMessage();
								String code = arg0.getCode();
								List<MemberStatus> data = arg0.getData();
								LogHelper.i(TAG, "<deleteGroupMemberRequest>--<onResponse>--" + "服务器返回的JSon数据： "
										+ " message = " + message);
								LogHelper.i(TAG, "<deleteGroupMemberRequest>--<onResponse>--" + "服务器返回的JSon数据： "
										+ " code = " + code);
								LogHelper.i(TAG, "<deleteGroupMemberRequest>--<onResponse>--" + "服务器返回的JSon数据： "
										+ " data = " + data);

								// Code 1 clears each sent member's deletion flag and reloads the
								// list; code 2 shows the server message; code 3 clears stored data
								// and opens login with the back stack cleared; anything else shows
								// an unknown-error toast.
								if ("1".equals(code)) {
									dismissProgressDialog();
									for (CreateGroupUserDao g : mDeleteMembers) {
										g.setDeleteMember(false);
										mCreateGroupUserImpl.updateCreateGroupUser(g);
										setGroupMembers();
									}
									complain(message);
								} else if ("2".equals(code)) {
									complain(message);
								} else if ("3".equals(code)) {
									cleanData();
									toActivityClearAll(LoginActivity.class, null);
								} else {
									complain(getString(R.string.toast_unknown_error));
								}
								// Runs after every branch, so the dialog closes whatever the code.
								dismissProgressDialog();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								// Network or parse failures skip the code checks and go to the
								// shared error handler.
								dismissProgressDialog();
								volleyError(arg0);
							}
						});
		VolleyUtil.addRequest(mRequest, this);
	}

	/**
	 * 设置群管理
	 * @param GroupId
	 */
	private void setAdminRequest(String GroupId) {
		// The progress dialog shown here is dismissed by whichever listener runs.
		showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
		String url = "https://app.example/v1_1_0/api/SetAdmin/SetAdmin";

		EditGroup editGroup = new EditGroup();
		GroupId group = new GroupId();
		group.setId(GroupId);
		editGroup.setGroup(group);

		List<CreateGroupUserInfo> users = new ArrayList<>();
		CreateGroupUserInfo user;
		// Non-members still flagged admin go out with isAdmin 1, member admins with isAdmin 2; one
		// removed admin plus two current admins gives three entries with values 1, 2, 2.
		List<CreateGroupUserDao> isAdmins = mCreateGroupUserImpl.getByIsMemberAndIsAdmin(false, true);
		if (isAdmins != null) {
			for (CreateGroupUserDao g : isAdmins) {
				user = new CreateGroupUserInfo();
				user.setId(g.getUserId());
				user.setIsAdmin(1);
				users.add(user);
			}
		}
		List<CreateGroupUserDao> isAdminsEmbers = mCreateGroupUserImpl.getByIsMemberAndIsAdmin(true, true);
		if (isAdminsEmbers != null) {
			for (CreateGroupUserDao g : isAdminsEmbers) {
				user = new CreateGroupUserInfo();
				user.setId(g.getUserId());
				user.setIsAdmin(2);
				users.add(user);
			}
		}
		// users is always set, empty when neither query returns anything.
		editGroup.setUsers(users);

		Type type = new TypeToken<BaseResult<List<MemberStatus>>>() {}.getType();

		ZAINARRequest<BaseResult<List<MemberStatus>>> mRequest = new ZAINARRequest<BaseResult<List<MemberStatus>>>(
				this, Request.Method.POST, url, StringUtil.setObject(editGroup), type, false,
				new Response.Listener<BaseResult<List<MemberStatus>>>() {
							@Override
							public void onResponse(BaseResult<List<MemberStatus>> arg0) {
								LogHelper.i(TAG, "<AddGroupMemberRequest>--<onResponse>--" + "服务器返回的JSon数据： arg0 = " + arg0);
								String message = arg0.getMessage();
								String code = arg0.getCode();
								List<MemberStatus> data = arg0.getData();
								LogHelper.i(TAG, "<AddGroupMemberRequest>--<onResponse>--" + "服务器返回的JSon数据： "
										+ " message = " + message);
								LogHelper.i(TAG, "<AddGroupMemberRequest>--<onResponse>--" + "服务器返回的JSon数据： "
										+ " code = " + code);
								LogHelper.i(TAG, "<AddGroupMemberRequest>--<onResponse>--" + "服务器返回的JSon数据： "
										+ " data = " + data);

								// Same code handling as the delete reply; success only reloads the
								// list before showing the message.
								if ("1".equals(code)) {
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
		VolleyUtil.addRequest(mRequest, this);
	}		
	
	
	
	/**
	 * Groups the sorted keys by first character, then records each section's start index; keys A,
	 * A, B, Z give sections A, B, Z starting at 0, 2, 3.
	 */
	private void initPositions(List<String> datas) {
		mSections = new ArrayList<>();
		mMap = new HashMap<>();
		mPositions = new ArrayList<>();
		mIndexer = new HashMap<>();

		String firstChar;
		List<String> sectionDatas;
		for (int position = 0; position < datas.size(); ++position) {
			// Each key must be non-empty or substring throws; upper and lower case letters form
			// separate sections.
			firstChar = datas.get(position).substring(0, 1);
			if (firstChar.matches("^[a-z,A-Z].*$")) { //  如果是字母开头
				// 含有该字母为键的，直接添加
				if (mSections.contains(firstChar)) {
					mMap.get(firstChar).add(datas.get(position));
				} else {
					// 不含有该字母为键的，重新创建集合，并保存
					mSections.add(firstChar);
					sectionDatas = new ArrayList<String>();
					sectionDatas.add(datas.get(position));
					mMap.put(firstChar, sectionDatas);
				}
			} else {
				// Every key not starting with a letter joins one shared # section.
				if (mSections.contains("#")) {
					mMap.get("#").add(datas.get(position));
				} else {
					mSections.add("#");
					sectionDatas = new ArrayList<String>();
					sectionDatas.add(datas.get(position));
					mMap.put("#", sectionDatas);
				}
			}
		}
		// 对key进行排序
		Collections.sort(mSections);
		// 保存 每个section的位置，生成位置集合
		int position = 0;
		// Sections are in plain string order, so # precedes every letter; the running total is
		// right only when this order matches the member order.
		for (int i = 0; i < mSections.size(); i++) {
			mIndexer.put(mSections.get(i), position);
			mPositions.add(position);
			position += mMap.get(mSections.get(i)).size();
		}
		mLetter.setOnItemClickListener(new BladeView.ItemClickListener() {
			@Override
			public void onItemClick(String s) {
				// Labels with no members are ignored.
				if (mIndexer.get(s) != null) {
					mLvMembers.setSelection(mIndexer.get(s));
				}
			}
		});
		// The header view is inflated against the list for layout params but not attached to it.
		mLvMembers.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(R.layout.listitem_header, mLvMembers, false));

	}
}
