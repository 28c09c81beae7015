/*
 * Lets the user pick one of their current groups and copy its members into the records kept
 * through mCreateGroupUserImpl. onCreate lists the groups returned by getMyGroupByQuit(false);
 * tapping one opens a confirm dialog, and confirming posts GetGroupDetail2 for that group id. Each
 * returned member becomes a GroupUserDao, then is merged with the existing CreateGroupUserDao
 * rows, marking it to be added. After a success code the screen returns RESULT_OK and closes.
 */
package com.fensano.zainar.activity.partygroup;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.adapter.GroupListAdapter;
import com.fensano.zainar.db.dao.CreateGroupUserDao;
import com.fensano.zainar.db.dao.GroupUserDao;
import com.fensano.zainar.db.dao.MyGroupsDao;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.GroupResult;
import com.fensano.zainar.net.pojo.UserInfo;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.CustomDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PartyGroupImportActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView mLvGroup;

	/**
	 * 当前用户的群组
	 */
	private List<MyGroupsDao> mGroupList;

	/**
	 * 群组适配器
	 */
	private GroupListAdapter mAdapter;
	private CustomDialog mDlg;
	/**
	 * Reused buffer of the fetched group's members, cleared at the start of each successful
	 * response.
	 */
	private List<GroupUserDao> mGroupUserList = new ArrayList<GroupUserDao>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_import);

		setTitle(getString(R.string.text_select_group));
		mLvGroup = (ListView) findViewById(R.id.lv_group);
		
		mGroupList = mMyGroupsImpl.getMyGroupByQuit(false);
		// A null query result is replaced by an empty list, so the adapter and onItemClick work
		// when the user has no groups.
		if(mGroupList == null){
			mGroupList = new ArrayList<MyGroupsDao>();
		}
		mAdapter = new GroupListAdapter(mGroupList, this);
		mLvGroup.setAdapter(mAdapter);
		mLvGroup.setOnItemClickListener(this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The position indexes mGroupList directly, the same list the adapter displays.
		MyGroupsDao groupsDao = mGroupList.get(position);
		showDialog(groupsDao.getGroupId());
	}

	private void showDialog(final String groupId) {
		// The dialog and its cancel button are built once, but the confirm listener is rebound on
		// every call so it imports the group just tapped, not the first one.
		if (mDlg == null) {
			mDlg = new CustomDialog(this);
			mDlg.setTitle(R.string.dialog_tips);
			mDlg.setMessage(R.string.dialog_import_group);
			mDlg.setNegativeButton(R.string.text_cancel,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDlg.dismiss();
						}
					});
		}
		mDlg.setPositiveButton(R.string.text_confirm,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDlg.dismiss();
						getGroupDetail2Requset(groupId);
					}
				});
		mDlg.show();
	}
	
	
	private void getGroupDetail2Requset(final String groupId) {
		// The progress dialog is dismissed in both the success and error callbacks.
		showProgressDialog("", "");
		String requestUrl = "https://api.service.example/v1_1_0/api/Group/GetGroupDetail2";
		JSONObject getGroupJson = RequestJson.getPartyGroupDetailJson(groupId);
		Type type = new TypeToken<BaseResult<GroupResult>>() {
		}.getType();
		ZAINARRequest<BaseResult<GroupResult>> request = new ZAINARRequest<BaseResult<GroupResult>>(
				this, Method.POST, requestUrl, getGroupJson.toString(), type,
				false, new Response.Listener<BaseResult<GroupResult>>() {

					@Override
					public void onResponse(BaseResult<GroupResult> response) {
						dismissProgressDialog();
						String message = response.getMessage();
						String code = response.getCode();
						GroupResult data = response.getData();
						if ("1".equals(code)) {

							if (data != null) {
								mGroupUserList.clear();
								if(data.getMembers() != null)	{
									for(UserInfo userInfo : data.getMembers()){
										GroupUserDao GroupUserDao = new GroupUserDao();
										GroupUserDao.cloneUserByGroupUsers(userInfo, groupId);
										mGroupUserList.add(GroupUserDao);
									}
								}
								// Merge rule: a user with no row is inserted with addMember true
								// and member false; a user with a non-member row gets addMember
								// set and is updated; a user already a member is left unchanged.
								// For example, members A (no row), B (non-member row) and C
								// (member row) give one insert and one update.
								if(!mGroupUserList.isEmpty()){
									ArrayList<CreateGroupUserDao> addGroupUserList = new ArrayList<CreateGroupUserDao>();
									for (GroupUserDao groupUserDao : mGroupUserList) {
										CreateGroupUserDao createGroupUserDao = mCreateGroupUserImpl.getCreateGroupUserByUserId(groupUserDao.getUserId());
										if(createGroupUserDao == null){
											CreateGroupUserDao addGroupUserDao = new CreateGroupUserDao();
											addGroupUserDao.cloneFromGroupUser(addGroupUserDao, groupUserDao);
											addGroupUserDao.setAddMember(true);
											addGroupUserDao.setMember(false);
											// Letters are derived from the nick name copied just
											// above, so the copy must come first.
											addGroupUserDao.setPinYin(StringUtil.setLetters(addGroupUserDao.getNickName()));
											addGroupUserList.add(addGroupUserDao);
										}else{
											if(!createGroupUserDao.isMember()){
												createGroupUserDao.setAddMember(true);
												mCreateGroupUserImpl.updateCreateGroupUser(createGroupUserDao);
											}
											
										}
									}
									// New users are written in one batch, and only when there is
									// at least one.
									if(!addGroupUserList.isEmpty()){
										mCreateGroupUserImpl.insert(addGroupUserList);
									}
								}
								
							}

							// RESULT_OK is set even when data or its member list is null, so the
							// caller can get OK with nothing added.
							setResult(RESULT_OK);
							PartyGroupImportActivity.this.finish();
						} else if ("2".equals(code)) {
							complain(message);
						} else if ("3".equals(code)) {
							// Code "3" clears stored data and sends the user to login with the
							// back stack cleared.
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissProgressDialog();
						volleyError(volleyError);
					}

				});
		VolleyUtil.addRequest(request, PartyGroupImportActivity.this);
	}

}
