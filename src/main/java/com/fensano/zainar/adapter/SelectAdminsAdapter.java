/*
 * Lists group members in sections, each with a checkbox that shows the member's isAdmin flag, for
 * choosing administrators. mFriendsPositions holds ascending section start indexes that run in
 * parallel with the titles in mFriendsSections. The SectionIndexer and pinned-header methods
 * translate between positions and sections through that pair. Row taps go to
 * OnSelectAdminAdapterListener by position. The adapter never writes isAdmin, so a changed
 * selection appears only after the caller updates the member and the list is redrawn.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.db.dao.CreateGroupUserDao;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.util.Arrays;
import java.util.List;

public class SelectAdminsAdapter extends BaseListAdapter<CreateGroupUserDao> implements SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

	private List<CreateGroupUserDao> groupMemberList;
	/**
	 * Holds whichever member getView bound most recently; every call overwrites it, so it has no
	 * per-row meaning.
	 */
	private CreateGroupUserDao member;
	private LayoutInflater inflater;
	private List<String> mFriendsSections;
	private List<Integer> mFriendsPositions;
	private Context mContext;
	private int mLocationPosition = -1;
	private OnSelectAdminAdapterListener mListener;
	
	public SelectAdminsAdapter(Context context, List<String> friendsSections, List<Integer> friendsPositions, List<CreateGroupUserDao> list) {
		super(context, friendsSections, friendsPositions, list, 0);
		mContext = context;
		groupMemberList = list;
		mFriendsSections = friendsSections;
		mFriendsPositions = friendsPositions;
		inflater = LayoutInflater.from(mContext);
		initImageUtil();
	}	
    
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		 if (view instanceof PinnedHeaderListView) {		
		     ((PinnedHeaderListView)view).configureHeaderView(firstVisibleItem);		
		}
	}

	@Override
	public int getPinnedHeaderState(int position) {		
		int realPosition = position;	
		// Returns 0 for a negative or marked position, 2 for the last row of a section, and 1
		// otherwise; with starts [0, 4], row 3 gives 2 and row 2 gives 1.
		if (realPosition < 0 || (mLocationPosition != -1 && mLocationPosition == realPosition )) {		
			return 0;		
		}	
		mLocationPosition = -1;
		
		int section = getSectionForPosition(realPosition);		
		int nextSectionPosition = getPositionForSection(section + 1);		
		if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) {			
			return 2;		
		}		
		return 1;		
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {		
		int realPosition = position;		
		int section = getSectionForPosition(realPosition);		
		// Hidden when the position precedes the first section start or lies outside the list.
		if (section < 0) {			
			((TextView)header.findViewById(R.id.friends_list_header_text)).setVisibility(View.GONE); 		
		} else {			
			String title = (String) getSections()[section];					
			((TextView)header.findViewById(R.id.friends_list_header_text)).setText(title);		
		}		
	}

	@Override
	public Object[] getSections() {
		return mFriendsSections.toArray();
	}	
	
	@Override
	public int getPositionForSection(int section) {
		return (section >= 0 && section < mFriendsSections.size()) ? mFriendsPositions.get(section) : -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {
			return -1;
		}
		// With starts [0, 4, 9] and position 6, the insertion point is 2, binarySearch returns -3,
		// and the result is section 1.
		int index = Arrays.binarySearch(mFriendsPositions.toArray(), position);
		// Not a section start: take the section that precedes the insertion point
		return index >= 0 ? index : -index - 2;
	}

	public void setAdapterListener(OnSelectAdminAdapterListener li) {
		mListener = li;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		// A fresh row is inflated on every call, so nothing from another member survives, and a
		// photo is loaded only when this member has one.
		ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.listitem_select_member, null);
		holder.init(convertView);
		member = groupMemberList.get(position);
		holder.mCbMember.setChecked(member.isAdmin());
		holder.mTvNickName.setText(member.getNickName());
        if (StringUtil.isNotBlank(member.getPhoto())) {
            imageLoader.displayImage("https://host.example/v1_1_0/" + member.getPhoto(), holder.mIvPhoto, userOptions, null, null);
        }			
        // Only the first row of a section shows the inline header title.
        if (getPositionForSection(section) == position) {
			holder.mHeaderParent.setVisibility(View.VISIBLE);       
			holder.mHeaderText.setText(mFriendsSections.get(section)); 
		} else {
			holder.mHeaderParent.setVisibility(View.GONE); 
		}
        
		holder.mContent.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The captured position identifies the row, not the shared member field, which
				// later getView calls overwrite; setAdapterListener must have been called before
				// any tap.
				mListener.onItemClick(position);
			}
		});
		
		return convertView;
	}	
	
	class ViewHolder {
		CheckBox mCbMember;
		LinearLayout mHeaderParent;
		TextView mHeaderText;
		TextView mTvNickName;
		ImageView mIvPhoto;
		RelativeLayout mContent;
		
		void init(View v) {
			mHeaderParent = (LinearLayout) v.findViewById(R.id.ll_friends_item_header_parent);
			mHeaderText = (TextView) v.findViewById(R.id.tv_friends_item_header_text);
			mCbMember = (CheckBox) v.findViewById(R.id.cb_select_change_card);
			mTvNickName = (TextView) v.findViewById(R.id.tv_new_friend_nickname);
			mIvPhoto = (ImageView) v.findViewById(R.id.iv_head_photo);
			mContent = (RelativeLayout) v.findViewById(R.id.rl_content);
		}
	}
	
	public interface OnSelectAdminAdapterListener {
		void onItemClick(int position);
	}
}
