/*
 * Binds a list of group members into rows grouped under section headers, and drives the pinned
 * header of a PinnedHeaderListView. Section titles and the start row of each section come in as
 * parallel lists: section i is titled mFriendsSections.get(i) and begins at row
 * mFriendsPositions.get(i), so the start list must be ascending for the binary search in
 * getSectionForPosition. getView, getPinnedHeaderState and configurePinnedHeader all map a row to
 * its section through that lookup. onScroll passes the first visible row to the list view so it
 * can reconfigure its header. Long presses go to the listener, which must be set before the user
 * touches a row.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.db.dao.CreateGroupUserDao;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.util.Arrays;
import java.util.List;

public class GroupUsersAdapter extends BaseListAdapter<CreateGroupUserDao> implements
		SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {
	
	// 数据源
	private List<CreateGroupUserDao> groupUsers;
	
	// section数据源
	private List<String> mFriendsSections;
	private List<Integer> mFriendsPositions;
	private Context mContext;
	private Resources mResources;
	private int mLocationPosition = -1;
	
	private LayoutInflater inflater;
	
	/**
	 * Compared with each row's user id to mark the current user's own row.
	 */
	private int userId;
	/**
	 * 0 hides membership status; any other value shows each row's acceptance state.
	 */
	private int selectType;
	private OnGroupUserAdapterListener mListener;
	
	public GroupUsersAdapter(Context context,
			List<String> friendsSection, List<Integer> friendsPositon,
			List<CreateGroupUserDao> groupUsers, int userId, int selectType) {
		super(context, friendsSection, friendsPositon, groupUsers, 0);
		this.mContext = context;
		this.mResources = this.mContext.getResources();
		this.groupUsers = groupUsers;
		this.userId = userId;
		this.selectType = selectType;
		this.mFriendsSections = friendsSection;
		this.mFriendsPositions = friendsPositon;
		inflater = LayoutInflater.from(this.mContext);
		initImageUtil();
	}

	/**
	 * 绑定监听
	 * @param listener
	 */
	public void setAdapterListener(
			OnGroupUserAdapterListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * Reads the member list directly; an out-of-range position throws from the list.
	 */
	public CreateGroupUserDao getItem (int position){
		return groupUsers.get(position);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		// A new row is inflated on every call and convertView is not reused, so name colour and
		// role text start from the layout's defaults.
		int section = getSectionForPosition(position);
		
		// 加载列表项布局
		View btnView = inflater.inflate(R.layout.listitem_user, null);
		
		// 绑定控件
		ViewHolder holder = new ViewHolder();
		holder.init(btnView);
		CreateGroupUserDao user = groupUsers.get(position);
		holder.mTvNickName.setText(user.getNickName());
		// 添加长按事件
		holder.mContent.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// 代理处理
				mListener.onLongTimeClick(position);
				// Returning true consumes the long press, so no plain click follows it.
				return true;
			}
		});
		
		// 如果是图片显示图片
		if (StringUtil.isNotBlank(user.getPhoto())) {
			imageLoader.displayImage("https://api.example/v1_1_0/" + user.getPhoto(), holder.mIvPhoto, userOptions, null, null);
		}
		// 大文字
		if (getPositionForSection(section) == position) {
			// Only the first row of a section shows the header: with starts [0,3,7], row 3 maps to
			// section 1, whose start is 3, so the title shows, while row 4 hides it.
			holder.mHeaderParent.setVisibility(View.VISIBLE);
			holder.mHeaderText.setText(mFriendsSections.get(section));
		} else {
			holder.mHeaderParent.setVisibility(View.GONE);
		}
		
		if (!user.isAdmin()) {
			holder.mTvAdmin.setVisibility(View.GONE);
		} else {
			holder.mTvAdmin.setVisibility(View.VISIBLE);
		}
		
		// The current user's own row always reads as "me", whatever selectType or acceptance
		// state.
		if (userId == user.getUserId()) {
			holder.mTvRole.setText(mResources.getString(R.string.text_me));
		} else {
			if (selectType == 0) {
				holder.mTvRole.setText("");
			} else {
				// 成员信息
		        switch (user.getIsAccepted()) {
		        // Unaccepted and applying members get grey names and accepted ones black; any
		        // other value leaves role and colour as the layout has them.
		        case 0:// 未接受
		        	holder.mTvRole.setText(mResources.getString(R.string.text_unaccepted));
		        	holder.mTvNickName.setTextColor(mResources.getColor(R.color.text_grey));
		            break;
		        case 1:// 已经接受
		        	holder.mTvRole.setText("");
		        	holder.mTvNickName.setTextColor(Color.BLACK);
		            break;
		        case 2:// 申请中
		        	holder.mTvRole.setText(mResources.getString(R.string.text_already_apply));
		        	holder.mTvNickName.setTextColor(mResources.getColor(R.color.text_grey));
		            break;
		        default:
		            break;
		        }
			}
		}
		return btnView;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView)
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
	}

	// 0：隐藏，1：显示，2：被下一分组顶起
	public int getPinnedHeaderState(int position) {
		// Returns 0 (hidden) for a negative position or one equal to mLocationPosition, 2 when the
		// row is the last of its section so the next header can push this one up, and otherwise 1.
		if (position < 0
				|| (mLocationPosition != -1 && mLocationPosition == position))
			return 0;

		mLocationPosition = -1;
		int realPosition = position;
		int section = getSectionForPosition(realPosition);
		// With starts [0,3,7], row 2 is in section 0 and the next section starts at 3, so the
		// state is 2; row 8 is in the last section, the next lookup returns -1, so the state is 1.
		int nextSectionPosition = getPositionForSection(section + 1);

		if (nextSectionPosition != -1
				&& realPosition == nextSectionPosition - 1) {
			return 2;
		}

		return 1;
	}

	// 给sticky设置内容
	public void configurePinnedHeader(View header, int position, int alpha) {
		int realPosition = position;
		int section = getSectionForPosition(realPosition);
		// A row outside the list gives section -1, and the header text is then hidden instead of
		// indexing the title array.
		if (section >= 0) {
			String title = (String) getSections()[section];
			((TextView) header.findViewById(R.id.friends_list_header_text))
					.setText(title);
		} else {
			((TextView) header.findViewById(R.id.friends_list_header_text))
					.setVisibility(View.GONE);
		}
	}

	@Override
	public Object[] getSections() {
		return mFriendsSections.toArray();
	}
	
	public interface OnGroupUserAdapterListener{
		void onLongTimeClick(int postiton);
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections return -1, which getPinnedHeaderState reads as "no next section".
		if (section < 0 || section >= mFriendsSections.size()) {
			return -1;
		}

		return mFriendsPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		int index = -1;
		// Positions outside 0..getCount()-1 yield -1.
		if (position >= 0 && position < getCount()) {
			index = Arrays
					.binarySearch(mFriendsPositions.toArray(), position);
			if (index < 0) {
				// A miss returns -(insertion point)-1, so -index-2 is the insertion point minus
				// one, the section whose start precedes the row: starts [0,3,7] and row 5 give -3,
				// then 1. An empty start list gives -1.
				index = -index - 2;
			}
		}
		return index;
	}
	
	/**
	 * Looks up each child view of one inflated row once, so getView can fill it.
	 */
	class ViewHolder {
		LinearLayout mHeaderParent;// 分组指定
		TextView mHeaderText;// 分组内容
		TextView mTvNickName;// 昵称
		ImageView mIvPhoto;// 头像
		TextView mTvRole;// 角色
		LinearLayout mContent;// 内容
		TextView mTvAdmin; // 管理员标识
		
		// 初始化
		void init(View item) {
			mHeaderParent = (LinearLayout) item.findViewById(R.id.ll_friends_item_header_parent);
			mHeaderText = (TextView) item.findViewById(R.id.tv_friends_item_header_text);
			mTvNickName = (TextView) item.findViewById(R.id.tv_nick_name);
			mIvPhoto = (ImageView) item.findViewById(R.id.iv_photo);
			mTvRole = (TextView) item.findViewById(R.id.tv_role);
			mContent = (LinearLayout) item.findViewById(R.id.rl_content);
			mTvAdmin = (TextView) item.findViewById(R.id.tv_is_sponsor);
		}
	}
	
}
