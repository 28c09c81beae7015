/*
 * Lets the user pick people to add to a group from locally stored candidate users, shown in an
 * alphabetical list with pinned section headers and a letter index. Selection state lives in the
 * database through mCreateGroupUserImpl. Tapping a row flips the pending add flag of a non-member.
 * Confirming either marks the flagged users as members directly (select type 0) or first posts
 * them to the server (select type 1), and pressing back clears the flags. setData sorts
 * mCreateGroupMemberList by pinyin, builds the sections and rebuilds the adapter; it runs on
 * start, after an import returns, and on every search change.
 */
package com.fensano.zainar.activity.callgroup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.activity.partygroup.PartyGroupImportActivity;
import com.fensano.zainar.adapter.SelectMembersAdapter;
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
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectMembersActivity extends BaseActivity implements
		View.OnClickListener, SearchView.OnQueryTextListener {
	private static String TAG = SelectMembersActivity.class.getSimpleName();
	private SearchView mSearchView;
	private Button mTvConfirm;
	private PinnedHeaderListView mLvMembers;
	private BladeView mLetter;
	private SelectMembersAdapter mSelectMembersAdapter;
	/**
	 * Pinyin keys kept in the same order as the sorted mCreateGroupMemberList; cleared and
	 * refilled on every setData call.
	 */
	private List<String> datas = new ArrayList<String>();;
	/**
	 * Sorted section labels; mPositions holds each section's first list index, mIndexer maps a
	 * label to that index, and mMap maps a label to the pinyin strings it contains.
	 */
	private List<String> mSections;
	private Map<String, List<String>> mMap;
	private List<Integer> mPositions;
	private Map<String, Integer> mIndexer;
	private List<CreateGroupUserDao> mCreateGroupMemberList;
	private Context mContext;
	private TextView mTvNodata;
	private RelativeLayout mRlyImport;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_select_members);
		mContext = SelectMembersActivity.this;
		Bundle bundle = getBundle();
		if (bundle != null) {
			// select_type decides what confirm does: 0 updates only the local database, 1 first
			// sends the picks to the server for group_id.
			selectType = bundle.getInt("select_type");
			mGroupId = bundle.getString("group_id");
			mGroupName = bundle.getString("group_name");
		}
		initView();
	}

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);

		switch (arg0.getId()) {
		case R.id.rl_import_group:
			Intent intent = new Intent(this, PartyGroupImportActivity.class);
			// Request code 4039 is matched in onActivityResult to reload the list after an import.
			startActivityForResult(intent, 4039);
			break;
		case R.id.btn_title_confirm:
			// Double-click guard keeps a second tap from updating the database or sending the
			// request twice.
			if (!StringUtil.isFastDoubleClick()) {
				List<CreateGroupUserDao> addMembers = mCreateGroupUserImpl
						.getByIsAddMember(true);
				// A null lookup result finishes the screen with no changes; a select type other
				// than 0 or 1 does nothing and the screen stays open.
				if (addMembers != null) {
					switch (selectType) {
					case 0:// 点选到该界面
						refreshDB(addMembers);
						break;

					case 1:
						addGroupMemberRequest(mGroupId, addMembers);
						break;
					}
				} else {
					finish();
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4039) {
			// After a successful import, every stored user replaces the shown list; a null or
			// empty result leaves the current list as it is.
			if (resultCode == RESULT_OK) {
				List<CreateGroupUserDao> list = mCreateGroupUserImpl
						.queryForAll();
				if (list!=null&&!list.isEmpty()) {
					mCreateGroupMemberList.clear();
					mCreateGroupMemberList.addAll(list);
					setData();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 更新之前选择的被updata字段为false
		List<CreateGroupUserDao> addMembers = mCreateGroupUserImpl
				.getByIsAddMember(true);
		if (addMembers != null) {
			for (CreateGroupUserDao createGroupUserDao : addMembers) {
				createGroupUserDao.setAddMember(false);
				mCreateGroupUserImpl.updateCreateGroupUser(createGroupUserDao);
			}
		}
		finish();
	}

	private void initView() {
		enableConfirm();
		setTitle(getString(R.string.title_add_member));
		mSearchView = (SearchView) findViewById(R.id.sv_search);
		mSearchView.setQueryHint(getString(R.string.hint_input_nickname));
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setSubmitButtonEnabled(false);
		mSearchView.setIconifiedByDefault(false);

		mRlyImport = (RelativeLayout) findViewById(R.id.rl_import_group);
		mRlyImport.setOnClickListener(this);

		mTvNodata = (TextView) findViewById(R.id.tv_no_data);
		mLvMembers = (PinnedHeaderListView) findViewById(R.id.lv_select_members);
		mTvConfirm = (Button) findViewById(R.id.btn_title_confirm);
		mLetter = (BladeView) findViewById(R.id.view_letter);
		mTvConfirm.setOnClickListener(this);

		// Members are added before non-members. Collections.sort is stable, so within equal pinyin
		// keys members stay first after setData sorts.
		mCreateGroupMemberList = new ArrayList<CreateGroupUserDao>();
		List<CreateGroupUserDao> members = mCreateGroupUserImpl
				.getByIsMember(true);
		List<CreateGroupUserDao> notMembers = mCreateGroupUserImpl
				.getByIsMember(false);
		if (members != null) {
			mCreateGroupMemberList.addAll(members);
		}
		if (notMembers != null) {
			mCreateGroupMemberList.addAll(notMembers);
		}

		setData();
	}

	private void setData() {
		Collections.sort(mCreateGroupMemberList,
				new Comparator<CreateGroupUserDao>() {
					@Override
					public int compare(CreateGroupUserDao arg0,
							CreateGroupUserDao arg1) {
						// Equal keys tie, "@" sorts after every other key, and "#" sorts before
						// every other key; otherwise plain string order applies. For example,
						// ("@", "abc") returns 1 and ("#", "abc") returns -1.
						if (arg0.getPinYin().equals(arg1.getPinYin())) {
							return 0;
						} else if (arg0.getPinYin().equals("@")
								|| arg1.getPinYin().equals("#")) {
							return 1;
						} else if (arg0.getPinYin().equals("#")
								|| arg1.getPinYin().equals("@")) {
							return -1;
						} else {
							return arg0.getPinYin().compareTo(arg1.getPinYin());
						}
					}
				});
		datas.clear();
		for (int i = 0; i < mCreateGroupMemberList.size(); i++) {
			datas.add(mCreateGroupMemberList.get(i).getPinYin());
		}

		initPositions(datas);

		// A new adapter is built on each call, so the click listener and scroll listener must be
		// attached again each time.
		mSelectMembersAdapter = new SelectMembersAdapter(mContext, mSections,
				mPositions, mCreateGroupMemberList);

		mSelectMembersAdapter
				.setAdapterListener(new SelectMembersAdapter.OnSelectMemberAdapterListener() {

					@Override
					public void onItemClick(int position) {
						boolean selected;
						CreateGroupUserDao createUser = mCreateGroupMemberList
								.get(position);
						selected = createUser.isMember();
						selected = createUser.isAddMember();
						// The new state is the opposite of the row's current pending add flag.
						selected = !selected;// 选择与否
						int userId = mCreateGroupMemberList.get(position)
								.getUserId();// 被选择者的id
						CreateGroupUserDao createUserDB = mCreateGroupUserImpl
								.getCreateGroupUserByUserId(userId);
						// The stored record is checked so that people who are already members
						// cannot be toggled; taps on them are ignored.
						if (!createUserDB.isMember()) {
							createUser.setAddMember(selected);
							createUser.setMember(false);
							mCreateGroupUserImpl
									.updateCreateGroupUser(createUser);// 更新数据库

							mSelectMembersAdapter.notifyDataSetChanged();// 更新视图
						}

					}
				});
		mLvMembers.setAdapter(mSelectMembersAdapter);
		mLvMembers.setOnScrollListener(mSelectMembersAdapter);
	}

	/**
	 * 添加成员
	 */
	private void addGroupMemberRequest(String groupId,
			final List<CreateGroupUserDao> addMembers) {

		String addGroupUrl = "https://api.example/v1_1_0/api/AddGroupMember/AddGroupMember";
		EditGroup editGroup = new EditGroup();
		GroupId group = new GroupId();
		group.setId(groupId);
		editGroup.setGroup(group);

		List<CreateGroupUserInfo> users = new ArrayList<CreateGroupUserInfo>();
		for (CreateGroupUserDao member : addMembers) {
			CreateGroupUserInfo userInfo = new CreateGroupUserInfo();
			userInfo.setId(member.getUserId());
			// An admin is sent as 2 and everyone else as 0.
			if (member.isAdmin()) {
				userInfo.setIsAdmin(2);

			} else {
				userInfo.setIsAdmin(0);
			}

			users.add(userInfo);
		}
		editGroup.setUsers(users);
		// A TypeToken keeps the full generic result type so that the response body can be parsed
		// into BaseResult of a MemberStatus list.
		Type type = new TypeToken<BaseResult<List<MemberStatus>>>() {
		}.getType();
		ZAINARRequest<BaseResult<List<MemberStatus>>> addGroupRequest = new ZAINARRequest<BaseResult<List<MemberStatus>>>(
				this, Request.Method.POST, addGroupUrl,
				StringUtil.setObject(editGroup), type, false,
				new Response.Listener<BaseResult<List<MemberStatus>>>() {

					@Override
					public void onResponse(
							BaseResult<List<MemberStatus>> response) {
						String message = response.getMessage();
						String code = response.getCode();
						List<MemberStatus> membersStatuses = response.getData();
						// Code "1" commits the picks locally and closes the screen, "2" shows the
						// server's message, and "3" clears stored data and restarts at login. Any
						// other code shows a generic error, and the progress dialog is dismissed
						// after every branch.
						if ("1".equals(code)) {
							dismissProgressDialog();
							refreshDB(addMembers);
						} else if ("2".equals(code)) {
							complain(message);
						} else if ("3".equals(code)) {
							cleanData();
							toActivityClearAll(LoginActivity.class, null);// 重新登录
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
						dismissProgressDialog();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						volleyError(error);
					}

				});
		VolleyUtil.addRequest(addGroupRequest, this);
	}

	/**
	 * 更新数据库,添加选择的成员
	 * 
	 * @param addMembers
	 */
	private void refreshDB(List<CreateGroupUserDao> addMembers) {
		// Each pending user becomes a member with the pending flag cleared, then result code 4007
		// is returned to the caller.
		for (CreateGroupUserDao createGroupUserDao : addMembers) {
			createGroupUserDao.setAddMember(false);
			createGroupUserDao.setMember(true);
			mCreateGroupUserImpl.updateCreateGroupUser(createGroupUserDao);
		}
		Intent intent = new Intent();
		setResult(4007, intent);
		finish();
	}

	private void initPositions(List<String> datas) {
		mSections = new ArrayList<String>();
		mMap = new HashMap<String, List<String>>();
		mPositions = new ArrayList<Integer>();
		mIndexer = new HashMap<String, Integer>();

		// Groups keys by their first character. A letter starts or extends its own section, and
		// any other first character goes to "#".
		for (int i = 0; i < datas.size(); i++) {
			String section;
			section = datas.get(i).substring(0, 1);
			// Applied to a single character, this pattern accepts ASCII letters and a comma.
			// Matching is case-sensitive, so "a" and "A" form separate sections.
			if (section.matches("^[a-z,A-Z].*$")) {
				if (mSections.contains(section)) {
					mMap.get(section).add(datas.get(i));
				} else {
					mSections.add(section);
					List<String> list = new ArrayList<String>();
					list.add(datas.get(i));
					mMap.put(section, list);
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

		// Natural string order puts "#" before uppercase letters and uppercase letters before
		// lowercase ones.
		Collections.sort(mSections);

		int position = 0;
		// Positions are running totals of section sizes. For example, keys abc, ade, bo and zz
		// give sections a, b and z of sizes 2, 1 and 1, so they start at 0, 2 and 3.
		for (int i = 0; i < mSections.size(); i++) {
			mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置
			mPositions.add(position);// 存入list中，首字母在listview中位置
			position += mMap.get(mSections.get(i)).size();// 计算下一个首字母在listview的位置
		}

		mLetter.setOnItemClickListener(new BladeView.ItemClickListener() {
			@Override
			public void onItemClick(String s) {
				// Index letters with no matching section are ignored.
				if (mIndexer.get(s) != null) {
					mLvMembers.setSelection(mIndexer.get(s));
				}
			}
		});
		// A fresh header view is inflated on every rebuild.
		mLvMembers.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(
				R.layout.listitem_header, mLvMembers, false));

	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit handling to the SearchView; the submit button is disabled
		// in initView.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Every keystroke runs a new nickname query against the database and rebuilds the list.
		searchItem(newText);
		return false;
	}

	/**
	 * 根据昵称查找
	 * 
	 * @param newText
	 */
	private void searchItem(String newText) {
		List<CreateGroupUserDao> user = mCreateGroupUserImpl
				.getCreateUserByNickname(newText);
		// A non-null result replaces the list even when it is empty, in which case the no-data
		// text stays hidden. A null result empties the list and shows that text.
		if (user != null) {
			mTvNodata.setVisibility(View.GONE);
			mCreateGroupMemberList.clear();
			mCreateGroupMemberList.addAll(user);
		} else {
			mTvNodata.setVisibility(View.VISIBLE);
			mCreateGroupMemberList.clear();
		}
		setData();
	}
}
