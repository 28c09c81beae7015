/*
 * Shows phone contacts as a sectioned list in which each row's button is chosen by the contact's
 * friend type, and lets a PinnedHeaderListView keep the current section's title at the top.
 * Sections are described by two parallel lists: mFriendsSections holds the titles and
 * mFriendsPositions holds the index where each section starts. getSectionForPosition and
 * getPositionForSection translate between the two. getView, getPinnedHeaderState and
 * configurePinnedHeader all rely on that pair. Button taps reach the registered
 * OnPhoneContactAdapterListener as invite or add requests, identified by row position.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.net.pojo.PhoneContactResult;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.util.Arrays;
import java.util.List;

public class SearchPhoneContactAdapter extends BaseListAdapter<PhoneContactResult> implements SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

	private LayoutInflater inflater;
	private List<String> mFriendsSections;
	/**
	 * Start index of each section, kept ascending because getSectionForPosition binary-searches
	 * it; [0, 3, 7] means rows 0–2, 3–6 and 7 onward.
	 */
	private List<Integer> mFriendsPositions;
	private List<PhoneContactResult> mList;
    /**
     * Button text colours, resolved once here instead of for every row.
     */
    ColorStateList whiteColor;
    ColorStateList greyColor;
	private Context mContext;
	private Resources mResources;	
	/**
	 * -1 means no position is marked; getPinnedHeaderState answers 0 for the marked position.
	 */
	private int mLocationPosition = -1;
	
	public SearchPhoneContactAdapter(Context context, List<String> friendsSections, List<Integer> friendsPositions, List<PhoneContactResult> list) {
		super(context, friendsSections, friendsPositions, list, 0);
		inflater = LayoutInflater.from(context);
		mContext = context;
		mResources = mContext.getResources();
		mFriendsSections = friendsSections;
		mFriendsPositions = friendsPositions;
		mList = list;
        whiteColor = mResources.getColorStateList(R.color.white);
        greyColor = mResources.getColorStateList(R.color.text_grey);
        initImageUtil();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public PhoneContactResult getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int section = getSectionForPosition(position);
		ViewHolder holder;
		// Rows are recycled through the tag, so each property that differs between contacts has to
		// be set again below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_phone_contact, null);
			holder = new ViewHolder();
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final PhoneContactResult contact = mList.get(position);
		// Only a section's first row shows the inline header; with starts [0, 3, 7], row 3 shows
		// section 1's title and rows 4–6 hide it.
		if (getPositionForSection(section) == position) {
			holder.mLlHeaderParent.setVisibility(View.VISIBLE);       
			holder.mTvHeaderText.setText(mFriendsSections.get(section)); 
		} else {
			holder.mLlHeaderParent.setVisibility(View.GONE); 
		}
		
		holder.mTvContactName.setText(contact.getPhoneName());
		// Every row is first given a null image URI; a real photo URI is supplied only in the
		// friend-type branches below, and only when the contact has a photo.
		imageLoader.displayImage(null, holder.mIvPhoto, userOptions, null, null);
		
		// Type -1 gets an invite button; the click handler calls mListener directly, so
		// setAdapterListener must have been called before a tap.
		if (contact.getFriendType() == -1) {
			holder.mTvNickName.setText("");
			holder.mBtnAddFriend.setVisibility(View.VISIBLE);
			holder.mBtnAddFriend.setTextColor(whiteColor);
			holder.mBtnAddFriend.setText(R.string.text_invite);
			holder.mBtnAddFriend.setClickable(true);
			holder.mBtnAddFriend.setBackgroundResource(R.drawable.bg_blue);
            holder.mBtnAddFriend.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mListener.onInvatitionClick(position);
                }
            });
		} else if (contact.getFriendType() == 2) {
	            if (contact.getNickName() != null) {
	            	holder.mTvNickName.setText(contact.getNickName());
	            }
				holder.mBtnAddFriend.setVisibility(View.VISIBLE);
				holder.mBtnAddFriend.setTextColor(whiteColor);
				holder.mBtnAddFriend.setText(R.string.text_add);
                holder.mBtnAddFriend.setClickable(true);
                holder.mBtnAddFriend.setBackgroundResource(R.drawable.bg_blue);
                if (StringUtil.isNotBlank(contact.getPhoto())) {
                    // The stored photo is a relative path, so the fixed server base path is
                    // prefixed to it here.
                    imageLoader.displayImage("https://host.example/v1_1_0/" + contact.getPhoto(), holder.mIvPhoto, userOptions, null, null);
                }
                holder.mBtnAddFriend.setOnClickListener(new android.view.View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        mListener.onAddClick(position);
                    }
                });
		} else if (contact.getFriendType() == 1) {
				holder.mTvNickName.setText(contact.getNickName());
				// Types 1 and 0 turn the button into a grey label that cannot be clicked; the
				// listener is cleared because a recycled row may still carry an invite or add
				// handler from another contact.
				holder.mBtnAddFriend.setBackgroundResource(R.color.white);
				holder.mBtnAddFriend.setClickable(false);
				holder.mBtnAddFriend.setOnClickListener(null);
				holder.mBtnAddFriend.setTextColor(greyColor);
				holder.mBtnAddFriend.setText(R.string.text_already_added);
                if (StringUtil.isNotBlank(contact.getPhoto())) {
                    imageLoader.displayImage("https://host.example/v1_1_0/" + contact.getPhoto(), holder.mIvPhoto, userOptions, null, null);
                }
		} else if (contact.getFriendType() == 0) {
            holder.mTvNickName.setText(contact.getNickName());
			holder.mBtnAddFriend.setBackgroundResource(R.color.white);
			holder.mBtnAddFriend.setClickable(false);
			holder.mBtnAddFriend.setOnClickListener(null);
			holder.mBtnAddFriend.setTextColor(greyColor);
			holder.mBtnAddFriend.setText(R.string.text_waiting_for_verification);
            if (StringUtil.isNotBlank(contact.getPhoto())) {
                imageLoader.displayImage("https://host.example/v1_1_0/" + contact.getPhoto(), holder.mIvPhoto, userOptions, null, null);
            }
		}
		return convertView;
	}
	
	class ViewHolder {
		LinearLayout mLlHeaderParent;
		TextView mTvHeaderText;
		TextView mTvNickName;
		ImageView mIvPhoto;
		TextView mTvContactName;
		Button mBtnAddFriend;
		
		void init(View v) {
		    mTvNickName = (TextView) v.findViewById(R.id.tv_new_friend_nickname);
		    mIvPhoto = (ImageView) v.findViewById(R.id.iv_phone_contact_photo);
            mLlHeaderParent = (LinearLayout) v.findViewById(R.id.ll_friends_item_header_parent);
            mTvHeaderText = (TextView) v.findViewById(R.id.tv_friends_item_header_text);
            mTvContactName = (TextView) v.findViewById(R.id.tv_phone_contact_name);
            mBtnAddFriend = (Button) v.findViewById(R.id.btn_add);
		}
	}
	
		
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Passes the first visible row to the pinned header list so it can update the header;
		// other list views are ignored.
		if (view instanceof PinnedHeaderListView) {		
			((PinnedHeaderListView)view).configureHeaderView(firstVisibleItem);		
		}
	}

	@Override
	public int getPinnedHeaderState(int position) {		
		int realPosition = position;	
		// State codes for PinnedHeaderListView: 0 for a negative or marked position, 2 when the
		// row is the last one before the next section, and 1 otherwise. With starts [0, 3, 7], row
		// 2 gives 2 and row 5 gives 1. Rows in the last section always give 1, because
		// getPositionForSection returns -1 for the section after it.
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
		// A position before the first section start or outside the list maps to -1, and the header
		// text is hidden.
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

	public interface OnPhoneContactAdapterListener {
	    void onAddClick(int position);
	    void onInvatitionClick(int position);
	}

	OnPhoneContactAdapterListener mListener;
	
	public void setAdapterListener(OnPhoneContactAdapterListener li) {
	    mListener = li;
	}

	@Override
	public int getPositionForSection(int section) {
		// Any section outside the range of titles gives -1, which is how getPinnedHeaderState
		// detects that there is no next section.
		return (section >= 0 && section < mFriendsSections.size()) ? mFriendsPositions.get(section) : -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {
			return -1;
		}
		// With starts [0, 3, 7] and position 5, binarySearch returns -3 (insertion point 2), and
		// -(-3)-2 gives section 1. With starts [2, 5], position 1 yields -(-1)-2 = -1, meaning no
		// section.
		int index = Arrays.binarySearch(mFriendsPositions.toArray(), position);
		// Not a section start: take the section that precedes the insertion point
		return index >= 0 ? index : -index - 2;
	}

}
