/*
 * Shows card holders in sections, where mFriendsSections holds each section's title and
 * mFriendsPositions the item index at which that section starts, in ascending order. getView
 * chooses between two row layouts: one with company and job position when either is set, otherwise
 * a layout where only name and photo are filled; in both, a row shows its section header only when
 * it is the first item of that section. getSectionForPosition and getPositionForSection map
 * between items and sections, and the pinned header methods use them to title the header and to
 * decide when the next section pushes it up. onScroll hands the first visible item to a
 * PinnedHeaderListView so it can reconfigure its header.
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
import com.fensano.zainar.net.pojo.MyCardHolder;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.util.Arrays;
import java.util.List;

public class OtherCardsAdapter extends BaseListAdapter<MyCardHolder> implements
		SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

	public OtherCardsAdapter(Context context, List<String> friendsSections,
			List<Integer> friendsPositions, List<MyCardHolder> list) {
		super(context, friendsSections, friendsPositions, list, 0);
		inflater = LayoutInflater.from(context);
		mFriendsSections = friendsSections;
		mFriendsPositions = friendsPositions;
		mList = list;
		initImageUtil();
	}

	/**
	 * Items come from the list handed to the constructor, the same one getView indexes.
	 */
	@Override
	public MyCardHolder getItem(int position) {
		return mList.get(position);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View item = null;
		final int section = getSectionForPosition(position);
		MyCardHolder myCardHolder = mList.get(position);

		// The fuller layout is chosen when company or position is non-blank; a blank field inside
		// it is left as the layout sets it, since each call inflates a fresh row.
		if (StringUtil.isNotBlank(myCardHolder.getCompany())
				|| StringUtil.isNotBlank(myCardHolder.getPosition())) {
			System.out.println("11111");
			item = inflater.inflate(R.layout.listitem_my_cards_holder, null);
			ViewHolder holder = new ViewHolder();
			holder.init(item);

			// With section starts [0, 3, 7], item 3 maps to section 1 whose start is 3, so its
			// header shows; item 5 also maps to section 1 but starts no section, so its header is
			// hidden.
			if (getPositionForSection(section) == position) {
				holder.mHeaderParent.setVisibility(View.VISIBLE);
				holder.mHeaderText.setText(mFriendsSections.get(section));
			} else {
				holder.mHeaderParent.setVisibility(View.GONE);
			}

			if (StringUtil.isNotBlank(myCardHolder.getUserNick())) {
				holder.mTvName.setText(myCardHolder.getUserNick());
			}

			if (StringUtil.isNotBlank(myCardHolder.getUserPhoto())) {
				imageLoader.displayImage(
						"https://app.example/v1_1_0/" + myCardHolder.getUserPhoto(),
						holder.mIvPhoto, userOptions, null, null);
			}

			if (StringUtil.isNotBlank(myCardHolder.getCompany())) {
				holder.mTvCompany.setText(myCardHolder.getCompany());
			}
			if (StringUtil.isNotBlank(myCardHolder.getPosition())) {
				holder.mTvPosition.setText(myCardHolder.getPosition());
			}
			// Both handlers call mListener directly, so setAdapterListener must run before any
			// card is tapped; the long press returns true so no click follows it.
			holder.mRlCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mListener.onItemClick(position);
				}
			});

			holder.mRlCard.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View view) {
					mListener.onLongClick(position);
					return true;
				}
			});
		} else {
			item = inflater.inflate(
					R.layout.listitem_my_cards_holder_for_picture, null);
			ViewHolderPicture holder = new ViewHolderPicture();
			holder.init(item);
			if (getPositionForSection(section) == position) {
				holder.mHeaderParent.setVisibility(View.VISIBLE);
				holder.mHeaderText.setText(mFriendsSections.get(section));
			} else {
				holder.mHeaderParent.setVisibility(View.GONE);
			}

			if (StringUtil.isNotBlank(myCardHolder.getUserNick())) {
				holder.mTvName.setText(myCardHolder.getUserNick());
			}

			if (StringUtil.isNotBlank(myCardHolder.getUserPhoto())) {
				imageLoader.displayImage(
						"https://app.example/v1_1_0/" + myCardHolder.getUserPhoto(),
						holder.mIvPhoto, userOptions, null, null);
			}
			holder.mRlCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mListener.onItemClick(position);
				}
			});

			holder.mRlCard.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View view) {
					mListener.onLongClick(position);
					return true;
				}
			});
		}

		return item;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Only a PinnedHeaderListView is told to reconfigure its header; scrolls of other list types
	 * are ignored.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view)
					.configureHeaderView(firstVisibleItem);
		}
	}

	// 0: header gone, 1: header visible, 2: header pushed up
	public int getPinnedHeaderState(int position) {
		// mLocationPosition starts at -1 and is only ever set to -1 here, so the test reduces to
		// position >= 0. With starts [0, 3, 7], item 6 is the last before section 2 begins at 7
		// and returns 2; items in the last section find no next start and return 1.
		if (position >= 0
				&& (mLocationPosition == -1 || mLocationPosition != position)) {
			mLocationPosition = -1;
			int realPosition = position;

			int section = getSectionForPosition(realPosition);
			int nextSectionPosition = getPositionForSection(section + 1);
			if (nextSectionPosition != -1
					&& realPosition == nextSectionPosition - 1) {
				return 2;
			}
			return 1;
		} else {
			return 0;
		}
	}

	public void configurePinnedHeader(View header, int position, int alpha) {
		int realPosition = position;

		int section = getSectionForPosition(realPosition);
		// Section is -1 for positions outside the list, in which case the header text view is
		// hidden.
		if (section >= 0) {
			String title = (String) getSections()[section];
			((TextView) header
					.findViewById(R.id.friends_list_header_text)).setText(title);
		} else {
			((TextView) header.findViewById(R.id.friends_list_header_text))
					.setVisibility(View.GONE);
		}
	}

	public Object[] getSections() {
		return mFriendsSections.toArray();
	}

	public void setAdapterListener(OnOtherCardsAdapterListener listener) {
		mListener = listener;
	}

	public interface OnOtherCardsAdapterListener {
		public void onItemClick(int position);

		public void onLongClick(int position);
	}

	public int getPositionForSection(int sectionIndex) {
		// Out-of-range indexes give -1, which tells getPinnedHeaderState that there is no
		// following section.
		if (sectionIndex < 0 || sectionIndex >= mFriendsSections.size()) {
			return -1;
		}
		return mFriendsPositions.get(sectionIndex).intValue();
	}

	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {
			return -1;
		}
		// Arrays.binarySearch needs mFriendsPositions sorted ascending. A miss returns minus the
		// insertion point minus one, so -index - 2 is the insertion point less one, the section
		// whose start comes before the position: searching [0, 3, 7] for 5 gives -3, then 3 - 2 =
		// 1. A position before the first start gives -1.
		int index = Arrays.binarySearch(mFriendsPositions.toArray(),
				Integer.valueOf(position));

		return index >= 0 ? index : -index - 2;
	}

	class ViewHolder {

		public TextView mTvName;
		public TextView mTvCompany;
		public ImageView mIvPhoto;
		public TextView mTvPosition;
		public LinearLayout mHeaderParent;
		public TextView mHeaderText;
		public RelativeLayout mRlCard;

		void init(View view) {
			mTvName = ((TextView) view.findViewById(R.id.tv_name));
			mIvPhoto = ((ImageView) view.findViewById(R.id.iv_photo));
			mHeaderParent = ((LinearLayout) view
					.findViewById(R.id.ll_friends_item_header_parent));
			mHeaderText = ((TextView) view
					.findViewById(R.id.tv_friends_item_header_text));
			mTvCompany = ((TextView) view.findViewById(R.id.tv_company));
			mTvPosition = ((TextView) view.findViewById(R.id.tv_position));
			mRlCard = ((RelativeLayout) view.findViewById(R.id.rlyt_card_holder));
		}
	}

	class ViewHolderPicture {

		public TextView mTvName;
		public ImageView mIvPhoto;
		public LinearLayout mHeaderParent;
		public TextView mHeaderText;
		public RelativeLayout mRlCard;

		void init(View view) {
			mTvName = ((TextView) view.findViewById(R.id.tv_name));
			mIvPhoto = ((ImageView) view.findViewById(R.id.iv_photo));
			mHeaderParent = ((LinearLayout) view
					.findViewById(R.id.ll_friends_item_header_parent));
			mHeaderText = ((TextView) view
					.findViewById(R.id.tv_friends_item_header_text));
			mRlCard = ((RelativeLayout) view.findViewById(R.id.rlyt_card_holder));
		}
	}


	private LayoutInflater inflater;
	private List<String> mFriendsSections;
	private List<Integer> mFriendsPositions;
	private List<MyCardHolder> mList;
	OnOtherCardsAdapterListener mListener;
	private int mLocationPosition = -1;
}
