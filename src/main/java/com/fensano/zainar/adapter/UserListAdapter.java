/*
 * Shows users in sections whose titles and first positions come from two parallel lists, with a
 * header on the first row of each section and a pinned header that follows scrolling.
 * getSectionForPosition and getPositionForSection map between row positions and section indexes.
 * getView uses them to choose which rows show a header. getPinnedHeaderState and
 * configurePinnedHeader use them to hide, show or push the pinned header as onScroll forwards the
 * first visible row. Each row also shows a photo, a nickname and a role text based on the viewer's
 * id and the user's acceptance state.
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
import com.fensano.zainar.net.pojo.UserInfo;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.util.Arrays;
import java.util.List;

/**
 * @Title UserListAdapter.java
 * @description 用户列表的通用适配器，带分组置顶标题
 * 
 */

public class UserListAdapter extends BaseListAdapter<UserInfo> implements
		SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter,
		AbsListView.OnScrollListener {
	/**
	 * Declared here, so inside this class it hides the base adapter's field of the same name.
	 */
	private Context mContext;
	private Resources mResources;
	private List<String> mFriendsSections;
	/**
	 * Start position of each section, parallel to mFriendsSections; it must be in ascending order
	 * for the binary search in getSectionForPosition.
	 */
	private List<Integer> mFriendsPositions;
	private List<UserInfo> userList;
	private LayoutInflater inflater;
	/**
	 * Id of the viewing user; the row with this id shows the "me" text.
	 */
	private int userId;
	private int mLocationPosition = -1;

	public UserListAdapter(Context context, List<String> friendsSections,
			List<Integer> friendsPositions, List<UserInfo> userList, int userId) {
		super(context, friendsSections, friendsPositions, userList, 0);
		mContext = context;
		mResources = mContext.getResources();
		this.userList = userList;
		mFriendsSections = friendsSections;
		mFriendsPositions = friendsPositions;
		this.userId = userId;
		inflater = LayoutInflater.from(mContext);
		initImageUtil();

	}

	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int section = getSectionForPosition(position);
		// A fresh row is inflated on every call, so each row's views start from the layout's
		// defaults.
		View view = inflater.inflate(R.layout.listitem_user, null);
		ViewHolder holder = new ViewHolder();
		holder.init(view);

		UserInfo user = userList.get(position);
		if (StringUtil.isNotBlank(user.getPhoto())) {
			imageLoader.displayImage("https://api.example/v1_1_0/"
					+ user.getPhoto(), holder.mIvPhoto, userOptions, null, null);
		}
		// The viewer's own row skips the acceptance switch and keeps the layout's name color;
		// values other than 0, 1 and 2 also leave role and color as inflated.
		if (userId == user.getId()) {// 显示"我"
			holder.mTvRole.setText(R.string.text_me);
		} else {
			//等于1的时候为联系人
			switch (user.getIsAccepted()) {
			case 0://未接受
				holder.mTvRole.setText(R.string.text_unaccepted);
				holder.mTvNickName.setTextColor(mResources.getColor(R.color.text_grey));
				break;
			case 1://已接受
				holder.mTvRole.setText("");
				holder.mTvNickName.setTextColor(Color.BLACK);
				break;
			case 2://已申请
				holder.mTvRole.setText(R.string.text_already_apply);
				holder.mTvNickName.setTextColor(mResources.getColor(R.color.text_grey));
				break;
			default:
				break;
			}
		}

		// The header shows only on the first row of its section, e.g. with starts [0,3,7] on rows
		// 0, 3 and 7.
		if (getPositionForSection(section) == position) {
			holder.mLlHeaderParent.setVisibility(View.VISIBLE);
			holder.mTvHeaderText.setText(mFriendsSections.get(section));
		} else {
			holder.mLlHeaderParent.setVisibility(View.GONE);
		}

		holder.mTvNickName.setText(user.getNickName());

		return view;
	}

	

	/* 置顶 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView can redraw the pinned header; other list types ignore the
		// scroll.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	// 0：隐藏，1：显示，2：被下一分组推上
	@Override
	public int getPinnedHeaderState(int position) {
		int realPosition = position;
		// Negative positions hide the header; mLocationPosition is reset to -1 right after this
		// check.
		if (realPosition < 0
				|| (mLocationPosition != -1 && mLocationPosition == realPosition)) {
			return 0;
		}
		mLocationPosition = -1;
		int section = getSectionForPosition(realPosition);
		int nextSectionPosition = getPositionForSection(section + 1);
		// Returns 2 on the last row before the next section so that header is pushed up, e.g.
		// starts [0,3,7] and row 2 give next start 3, so state 2; in the last section the next
		// start is -1 and the state is 1.
		if (nextSectionPosition != -1
				&& realPosition == nextSectionPosition - 1) {
			return 2;
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int realPosition = position;
		int section = getSectionForPosition(realPosition);
		// Section -1 means the position is out of range or comes before the first start, and the
		// header text is then hidden.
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

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionIndex < 0 || sectionIndex >= mFriendsSections.size()) {
			return -1;
		}
		return mFriendsPositions.get(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Positions outside 0 to getCount()-1 map to section -1.
		if (position < 0 || position >= getCount()) {
			return -1;
		}
		int index = Arrays.binarySearch(mFriendsPositions.toArray(),
				Integer.valueOf(position));
		// A miss returns -(insertion point)-1, so -index-2 is the insertion point minus one, which
		// is the section whose start precedes the position; e.g. starts [0,3,7] and position 5
		// give -3, then 1, and a position before the first start gives -1.
		return index >= 0 ? index : -index - 2;
	}

	class ViewHolder {
		LinearLayout mLlHeaderParent;
		TextView mTvHeaderText, mTvNickName, mTvRole;
		ImageView mIvPhoto;

		void init(View view) {
			mLlHeaderParent = (LinearLayout) view
					.findViewById(R.id.ll_friends_item_header_parent);
			mTvHeaderText = (TextView) view
					.findViewById(R.id.tv_friends_item_header_text);
			mTvNickName = (TextView) view.findViewById(R.id.tv_nick_name);
			mIvPhoto = (ImageView) view.findViewById(R.id.iv_photo);
			mTvRole = (TextView) view.findViewById(R.id.tv_role);

		}

	}

}
