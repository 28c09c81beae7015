/*
 * Shows contacts grouped into sections with a header pinned above the list. mSections holds the
 * section titles and mPositions holds each section's first list position, in the same order.
 * getSectionForPosition binary-searches mPositions, and getPositionForSection maps a section back
 * to its start. A row shows its inline header only when it is the first row of its section.
 * onScroll passes the first visible item to a PinnedHeaderListView, while getPinnedHeaderState and
 * configurePinnedHeader supply the header's state and title. Clicks and long clicks on a row's
 * content go to the listener by position.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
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
import com.fensano.zainar.db.dao.ContactDao;
import com.fensano.zainar.util.ColorUtil;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.util.Arrays;
import java.util.List;

public class ContactAdapter extends BaseListAdapter<ContactDao> implements
	SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

	private List<String> mSections;
	private List<ContactDao> mContactList;
	/**
	 * Must be ascending and parallel to mSections because binarySearch needs sorted input, for
	 * example sections [A, B, C] with positions [0, 3, 7].
	 */
	private List<Integer> mPositions;
	/**
	 * -1 means no stored position; getPinnedHeaderState clears it back to -1 after its early
	 * check.
	 */
	private int mLocationPosition = -1;
	
	private LayoutInflater inflater;
	private OnContactAdapterListener mListener;
	
	class ViewHolder {

		LinearLayout mContent;
		LinearLayout mHeaderParent;
		TextView mHeaderText;
		ImageView mIvPhoto;
		TextView mTvNickName;
		
		void init(View view) {
			mTvNickName = (TextView) view.findViewById(R.id.tv_name);
			mIvPhoto = (ImageView) view.findViewById(R.id.iv_photo);
			mHeaderParent = (LinearLayout) view
					.findViewById(R.id.ll_friends_item_header_parent);
			mHeaderText = (TextView) view
					.findViewById(R.id.tv_friends_item_header_text);
			mContent = (LinearLayout) view.findViewById(R.id.rl_content);
		}
	}

	public ContactAdapter(Context context, List<String> sections,
			List<Integer> positions, List<ContactDao> tLists) {
		// Uses the base constructor that also takes the section and position lists.
		super(context, sections, positions, tLists, 0);
		this.inflater = LayoutInflater.from(context);
		this.mSections = sections;
		this.mPositions = positions;
		this.mContactList = tLists;
		initImageUtil();
	}

	public void setAdapterListener(OnContactAdapterListener listener) {
		this.mListener = listener;
	}
	
	@Override
	public int getCount() {
		return mContactList.size();
	}

	@Override
	public ContactDao getItem(int position) {
		return mContactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int section = getSectionForPosition(position);
		convertView = inflater.inflate(R.layout.listitem_contact, null);
		ViewHolder holder = new ViewHolder();
		holder.init(convertView);
		final ContactDao mFriend = mContactList.get(position);
			holder.mContent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mListener.onItemClick(position);
				}
			});
			holder.mContent.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					mListener.onLongTimeClick(position);
					return true;
				}
			});
			if (StringUtil.isNotBlank(mFriend.getPhoto())) {
				imageLoader.displayImage("https://api.example/v1_1_0/" + mFriend.getPhoto(), holder.mIvPhoto, userOptions,  null, null);
			}
			// Color.parseColor throws IllegalArgumentException if ColorUtil's string is not a
			// colour it can parse.
			holder.mIvPhoto.setBackgroundColor(Color.parseColor(ColorUtil.getBackgroundColor(mFriend.getPinYin())));
			// With positions [0, 3, 7], row 3 is in section 1 and starts it, so header "B" shows.
			// Row 4 is also in section 1 but 3 ≠ 4, so its header is hidden.
			if (getPositionForSection(section) == position) {
				holder.mHeaderParent.setVisibility(View.VISIBLE);
				holder.mHeaderText.setText(mSections.get(section));
			} else {
				holder.mHeaderParent.setVisibility(View.GONE);
			}
			holder.mTvNickName.setText(mFriend.getNickName());
			return convertView;
	}

	public interface OnContactAdapterListener {
		public void onItemClick(int position);
		public void onLongTimeClick(int position);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView is told to update its header; other list types are ignored.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public int getPinnedHeaderState(int position) {
		int realPosition = position;
		// A negative position, or one equal to the stored mLocationPosition, returns 0 before the
		// section lookup.
		if (realPosition < 0 || (mLocationPosition != -1 && mLocationPosition == realPosition)) {
			return 0;
		}
		mLocationPosition = -1;
		int section = getSectionForPosition(realPosition);
		int nextSectionPosition = getPositionForSection(section + 1);
		// With positions [0, 3, 7], position 2 is the last row before section 1 starts at 3, so it
		// returns 2. Position 1 returns 1. In the last section the next start is -1, so every row
		// there returns 1.
		if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) {
			return 2;
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int realPosition = position;
		int section = getSectionForPosition(realPosition);
		// Section -1 comes from an out-of-range position; the header text is then set GONE.
		if(section>=0){
			String title = (String) getSections()[section];
			((TextView) header.findViewById(R.id.friends_list_header_text)).setText(title);
		}else{
			((TextView) header.findViewById(R.id.friends_list_header_text)).setVisibility(View.GONE);
		}
	}

	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections, including section + 1 past the last, return -1.
		if (section >= 0 && section < mSections.size()) {
			return mPositions.get(section);
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		int index = -1;
		if (position >= 0 && position < getCount()) {
			// On a miss, binarySearch returns -(insertion point) - 1, so -index - 2 gives the
			// section that starts before the position. With positions [0, 3, 7], position 5 has
			// insertion point 2, the search returns -3, and the section is 1. A position before
			// the first start gives -1.
			index = Arrays.binarySearch(mPositions.toArray(), position);
			if (index < 0) {
				index = -index - 2;
			}
		}
		return index;
	}

}
