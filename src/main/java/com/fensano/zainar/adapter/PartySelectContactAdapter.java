/*
 * Shows selectable contacts in a list grouped into sections, with a header that
 * PinnedHeaderListView pins at the top while scrolling. Sections come as two parallel lists:
 * section titles, and the first item position of each section. The positions must be in ascending
 * order because getSectionForPosition binary-searches them. getView draws an inline header on the
 * first row of each section. The scroll callback asks the list view to refresh the pinned header,
 * which in turn calls getPinnedHeaderState and configurePinnedHeader. A tap on a row's content
 * area reports the position to the listener set by setAdapterListener.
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
import com.fensano.zainar.net.pojo.Participant;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.util.Arrays;
import java.util.List;

public class PartySelectContactAdapter extends BaseListAdapter<Participant>
		implements SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter,
		AbsListView.OnScrollListener {

	/**
	 * Position at which getPinnedHeaderState returns 0; -1 means no such position. The method
	 * resets it to -1 once it gets past that check.
	 */
	private int mLocationPosition = -1;
	private List<Participant> userList;
	private List<String> mFriendsSections;
	private List<Integer> mFriendsPositions;
	private LayoutInflater inflater;
	private Context mContext;
	private OnSelectContactAdapterListener mListener;
	private int userId;

	public PartySelectContactAdapter(Context mContext,
			List<String> friendsSections, List<Integer> friendsPositions,
			List<Participant> list, int userId) {
		super(mContext, friendsSections, friendsPositions, list, 0);
		this.mContext = mContext;
		userList = list;
		this.mFriendsSections = friendsSections;
		this.mFriendsPositions = friendsPositions;
		this.userId = userId;
		inflater = LayoutInflater.from(this.mContext);
		initImageUtil();
	}

	public void setAdapterListener(OnSelectContactAdapterListener mListener) {
		this.mListener = mListener;
	}

	public interface OnSelectContactAdapterListener {
		void onItemClick(int position);
	}

	class ViewHolder {
		LinearLayout mHeaderParent;
		TextView mHeaderText;
		TextView mTvNickName;
		TextView mTvRole;
		TextView mTvSponsor;
		ImageView mIvPhoto;
		CheckBox mCbSelect;
		RelativeLayout mContent;
		void init(View view) {
			mHeaderParent = ((LinearLayout) view
					.findViewById(R.id.ll_friends_item_header_parent));
			mHeaderText = (TextView) view
					.findViewById(R.id.tv_friends_item_header_text);

			mTvNickName = (TextView) view
					.findViewById(R.id.tv_new_friend_nickname);
			mIvPhoto = (ImageView) view.findViewById(R.id.iv_head_photo);
			mTvRole = (TextView) view.findViewById(R.id.tv_role);
			mTvSponsor = (TextView) view.findViewById(R.id.tv_is_sponsor);
			mCbSelect = (CheckBox)view.findViewById(R.id.cb_select_change_card);
			mContent = (RelativeLayout) view.findViewById(R.id.rl_content);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Section index of this row, or -1 if the position is out of range.
		int section = getSectionForPosition(position);
		final View view = inflater.inflate(R.layout.listitem_select_contact, null);
		ViewHolder holder = new ViewHolder();
		holder.init(view);
		final Participant user = userList.get(position);
		if(StringUtil.isNotBlank(user.getPhoto())){
			String url = "https://pictures.example/v1_1_0/" + user.getPhoto();
			imageLoader.displayImage(url, holder.mIvPhoto, userOptions, null, null);
		}
		
		// The "me" label and the sponsor mark are only ever switched on here. They start from the
		// layout defaults because the view is freshly inflated.
		if (userId == user.getId()) {
			holder.mTvRole.setText(R.string.text_me);
		}
		if (user.isIsSponsor()) {
			holder.mTvSponsor.setVisibility(View.VISIBLE);
		}

		// The check state is rebuilt from the participant's contact flag each time the row is
		// drawn.
		if (user.isIsContact()) {
			holder.mCbSelect.setChecked(true);
		} else {
			holder.mCbSelect.setChecked(false);
		}
		// The inline header shows only on a section's first position. Example: with positions
		// [0,3,7], row 3 is in section 1 and getPositionForSection(1) is 3, so the header shows;
		// row 4 hides it.
		if (getPositionForSection(section) == position) {
			holder.mHeaderParent.setVisibility(View.VISIBLE);
			holder.mHeaderText.setText(mFriendsSections.get(section));
		} else {
			holder.mHeaderParent.setVisibility(View.GONE);
		}

		if (StringUtil.isNotBlank(user.getNickName())) {
			holder.mTvNickName.setText(user.getNickName());
		}

		holder.mContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// mListener is called without a null check, so the listener must be set before
				// rows are tapped.
				mListener.onItemClick(position);
			}
		});

		return view;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Only a PinnedHeaderListView gets the header update; for other list views the scroll does
		// nothing here.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	// 0: header gone, 1: header visible, 2: header pushed up
	@Override
	public int getPinnedHeaderState(int position) {
		// State 2 is returned for the last row of a section when another section follows, so the
		// next header can push this one up. Example: with positions [0,3,7], row 2 is in section 0
		// and the next section starts at 3; since 2 equals 3-1, the state is 2. Row 8 is in the
		// last section, the next start is -1, and the state is 1.
		int realPosition = position;
		if (realPosition < 0
				|| (mLocationPosition != -1 && mLocationPosition == realPosition)) {
			return 0;
		}

		mLocationPosition = -1;
		int section = getSectionForPosition(realPosition);
		int nextSectionPosition = getPositionForSection(section + 1);

		if (nextSectionPosition != -1
				&& realPosition == nextSectionPosition - 1) {
			return 2;
		} else {
			return 1;
		}
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int realPosition = position;
		int section = getSectionForPosition(realPosition);
		// A section of -1, from an out-of-range position, hides the header text view instead of
		// setting a title.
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
	public int getPositionForSection(int section) {
		// Out-of-range sections give -1, which getPinnedHeaderState reads as "no next section".
		if (section < 0 || section >= mFriendsSections.size()) {
			return -1;
		}

		return mFriendsPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {
			return -1;
		}

		// Arrays.binarySearch returns the index of an exact start, or -(insertion point)-1 when
		// there is none. Subtracting 2 more gives the section whose start lies before the
		// position. Example: with positions [0,3,7], position 5 returns -3, so -(-3)-2 = 1.
		// Position 3 returns index 1 directly.
		int index = Arrays.binarySearch(mFriendsPositions.toArray(), position);
		return index >= 0 ? index : -index - 2;
	}

}
