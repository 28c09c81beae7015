/*
 * Shows the group's administrators, read from the local group-user store, as a list sorted by the
 * pinyin of their nicknames with a letter index bar beside it. A long press opens an options
 * dialog. Its choices first write flags on the local row. When select type is 1, they then post
 * the flagged rows to the SetAdmin or DeleteGroupMember endpoint, and clear the flags and rebuild
 * the list only when the reply code is "1". setGroupAdmins and initPositions run together on every
 * rebuild, so the adapter's section starts match the order of mAdmins.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallGroupAdminsActivity extends BaseActivity {
	private GroupUserOptionsDialog mGroupUserOptionsDialog;
	private PinnedHeaderListView mLvAdmins;
	/**
	 * Admin rows in display order; adapter positions and the position captured by the dialog are
	 * indexes into this list.
	 */
	private List<CreateGroupUserDao> mAdmins = new ArrayList<CreateGroupUserDao>();
	private BladeView mLetter;
	/**
	 * Pinyin strings built in the same order as mAdmins, used only to derive the sections.
	 */
	private List<String> datas = new ArrayList<String>();
	/**
	 * Section keys, sorted; mPositions holds each one's starting list position at the same index,
	 * and mIndexer maps key to that start for the letter bar.
	 */
	private List<String> mSections;
	private Map<String, List<String>> mMap;
	private List<Integer> mPositions;
	private Map<String, Integer> mIndexer;
	private GroupUsersAdapter mCreateGroupAdminsAdapter;
	/**
	 * Rows sent by the last delete request, kept so its success callback can clear their flags.
	 */
	private List<CreateGroupUserDao> mDeleteMembers;
	private Context mContext;
	private String TAG = "GroupAdminsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group_users);
		mContext = this;

		// select_type 1 sends each change to the server at once, while other values only change
		// local rows; has_right 1 enables the long press.
		Bundle bundle = getBundle();
		if (bundle != null) {
			selectType = bundle.getInt("select_type");
			mGroupId = bundle.getString("group_id");
			mGroupName = bundle.getString("group_name");
			hasRight = bundle.getInt("has_right");
		}
		initView();

	}

	@Override
	public void onBackPressed() {
		// Every back press reports result code 4007 with an empty intent, whether or not anything
		// changed.
		Intent intent = new Intent();
		setResult(4007, intent);
		finish();

	};

	private void initView() {
		setTitle(getString(R.string.title_create_group_admin));
		mLvAdmins = (PinnedHeaderListView) findViewById(R.id.lv_create_group_users);
		mLetter = (BladeView) findViewById(R.id.view_letter);
		setGroupAdmins();
	}

	/**
	 * Rebuilds the screen from the local store after each local or server-confirmed change; each
	 * call makes a new adapter and section index, so the view shows only what is saved.
	 */
	private void setGroupAdmins() {
		mAdmins.clear();
		datas.clear();
		// A null result leaves the list empty, but the adapter is still built.
		List<CreateGroupUserDao> admins = mCreateGroupUserImpl
				.getByIsAdmin(true);
		if (admins != null) {
			for (int i = 0; i < admins.size(); i++) {
				// Pinyin is set before sorting because the comparator reads it; a null pinyin
				// would throw in compareTo.
				admins.get(i).setPinYin(
						StringUtil.getPinYinHeadChar(admins.get(i)
								.getNickName()));
			}
			// Sorting by pinyin string, for example "li" before "wang", keeps rows with the same
			// first letter next to each other, which the section counting in initPositions relies
			// on.
			Collections.sort(admins, new Comparator<CreateGroupUserDao>() {
				@Override
				public int compare(CreateGroupUserDao temp1, CreateGroupUserDao temp2) {
					return temp1.getPinYin().compareTo(temp2.getPinYin());
				}
			});
			mAdmins.addAll(admins);
		}
		for (int i = 0; i < mAdmins.size(); i++) {
			datas.add(mAdmins.get(i).getPinYin());
		}
		initPositions(datas);
		mCreateGroupAdminsAdapter = new GroupUsersAdapter(mContext, mSections,
				mPositions, mAdmins, getConfig().getId(), selectType);
		mCreateGroupAdminsAdapter
				.setAdapterListener(new GroupUsersAdapter.OnGroupUserAdapterListener() {
					@Override
					public void onLongTimeClick(int position) {
						// The long press does nothing unless has_right was 1.
						if(1==hasRight){
							CreateGroupUserDao dao = mAdmins
									.get(position);
						// For the current user's own row the dialog opens only while that row is
						// not yet a member; otherwise a fixed notice is shown instead.
						if (getConfig().getId() == dao.getUserId()) {
							if(!dao.isMember()){
								getGroupUserOptionsDialog(position, true,
										dao.isAdmin(),dao.isMember());
							}else{
								complain("\u60a8\u5df2\u7ecf\u662f\u8be5\u7ec4\u6210\u5458\u4e86");
							}
						} else {
							getGroupUserOptionsDialog(position, false,
									dao.isAdmin(),dao.isMember());
						}
						}
					}
				});
		mLvAdmins.setAdapter(mCreateGroupAdminsAdapter);
		mLvAdmins.setOnScrollListener(mCreateGroupAdminsAdapter);
	}

	/**
	 * Only one dialog can be open: a call made while the previous one is still showing is ignored.
	 */
	protected void getGroupUserOptionsDialog(final int position,
			boolean isMe, boolean isAdmin, final boolean isMember) {
		if (mGroupUserOptionsDialog == null
				|| !mGroupUserOptionsDialog.isShowing()) {
			this.mGroupUserOptionsDialog = new GroupUserOptionsDialog(this,
					R.style.NormalDialog,
					new GroupUserOptionsDialog.GroupUserOptionsDialogButtonListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btn_first_option:
								mGroupUserOptionsDialog.dismiss();
								CreateGroupUserDao dao = mAdmins
										.get(position);
								// The add-member flag is saved locally first. In select type 1,
								// the request then sends every row flagged this way and not yet
								// sent with success.
								dao.setAddMember(true);
								mCreateGroupUserImpl.updateCreateGroupUser(dao);
								// With other select types the add flag only stays in the store and
								// nothing is sent from here.
								if (1 == selectType) {
									List<CreateGroupUserDao> admins = mCreateGroupUserImpl
											.getByIsAddMember(true);
									if (admins != null) {
										setAdminAndMemberRequest(mGroupId, admins);

									}
								}
								break;
							case R.id.btn_second_option:
								mGroupUserOptionsDialog.dismiss();
								CreateGroupUserDao daoAdmin = mAdmins
										.get(position);
								// In select type 1, a row that is also a member only loses the
								// admin role through SetAdmin; any other row is removed from the
								// group through DeleteGroupMember.
								if(1 == selectType){
									if (isMember) {
										daoAdmin.setDeleteAdmin(true);
										mCreateGroupUserImpl.updateCreateGroupUser(daoAdmin);
										List<CreateGroupUserDao> admins = mCreateGroupUserImpl
												.getByIsDeleteAdmin(true);
										if (admins != null) {
											setAdminDeleteRequest(mGroupId,admins);

										}
									}else{
										daoAdmin.setMember(false);
										daoAdmin.setDeleteMember(true);
										mCreateGroupUserImpl.updateCreateGroupUser(daoAdmin);
										deleteGroupMemberRequest(mGroupId);
									}
								}else{
									
									// Other select types only clear the admin flag locally and
									// rebuild, so the row leaves the list at once.
									daoAdmin.setAdmin(false);
									mCreateGroupUserImpl.updateCreateGroupUser(daoAdmin);
									setGroupAdmins();
								}
								break;
							case R.id.btn_cancel:
								mGroupUserOptionsDialog.dismiss();
							default:break;
							}

						}
					},
					getResources().getString(
							R.string.dialog_set_member), getResources()
							.getString(R.string.dialog_delete), isMe, isAdmin,isMember);
			this.mGroupUserOptionsDialog.show();
		}
	}
	/**
	 * Posts SetAdmin with isAdmin 2 for each given row; the local mGroupId below is a GroupId
	 * object that shadows the group id string field.
	 */
	private void setAdminAndMemberRequest(String groupId,
			final List<CreateGroupUserDao> admins) {
		showProgressDialog(getString(R.string.dialog_tips),
				getString(R.string.dialog_loading));
		String url = "https://api.example/v1_1_0/api/SetAdmin/SetAdmin";
		EditGroup mEditGroup = new EditGroup();
		GroupId mGroupId = new GroupId();
		mGroupId.setId(groupId);
		mEditGroup.setGroup(mGroupId);
		List<CreateGroupUserInfo> mCreateGroupUserInfo = new ArrayList<CreateGroupUserInfo>();
		for (CreateGroupUserDao admin : admins) {
			CreateGroupUserInfo info = new CreateGroupUserInfo();
			info.setId(admin.getUserId());
			info.setIsAdmin(2);
			mCreateGroupUserInfo.add(info);
		}
		mEditGroup.setUsers(mCreateGroupUserInfo);
		// The anonymous TypeToken subclass keeps the full generic type, so Gson can parse the
		// reply into BaseResult of a MemberStatus list.
		java.lang.reflect.Type mType = new TypeToken<BaseResult<List<MemberStatus>>>() {
		}.getType();
		ZAINARRequest<BaseResult<List<MemberStatus>>> mAddGroupMemberRequest = new ZAINARRequest<BaseResult<List<MemberStatus>>>(
				this, Request.Method.POST, url, StringUtil.setObject(mEditGroup),
				mType, false,
				new Response.Listener<BaseResult<List<MemberStatus>>>() {

					@Override
					public void onResponse(
							BaseResult<List<MemberStatus>> arg0) {
						LogHelper.i(TAG,
								"<AddGroupMemberRequest>--<onResponse>--服务器返回的JSon数据： arg0 = "
										+ arg0);
						String message = arg0.getMessage();
						String code = arg0.getCode();
						List<MemberStatus> data = arg0.getData();
						LogHelper.i(TAG,
								"<AddGroupMemberRequest>--<onResponse>--服务器返回的JSon数据：  message = "
										+ message);
						LogHelper.i(TAG,
								"<AddGroupMemberRequest>--<onResponse>--服务器返回的JSon数据：  code = "
										+ code);
						LogHelper.i(TAG,
								"<AddGroupMemberRequest>--<onResponse>--服务器返回的JSon数据：  data = "
										+ data);
						// Reply codes: "1" success, "2" shows the server message, "3" clears
						// stored data and opens login with the back stack cleared, anything else a
						// generic error. Flags are cleared only on "1", so after a failure the
						// rows stay flagged and are sent again with the next request of the same
						// kind.
						if ("1".equals(code)) {
							dismissProgressDialog();
							for (CreateGroupUserDao admin : admins) {
								admin.setMember(true);
								admin.setAddMember(false);
								mCreateGroupUserImpl.updateCreateGroupUser(admin);
							}
							setGroupAdmins();
							complain(message);

						} else if ("2".equals(code)) {
							complain(message);
						} else if ("3".equals(code)) {
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
						// Reached on every code, so the progress dialog always closes after a
						// reply.
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						dismissProgressDialog();
						volleyError(arg0);
					}
				});
		VolleyUtil.addRequest(mAddGroupMemberRequest, this);
	}
	/**
	 * Same request shape and endpoint as setAdminAndMemberRequest; only isAdmin 0 makes it revoke
	 * the role.
	 */
	private void setAdminDeleteRequest(String groupId,
			final List<CreateGroupUserDao> admins) {
		showProgressDialog(getString(R.string.dialog_tips),
				getString(R.string.dialog_loading));
		String url = "https://api.example/v1_1_0/api/SetAdmin/SetAdmin";
		EditGroup mEditGroup = new EditGroup();
		GroupId mGroupId = new GroupId();
		mGroupId.setId(groupId);
		mEditGroup.setGroup(mGroupId);
		List<CreateGroupUserInfo> mCreateGroupUserInfo = new ArrayList<CreateGroupUserInfo>();
		for (CreateGroupUserDao admin : admins) {
			CreateGroupUserInfo info = new CreateGroupUserInfo();
			info.setId(admin.getUserId());
			info.setIsAdmin(0);
			mCreateGroupUserInfo.add(info);
		}
		mEditGroup.setUsers(mCreateGroupUserInfo);
		java.lang.reflect.Type mType = new TypeToken<BaseResult<List<MemberStatus>>>() {
		}.getType();
		ZAINARRequest<BaseResult<List<MemberStatus>>> mAddGroupMemberRequest = new ZAINARRequest<BaseResult<List<MemberStatus>>>(
				this, Request.Method.POST, url, StringUtil.setObject(mEditGroup),
				mType, false,
				new Response.Listener<BaseResult<List<MemberStatus>>>() {

					@Override
					public void onResponse(
							BaseResult<List<MemberStatus>> arg0) {
						LogHelper.i(TAG,
								"<AddGroupMemberRequest>--<onResponse>--服务器返回的JSon数据： arg0 = "
										+ arg0);
						String message = arg0.getMessage();
						String code = arg0.getCode();
						List<MemberStatus> data = arg0.getData();
						LogHelper.i(TAG,
								"<AddGroupMemberRequest>--<onResponse>--服务器返回的JSon数据：  message = "
										+ message);
						LogHelper.i(TAG,
								"<AddGroupMemberRequest>--<onResponse>--服务器返回的JSon数据：  code = "
										+ code);
						LogHelper.i(TAG,
								"<AddGroupMemberRequest>--<onResponse>--服务器返回的JSon数据：  data = "
										+ data);
						// Success clears both the admin and delete-admin flags, so the rebuild
						// drops these rows from the admin list.
						if ("1".equals(code)) {
							dismissProgressDialog();
							for (CreateGroupUserDao admin : admins) {
								admin.setAdmin(false);
								admin.setDeleteAdmin(false);
								
								mCreateGroupUserImpl.updateCreateGroupUser(admin);
							}
							setGroupAdmins();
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
		VolleyUtil.addRequest(mAddGroupMemberRequest, this);
	}
	/**
	 * Unlike the two SetAdmin calls, this reads its rows from the store itself, taking every row
	 * flagged for deletion, not just the one pressed.
	 */
	private void deleteGroupMemberRequest(String groupId) {
		String url = "https://api.example/v1_1_0/api/DeleteGroupMember/DeleteGroupMember";
		EditGroup mEditGroup = new EditGroup();
		GroupId mGroupId = new GroupId();
		mGroupId.setId(groupId);
		mEditGroup.setGroup(mGroupId);
		List<CreateGroupUserInfo> mCreateGroupUserInfo = new ArrayList<CreateGroupUserInfo>();
		mDeleteMembers = mCreateGroupUserImpl.getByIsDeleteMember(true);
		// When the store returns null, users is left unset on the request body.
		if (mDeleteMembers != null) {
			for (CreateGroupUserDao dao : mDeleteMembers) {
				CreateGroupUserInfo info = new CreateGroupUserInfo();
				info.setId(dao.getUserId());
				mCreateGroupUserInfo.add(info);
			}
			mEditGroup.setUsers(mCreateGroupUserInfo);
		}
		java.lang.reflect.Type mType = new TypeToken<BaseResult<List<MemberStatus>>>() {
		}.getType();
		ZAINARRequest<BaseResult<List<MemberStatus>>> mDeleteGroupMemberRequest = new ZAINARRequest<BaseResult<List<MemberStatus>>>(
				this, Request.Method.POST, url, StringUtil.setObject(mEditGroup),
				mType, false,
				new Response.Listener<BaseResult<List<MemberStatus>>>() {

					@Override
					public void onResponse(
							BaseResult<List<MemberStatus>> arg0) {
						LogHelper.i(TAG,
								"<deleteGroupMemberRequest>--<onResponse>--服务器返回的JSon数据： arg0 = "
										+ arg0);
						String message = arg0.getMessage();
						String code = arg0.getCode();
						List<MemberStatus> data = arg0.getData();
						LogHelper.i(TAG,
								"<deleteGroupMemberRequest>--<onResponse>--服务器返回的JSon数据：  message = "
										+ message);
						LogHelper.i(TAG,
								"<deleteGroupMemberRequest>--<onResponse>--服务器返回的JSon数据：  code = "
										+ code);
						LogHelper.i(TAG,
								"<deleteGroupMemberRequest>--<onResponse>--服务器返回的JSon数据：  data = "
										+ data);
						if ("1".equals(code)) {
							dismissProgressDialog();
							// Each sent row loses its delete and admin flags, and the list is
							// rebuilt from the store.
							for (CreateGroupUserDao dao : mDeleteMembers) {
								dao.setDeleteMember(false);
								dao.setAdmin(false);
								mCreateGroupUserImpl.updateCreateGroupUser(dao);
								setGroupAdmins();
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
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						dismissProgressDialog();
						volleyError(arg0);
					}
				});
		VolleyUtil.addRequest(mDeleteGroupMemberRequest, this);
	}

	/**
	 * Groups the sorted pinyin strings by first character into sections and records where each
	 * section starts in the list. Example: "li", "lu", "wang", "zhao" give sections l, w, z
	 * starting at 0, 2, 3.
	 */
	private void initPositions(List<String> datas) {
		mSections = new ArrayList<String>();
		mMap = new HashMap<String, List<String>>();
		mPositions = new ArrayList<Integer>();
		mIndexer = new HashMap<String, Integer>();

		// Each pinyin must be non-empty, since substring(0, 1) throws on an empty string.
		for (int i = 0; i < datas.size(); i++) {
			// 当前汉语拼音首字母
			String currentStr = datas.get(i).substring(0, 1);
			// A letter of either case opens its own section (the character class also admits a
			// comma); any other first character goes to the shared "#" section.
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

		// String order puts "#" before all letters and upper case before lower case.
		Collections.sort(mSections);
		int position = 0;
		// Starts are running totals of section sizes in sorted order: sizes 2, 1, 1 give 0, 2, 3.
		for (int i = 0; i < mSections.size(); i++) {
			mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置
			mPositions.add(position);// 首字母在listview中位置，存入list中
			position += mMap.get(mSections.get(i)).size();// 计算下一个首字母在listview的位置
		}

		// The listener is set again on every rebuild; a tapped letter with no section is ignored.
		mLetter.setOnItemClickListener(new BladeView.ItemClickListener() {
			@Override
			public void onItemClick(String s) {
				if (mIndexer.get(s) != null) {
					int position = mIndexer.get(s);
					mLvAdmins.setSelection(position);
				}
			}
		});

		// The list is passed as parent only for layout parameters; the header view is not attached
		// to it.
		mLvAdmins.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(
				R.layout.listitem_header, mLvAdmins, false));
	}

}
