/*
 * Binds party participants into a sectioned list described by two parallel lists: the section
 * titles and the ascending start position of each section. getView draws each row from its
 * Participant, shows an inline header on a section's first row and passes taps to an
 * onItemListener by position. The SectionIndexer methods map positions to sections and back with a
 * binary search over the start positions. getPinnedHeaderState and configurePinnedHeader use that
 * mapping to drive PinnedHeaderListView's floating header, which onScroll refreshes. The start
 * list must stay sorted and aligned index for index with the title list.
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
import com.fensano.zainar.net.pojo.Participant;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.util.Arrays;
import java.util.List;

public class PartyActivityUserActivityAdapter extends BaseListAdapter<Participant> implements SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter,
		AbsListView.OnScrollListener {
	/**
	 * Section titles; entry i titles the rows that begin at entry i of mFriendsPositions.
	 */
	private List<String> mFriendsSections;
	/**
	 * Ascending start position of each section, searched by getSectionForPosition; unsorted values
	 * would map rows to the wrong sections.
	 */
	private List<Integer> mFriendsPositions;
	private List<Participant> userList;
	onItemListener mListener;
	/**
	 * Compared with each Participant's id to mark the viewer's own row.
	 */
	private int userId;
	/**
	 * Row position at which getView forces a header visible.
	 */
	private int contactCount;
	private LayoutInflater inflater;

	public void setAdapterListener(onItemListener listener) {
		mListener = listener;
	}

	private Context mContext;

	public PartyActivityUserActivityAdapter(Context context, List<String> FriendsSections, List<Integer> FriendsPositions, List<Participant> list,
											int userId, int contactCount) {
		super(context, FriendsSections, FriendsPositions, list, 0);
		mContext = context;
		userList = list;
		mFriendsSections = FriendsSections;
		mFriendsPositions = FriendsPositions;
		this.userId = userId;
		inflater = LayoutInflater.from(mContext);
		this.contactCount = contactCount;
		initImageUtil();

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);

		// A fresh row is inflated on every call and convertView is ignored, so each view starts
		// from the layout defaults and the GONE settings below never need undoing.
		View view = inflater.inflate(R.layout.listitem_party_member, null);
		ViewHolder holder = new ViewHolder();
		holder.init(view);
		final Participant user = userList.get(position);
		if (StringUtil.isNotBlank(user.getPhoto())) {
			imageLoader.displayImage("https://photos.example/v1_1_0/" + user.getPhoto(), holder.mIvPhoto,userOptions, null, null);
		}
		// Order matters: the second setText replaces the first, so a card-exchanged user shows the
		// exchanged label even on the viewer's own row.
		if (userId == user.getId())
			holder.mTvRole.setText("我");
		if (user.isCardExchanged())
			holder.mTvRole.setText("名片已交换");
		// An isSelected value of 3 hides the marker, 1 shows it checked, 2 shows the unavailable
		// icon and any other value shows the plain box.
		if (user.getIsSelected() == 3) {
			holder.mIvSelectCard.setVisibility(View.GONE);
		} else if (user.getIsSelected() == 1) {
			holder.mIvSelectCard.setVisibility(View.VISIBLE);
			holder.mIvSelectCard.setImageResource(R.drawable.ic_album_checked);
		} else if (user.getIsSelected() == 2) {
			holder.mIvSelectCard.setVisibility(View.VISIBLE);
			holder.mIvSelectCard.setImageResource(R.drawable.ic_unavaliable);
		} else {
			holder.mIvSelectCard.setVisibility(View.VISIBLE);
			holder.mIvSelectCard.setImageResource(R.drawable.ic_cb_normal);
		}
		if (!user.isIsSponsor())
			holder.mTvSponsor.setVisibility(View.GONE);
		if (!user.isIsContact())
			holder.mTvContact.setVisibility(View.GONE);
		// The inline header appears only on a section's first row, and only for users who are
		// neither contact nor sponsor; with starts [0,3,7], row 3 shows the title of section 1.
		if (getPositionForSection(section) == position) {
			if (!user.isIsContact() && !user.isIsSponsor()) {
				holder.mHeaderParent.setVisibility(View.VISIBLE);
				holder.mHeaderText.setText(mFriendsSections.get(section));
			} else {
				holder.mHeaderParent.setVisibility(View.GONE);
				holder.mHeaderText.setVisibility(View.GONE);
			}
		} else {
			holder.mHeaderParent.setVisibility(View.GONE);

		}
		// 人脉分割
		if (position == contactCount) {
			// At index contactCount the header is forced visible even for a contact or sponsor
			// row, overriding the hide above, and is titled with the section that contains that
			// position.
			holder.mHeaderParent.setVisibility(View.VISIBLE);
			holder.mHeaderText.setText(mFriendsSections.get(section));
		}
			holder.mTvNickName.setText(user.getNickName());

		// The listener is read at click time, so one set after binding still receives taps; the
		// value passed is the adapter index, not a participant id.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});
		return view;
	}

	class ViewHolder {
		ImageView mIvPhoto;
		TextView mTvNickName;
		TextView mTvRole;
		TextView mTvSponsor;
		TextView mTvContact;
		LinearLayout mHeaderParent;
		TextView mHeaderText;
		ImageView mIvSelectCard;

		void init(View v) {
			mHeaderParent = (LinearLayout) v.findViewById(R.id.ll_friends_item_header_parent);
			mHeaderText = (TextView) v.findViewById(R.id.tv_friends_item_header_text);
			mTvNickName = (TextView) v.findViewById(R.id.tv_nick_name);
			mIvPhoto = (ImageView) v.findViewById(R.id.iv_photo);
			mTvRole = (TextView) v.findViewById(R.id.tv_role);
			mTvSponsor = (TextView) v.findViewById(R.id.tv_is_sponsor);
			mTvContact = (TextView) v.findViewById(R.id.tv_is_contact);
			mIvSelectCard = (ImageView) v.findViewById(R.id.iv_select_change_card);
		}
	}

	/**
	 * Returns 0 for a negative position or one equal to mLocationPosition, 2 for the last row
	 * before the next section starts, and 1 otherwise. With starts [0,3,7], row 2 gives 2 and row
	 * 4 gives 1; row 8 has no next section (-1), so it gives 1.
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		if (position < 0) {
			return 0;
		}
		if (mLocationPosition != -1 && mLocationPosition == position) {
			return 0;
		}

		mLocationPosition = -1;
		int section = getSectionForPosition(position);
		int nextSecPosition = getPositionForSection(section + 1);

		// the last item of a section pushes the pinned header up
		if (nextSecPosition != -1 && position == nextSecPosition - 1) {
			return 2;
		}
		return 1;
	}

	/**
	 * Titles the floating header with the section of the given position; a position outside the
	 * list gives section -1 and hides the title view instead.
	 */
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int section = getSectionForPosition(position);
		if (section >= 0) {

			String title = (String) getSections()[section];
			((TextView) header.findViewById(R.id.friends_list_header_text)).setText(title);
		} else {
			((TextView) header.findViewById(R.id.friends_list_header_text)).setVisibility(View.GONE);
		}
	}

	/**
	 * Position for which getPinnedHeaderState returns 0 early; -1 means none.
	 */
	private int mLocationPosition = -1;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Re-evaluates the pinned header for the first visible row on each scroll callback; it takes
	 * effect only when this adapter listens to a PinnedHeaderListView.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	/**
	 * Builds a new array from the titles on each call, so its indexes match mFriendsSections.
	 */
	@Override
	public Object[] getSections() {
		return mFriendsSections.toArray();
	}

	/**
	 * Returns -1 for a section outside the title list; getPinnedHeaderState relies on this to
	 * detect the last section.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= mFriendsSections.size()) {
			return -1;
		}
		return mFriendsPositions.get(section);
	}

	/**
	 * Finds the section whose start is the largest value not above position. Arrays.binarySearch
	 * returns the index on an exact hit, else -(insertion point)-1, and -index-2 turns that into
	 * the insertion point minus one. With starts [0,3,7] and position 5, the search returns -3,
	 * giving section 1. A position before the first start, or outside 0 to getCount()-1, yields
	 * -1.
	 */
	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {
			return -1;
		}
		int index = Arrays.binarySearch(mFriendsPositions.toArray(), position);
		return index >= 0 ? index : -index - 2;
	}

	/**
	 * Receives the adapter position of the tapped row.
	 */
	public interface onItemListener {
		void onItemClick(int position);
	}
}
