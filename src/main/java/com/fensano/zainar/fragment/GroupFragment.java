package com.fensano.zainar.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.NewGroupActivity;
import com.fensano.zainar.activity.NotificationsActivity;
import com.fensano.zainar.activity.SearchGroupActivity;
import com.fensano.zainar.activity.SearchLocalGroupActivity;
import com.fensano.zainar.activity.ValidationActivity;
import com.fensano.zainar.activity.callgroup.CallGroupDetailForAdminActivity;
import com.fensano.zainar.activity.callgroup.CallGroupDetailForMemberActivity;
import com.fensano.zainar.activity.callgroup.CreateCallGroupActivity;
import com.fensano.zainar.activity.partygroup.CreatePartyGroupActivity;
import com.fensano.zainar.activity.partygroup.PartyGroupDetailActivity;
import com.fensano.zainar.activity.partygroup.PartyHasQuitedDetailActivity;
import com.fensano.zainar.adapter.GroupScrollwAdapter;
import com.fensano.zainar.db.dao.MyGroupsDao;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.AllUnreadMessageResult;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.MyGroupsResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MainActivity的群组TAB：前三行为新群组、新消息、通知，之后是本地的群组（按时间倒序），
 * 每次显示时从服务器同步。
 */
public class GroupFragment extends BaseFragment implements
		GroupScrollwAdapter.GroupAdapterListener
{
	private static final int HEADER_COUNT = 3;
	private View mRootView;
	private List<MyGroupsDao> mList = new ArrayList<MyGroupsDao>();
	private GroupScrollwAdapter mAdapter;
	/** 三个固定行的未读数（群邀请、验证消息、通知），"0"时不显示 */
	private String[] mUnreadCounts = { "0", "0", "0" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		if (mRootView == null)
		{
			mRootView = inflater.inflate(R.layout.fragment_group, container,
					false);
			initView(mRootView);
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null)
		{
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	private void initView(View view)
	{
		setTitle(view, getString(R.string.text_groups));
		enableSearchGroup(view);
		enableGroup(view);
		view.findViewById(R.id.ibtn_title_search_right).setVisibility(
				View.VISIBLE);
		view.findViewById(R.id.ibtn_title_search_menu_left)
				.setOnClickListener(this);
		view.findViewById(R.id.ibtn_title_search_right).setOnClickListener(
				this);
		view.findViewById(R.id.ibtn_title_create_group)
				.setOnClickListener(this);
		mAdapter = new GroupScrollwAdapter(mContext, mList);
		mAdapter.setAdapterListener(this);
		((ListView) view.findViewById(R.id.lv_group)).setAdapter(mAdapter);
		setData();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (!isHidden())
		{
			getGroupRequest();
			getUnreadCountRequest();
		}
	}

	/** 切回群组TAB时也刷新 */
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (!hidden)
		{
			getGroupRequest();
			getUnreadCountRequest();
		}
	}

	/** MainActivity收到群组推送（key_receive_main为2）时刷新 */
	public void groupReceive()
	{
		if (isVisible())
		{
			getGroupRequest();
			getUnreadCountRequest();
		}
	}

	/** 三个固定行在前，再加本地群组 */
	private void setData()
	{
		mList.clear();
		for (int i = 0; i < HEADER_COUNT; i++)
		{
			MyGroupsDao header = new MyGroupsDao();
			header.setLatestNews(mUnreadCounts[i]);
			mList.add(header);
		}
		mList.get(2).setGroupName(getString(R.string.text_notice));
		List<MyGroupsDao> groups = mMyGroupsImpl.queryForAll();
		if (groups != null)
		{
			Collections.sort(groups);
			mList.addAll(groups);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.ibtn_title_search_menu_left:
			toActivity(SearchLocalGroupActivity.class, null);
			break;
		case R.id.ibtn_title_search_right:
			toActivity(SearchGroupActivity.class, null);
			break;
		case R.id.ibtn_title_create_group:
			showCreateGroupDialog();
			break;
		}
	}

	/** 选择群组类型（1 点名，2 签到，3 聚会，4 会议，5 家庭）后创建 */
	private void showCreateGroupDialog()
	{
		String[] types = { getString(R.string.text_group_scenes_call),
				getString(R.string.text_group_scenes_check),
				getString(R.string.text_group_scenes_party),
				getString(R.string.text_group_scenes_metting),
				getString(R.string.text_group_scenes_family) };
		new AlertDialog.Builder(mContext).setTitle(R.string.title_create_group)
				.setItems(types, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						int groupType = which + 1;
						Bundle bundle = new Bundle();
						bundle.putInt("create_group_type", groupType);
						toActivity(groupType == 1 ? CreateCallGroupActivity.class
								: CreatePartyGroupActivity.class, bundle);
					}
				}).show();
	}

	@Override
	public void onClick(int position)
	{
		switch (position)
		{
		case 0:
			toActivity(NewGroupActivity.class, null);
			return;
		case 1:
			toActivity(ValidationActivity.class, null);
			return;
		case 2:
			toActivity(NotificationsActivity.class, null);
			return;
		}
		// 已退出的群、点名群（管理员/成员）、其他群分别打开不同的详情页
		MyGroupsDao group = mList.get(position);
		Class<?> cls;
		if (group.isIsQuited())
		{
			cls = PartyHasQuitedDetailActivity.class;
		} else if (group.getGroupType() == 1)
		{
			cls = group.getRole() == 0 ? CallGroupDetailForMemberActivity.class
					: CallGroupDetailForAdminActivity.class;
		} else
		{
			cls = PartyGroupDetailActivity.class;
		}
		Bundle bundle = new Bundle();
		bundle.putString("group_id", group.getGroupId());
		bundle.putString("group_name", group.getGroupName());
		bundle.putInt("group_role", group.getRole());
		toActivity(cls, bundle);
	}

	/** 同LaunchActivity：从服务器取我的群组，保留本地的消息数、免打扰和较新的时间戳 */
	private void getGroupRequest()
	{
		String url = "https://app.example/v1_1_0/api/CreateGroup/GetMyGroups";
		Type type = new TypeToken<BaseResult<List<MyGroupsResult>>>()
		{
		}.getType();
		ZAINARRequest<BaseResult<List<MyGroupsResult>>> r = new ZAINARRequest<BaseResult<List<MyGroupsResult>>>(
				mContext, Request.Method.POST, url, null, type, false,
				new Response.Listener<BaseResult<List<MyGroupsResult>>>()
				{
					@Override
					public void onResponse(
							BaseResult<List<MyGroupsResult>> response)
					{
						List<MyGroupsResult> mt = response.getData();
						if ("1".equals(response.getCode()) && mt != null)
						{
							ArrayList<MyGroupsDao> groups = new ArrayList<MyGroupsDao>();
							for (MyGroupsResult result : mt)
							{
								MyGroupsDao group = new MyGroupsDao();
								group.cloneContent(result);
								MyGroupsDao old = mMyGroupsImpl
										.getMyGroupByGroupId(result.getId());
								if (old != null)
								{
									group.setMsgCount(old.getMsgCount());
									group.setDisturb(old.isDisturb());
									if (old.getTimeStamp() > group.getTimeStamp())
									{
										group.setTimeStamp(old.getTimeStamp());
									}
								}
								groups.add(group);
							}
							mMyGroupsImpl.deleteAll();
							mMyGroupsImpl.insert(groups);
							setData();
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(r, this);
	}

	/** 同ContactFragment：取未读数，给三个固定行 */
	private void getUnreadCountRequest()
	{
		String url = "https://app.example/v1_1_0/api/Message/GetAllUnreadMessageCount";
		Type type = new TypeToken<BaseResult<AllUnreadMessageResult>>()
		{
		}.getType();
		ZAINARRequest<BaseResult<AllUnreadMessageResult>> r = new ZAINARRequest<BaseResult<AllUnreadMessageResult>>(
				mContext, Request.Method.POST, url, null, type, false,
				new Response.Listener<BaseResult<AllUnreadMessageResult>>()
				{
					@Override
					public void onResponse(
							BaseResult<AllUnreadMessageResult> response)
					{
						AllUnreadMessageResult unread = response.getData();
						if ("1".equals(response.getCode()) && unread != null)
						{
							mUnreadCounts = new String[] {
									unread.getGroupInvitationCnt() + "",
									unread.getValidationMsgCnt() + "",
									unread.getNotificationCnt() + "" };
							setData();
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(r, this);
	}
}
