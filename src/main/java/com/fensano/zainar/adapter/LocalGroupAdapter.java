/*
 * Binds a list of groups into rows grouped under section headers and serves the pinned header of a
 * PinnedHeaderListView. Section titles and the ascending start row of each section arrive as
 * parallel lists. Every row-to-section lookup goes through the binary search in
 * getSectionForPosition: the row header, the pinned header state and the pinned header text. Row
 * clicks are forwarded by index to the GroupAdapterListener, so setAdapterListener must be called
 * before the user taps a row.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.db.dao.MyGroupsDao;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.util.Arrays;
import java.util.List;

public class LocalGroupAdapter extends BaseListAdapter<MyGroupsDao> implements
		SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {
	
	// 数据源
	private List<MyGroupsDao> groups;
	
	// section数据源
	private List<String> mGroupsSections;
	private List<Integer> mGroupsPositions;
	private Context mContext;
	private int mLocationPosition = -1;
	
	private LayoutInflater inflater;
	
	private GroupAdapterListener mListener;
	
	public LocalGroupAdapter(Context context,
			List<String> friendsSection, List<Integer> friendsPositon,
			List<MyGroupsDao> groups) {
		super(context, friendsSection, friendsPositon, groups, 0);
		this.mContext = context;
		this.groups = groups;
		this.mGroupsSections = friendsSection;
		this.mGroupsPositions = friendsPositon;
		inflater = LayoutInflater.from(this.mContext);
		initImageUtil();
	}
	
	/**
	 * Inflates a new row on each call, marks quit groups, wires the click, loads the photo, and
	 * shows the section header only on a section's first row.
	 */
	public View getView(final int position, View convertView, ViewGroup parent){
		int section = getSectionForPosition(position);
		
		// 加载列表项布局
		View btnView = inflater.inflate(R.layout.listitem_group_search, null);
		
		// 绑定控件
		ViewHolder holder = new ViewHolder();
		holder.init(btnView);
		MyGroupsDao group = groups.get(position);
		
		// Groups flagged as quitted show the quit marker; the others hide it.
		if (group.isIsQuited()) {
			holder.mTvQuitGroup.setVisibility(View.VISIBLE);
		} else {
			holder.mTvQuitGroup.setVisibility(View.GONE);
		}
		
		// The handler captures the row index, not the group, so the listener must look the group
		// up in the same list.
		holder.mRlContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 如果点击了
				mListener.onClick(position);
			}
		});
		
		// 如果是图片显示图片
		if (StringUtil.isNotBlank(group.getPhoto())) {
			// The photo path is appended to a fixed base URL and loaded only when not blank;
			// otherwise the layout's default image stays.
			imageLoader.displayImage("https://api.example/v1_1_0/" + group.getPhoto(), holder.mIvPhoto, groupOptions, null, null);
		}
		// 大文字
		if (getPositionForSection(section) == position) {
			// With section starts [0,4], row 4 is in section 1 and equals its start, so the header
			// shows; row 5 hides it.
			holder.mLlHeaderParent.setVisibility(View.VISIBLE);
			holder.mLlHeaderText.setText(mGroupsSections.get(section));
		} else {
			holder.mLlHeaderParent.setVisibility(View.GONE);
		}
		
		holder.mTvNickName.setText(group.getGroupName());
		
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
		// Returns 0 for a negative position and 2 on the last row of a section, e.g. row 3 when
		// the next section starts at 4. Otherwise it returns 1, including in the last section,
		// where the next start is -1.
		if (position < 0
				|| (mLocationPosition != -1 && mLocationPosition == position))
			return 0;

		mLocationPosition = -1;
		int realPosition = position;
		int section = getSectionForPosition(realPosition);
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
		// Rows outside the list map to -1 and hide the header text.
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
		return mGroupsSections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// -1 signals that no such section exists.
		if (section < 0 || section >= mGroupsSections.size()) {
			return -1;
		}

		return mGroupsPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		int index = -1;
		if (position >= 0 && position < getCount()) {
			index = Arrays
					.binarySearch(mGroupsPositions.toArray(), position);
			// On a miss binarySearch returns -(insertion point)-1; -index-2 yields the preceding
			// section. For example, starts [0,4] and row 2 give -2, then 0.
			if (index < 0) {
				index = -index - 2;
			}
		}
		return index;
	}
	
	public void setAdapterListener(GroupAdapterListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * onclick group
	 */
	public interface GroupAdapterListener {
		/**
		 * Receives the index of the tapped row.
		 */
		public void onClick(int pos);
	}
	
	class ViewHolder {
		LinearLayout mLlHeaderParent;// 分组指定
		TextView mLlHeaderText;// 分组内容
		ImageView mIvPhoto;// 头像
		RelativeLayout mRlContent; // 内容
		TextView mTvNickName; // 标题名字
		TextView mTvQuitGroup; // 退出组
		
		// 初始化
		void init(View item) {
			mTvNickName = (TextView) item.findViewById(R.id.tv_name);
			mIvPhoto = (ImageView) item.findViewById(R.id.iv_photo);
			mLlHeaderParent = (LinearLayout) item.findViewById(R.id.ll_friends_item_header_parent);
			mLlHeaderText = (TextView) item.findViewById(R.id.tv_friends_item_header_text);
			mRlContent = (RelativeLayout) item.findViewById(R.id.rl_content);
			mTvQuitGroup = (TextView) item.findViewById(R.id.tv_quit_group);
			
		}
	}
	
}
