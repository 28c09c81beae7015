/*
 * Binds a list of contacts into rows grouped under section headers and drives the pinned header of
 * a PinnedHeaderListView. Section titles and the ascending start row of each section are passed as
 * parallel lists, and getSectionForPosition binary-searches the starts to find which section a row
 * belongs to. That lookup feeds the in-row header, the pinned header state and the pinned header
 * text. Taps and long presses forward the row index to the OnContactAdapterListener, which must be
 * set before the list is touched.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.db.dao.ContactDao;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.util.Arrays;
import java.util.List;

public class LocalUserAdapter extends BaseListAdapter<ContactDao> implements
		SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {
	
	// 数据源
	private List<ContactDao> users;
	
	// section数据源
	private List<String> mFriendsSections;
	private List<Integer> mFriendsPositions;
	//好友
	private ContactDao user;
	private Context mContext;
	private int mLocationPosition = -1;
	
	private LayoutInflater inflater;

	private OnContactAdapterListener mListener;
	
	public LocalUserAdapter(Context context,
			List<String> friendsSection, List<Integer> friendsPositon,
			List<ContactDao> users) {
		super(context, friendsSection, friendsPositon, users, 0);
		this.mContext = context;
		this.users = users;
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
			OnContactAdapterListener listener) {
		this.mListener = listener;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		
		// 加载列表项布局
		View btnView = inflater.inflate(R.layout.listitem_contact, null);
		
		// 绑定控件
		ViewHolder holder = new ViewHolder();
		holder.init(btnView);
		user = users.get(position);
		holder.mTvNickName.setText(user.getNickName());

		// Tap and long press both forward the row index to the listener; the long press returns
		// true to consume the event, so no tap follows it.
		holder.mContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 代理处理
				mListener.onItemClick(position);
			}
		});
		// 添加长按事件
		holder.mContent.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// 代理处理
				mListener.onLongTimeClick(position);
				return true;
			}
		});
		
		// 如果是图片显示图片
		if (StringUtil.isNotBlank(user.getPhoto())) {
			// The avatar loads only for a non-blank photo path appended to the base URL.
			imageLoader.displayImage("https://api.example/v1_1_0/" + user.getPhoto(), holder.mIvPhoto, userOptions, null, null);
		}
		// 大文字
		if (getPositionForSection(section) == position) {
			// The first row of a section shows its title: with starts [0,2,5], row 2 shows section
			// 1's title and row 3 does not.
			holder.mHeaderParent.setVisibility(View.VISIBLE);
			holder.mHeaderText.setText(mFriendsSections.get(section));
		} else {
			holder.mHeaderParent.setVisibility(View.GONE);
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
		// 0 hides the pinned header for a negative position or one equal to mLocationPosition, 2
		// marks the last row of a section, and 1 is any other row.
		if (position < 0
				|| (mLocationPosition != -1 && mLocationPosition == position))
			return 0;

		mLocationPosition = -1;
		int realPosition = position;
		int section = getSectionForPosition(realPosition);
		// With starts [0,2,5], row 4 is in section 1 and the next start is 5, so the state is 2;
		// row 6 is in section 2, the next lookup is -1, so the state is 1.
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
		// A row outside the list maps to -1, and the header text is hidden.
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
	public int getPositionForSection(int section) {
		// -1 means there is no such section and ends the "next section" check.
		if (section < 0 || section >= mFriendsSections.size()) {
			return -1;
		}

		return mFriendsPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		int index = -1;
		// Out-of-range positions, and an empty list, return -1.
		if (position >= 0 && position < getCount()) {
			index = Arrays
					.binarySearch(mFriendsPositions.toArray(), position);
			// A miss gives the insertion point minus one: starts [0,2,5] and row 3 give -3, then
			// 1.
			if (index < 0) {
				index = -index - 2;
			}
		}
		return index;
	}

	@Override
	public Object[] getSections() {
		return mFriendsSections.toArray();
	}
	
	/**
	 * Both callbacks receive the row index, not the contact.
	 */
	public interface OnContactAdapterListener {
		public void onItemClick(int postion);
		public void onLongTimeClick(int postiton);
	}
	
	/**
	 * Holds one row's child views, looked up once after inflation.
	 */
	class ViewHolder {
		LinearLayout mHeaderParent;// 分组指定
		TextView mHeaderText;// 分组内容
		TextView mTvNickName;// 昵称
		ImageView mIvPhoto;// 头像
		LinearLayout mContent;// 内容
		
		// 初始化
		void init(View item) {
			mTvNickName = (TextView) item.findViewById(R.id.tv_name);
			mIvPhoto = (ImageView) item.findViewById(R.id.iv_photo);
			mHeaderParent = (LinearLayout) item.findViewById(R.id.ll_friends_item_header_parent);
			mHeaderText = (TextView) item.findViewById(R.id.tv_friends_item_header_text);
			mContent = (LinearLayout) item.findViewById(R.id.rl_content);
		}
	}
	
}
