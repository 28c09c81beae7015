/*
 * Renders a sectioned list of party members for choosing admins, with a letter header on the first
 * row of each section and a pinned header that follows scrolling. Section data comes as two
 * parallel lists: the section titles, and the adapter position of each section's first row. The
 * position list must be ascending for the binary search in getSectionForPosition. getView marks
 * the current user's row and rows already set as admin, and passes taps to the registered listener
 * by position. onScroll hands the first visible row to a PinnedHeaderListView.
 * getPinnedHeaderState and configurePinnedHeader supply the header's state and title for a given
 * row.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.content.res.Resources;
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
import com.fensano.zainar.net.pojo.UserInfo;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.util.Arrays;
import java.util.List;

public class PartyChangeAdminAdapter extends BaseListAdapter<UserInfo> implements SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

    private LayoutInflater inflater;
    private List<UserInfo> userList;
    private Context mContext;
    private Resources mResources;
    /**
     * Section titles. Index i pairs with index i of mFriendsPositions, which holds the adapter
     * position of that section's first row.
     */
    private List<String> mFriendsSections;
    private List<Integer> mFriendsPositions;
    /**
     * Id of the current user. Only the row whose user has this id shows the role label.
     */
    private int userId;
    /**
     * -1 means no row is remembered. getPinnedHeaderState returns 0 (hidden) when asked about the
     * remembered row.
     */
    private int mLocationPosition = -1;
    private OnChangeAdminAdapterListener mListener;

    public PartyChangeAdminAdapter(Context context, List<String> friendsSection, List<Integer> friendsPositions, List<UserInfo> list, int userId) {
        super(context, friendsSection, friendsPositions, list, 0);
        mContext = context;
        mResources = mContext.getResources();
        userList = list;
        mFriendsSections = friendsSection;
        mFriendsPositions = friendsPositions;
        this.userId = userId;
        inflater = LayoutInflater.from(mContext);
        initImageUtil();
    }

    public void setAdapterListener(OnChangeAdminAdapterListener listener) {
        mListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // This is -1 for an out-of-range position. Otherwise it is the index of the section whose
        // first row is at or before position.
        int section = getSectionForPosition(position);

        // A fresh row is inflated for every position
        convertView = inflater.inflate(R.layout.listitem_select_contact, null);
        final ViewHolder holder = new ViewHolder();
        holder.init(convertView);

        final UserInfo user = userList.get(position);
        if (StringUtil.isNotBlank(user.getPhoto())) {
            // The user's photo path is appended to the server base URL. Rows with a blank photo
            // make no load call.
            imageLoader.displayImage("https://api.example/v1_1_0/" + user.getPhoto(), holder.mIvPhoto, userOptions, null, null);
        }

        if (userId == user.getId()) {
            holder.mTvRole.setVisibility(View.VISIBLE);
        } else {
            holder.mTvRole.setVisibility(View.GONE);
        }

        if (user.isIsSponsor()) {
            holder.mTvSponsor.setVisibility(View.VISIBLE);
        }

        // Only an isAdmin value of 2 checks the box. Every other value clears it, which also
        // resets the checkbox state.
        if (2 == user.getIsAdmin()) {
            holder.mCbSelect.setChecked(true);
        } else {
            holder.mCbSelect.setChecked(false);
        }

        // The letter header shows only on the row that starts its section. For example, with
        // positions [0, 3], rows 0 and 3 show headers and rows 1 and 2 do not.
        if (getPositionForSection(section) == position) {
            holder.mLlHeaderParent.setVisibility(View.VISIBLE);
            holder.mLlHeaderText.setText(mFriendsSections.get(section));
        } else {
            holder.mLlHeaderParent.setVisibility(View.GONE);
        }

        if (StringUtil.isNotBlank(user.getNickName()))
            holder.mTvNickName.setText(user.getNickName());

        // Only the content area is clickable, and it reports the adapter position.
        // setAdapterListener must be called before any row is tapped, because mListener is called
        // directly.
        holder.mRlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(position);
            }
        });
        return convertView;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView gets header updates. Other list views ignore scrolling.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // 0 - gone, 1 - visible, 2 - pushed up
        if (position < 0) {
            return 0;
        }

        // The header should get pushed up if the top item shown
        // is the last item in a section for a particular letter.
        int section = getSectionForPosition(position);

        // A row other than the remembered one clears the memory and falls through to the checks
        // below. Asking again about the remembered row returns 0.
        if (mLocationPosition == -1 || mLocationPosition != position) {
            mLocationPosition = -1;
        } else {
            return 0;
        }


        int nextSectionPosition = getPositionForSection(section + 1);
        // State 2 is for the last row before the next section. For example, with positions [0, 3],
        // row 2 gets nextSectionPosition 3, so its header is pushed up. The last section has no
        // next section (-1), so its rows stay at 1.
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return 2;
        }

        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {

        int section = getSectionForPosition(position);
        // A negative section, meaning a row outside the list, hides the header text instead of
        // setting a title.
        if (section >= 0) {

            String title = (String) getSections()[section];
            ((TextView) header.findViewById(R.id.friends_list_header_text)).setText(title);
        } else {
            ((TextView) header.findViewById(R.id.friends_list_header_text)).setVisibility(View.GONE);
        }
    }

    @Override
    public Object[] getSections() {
        return mFriendsSections.toArray();
    }

    /**
     * 通过section获得到它首个出现的item位置
     */
    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections return -1. getPinnedHeaderState relies on this to detect that
        // there is no next section.
        if (section < 0 || section >= mFriendsSections.size()) {
            return -1;
        }

        return mFriendsPositions.get(section);
    }

    /**
     * 通过position得到它所属的section
     */
    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        }

        // On a miss, binarySearch returns -(insertionPoint) - 1, so -index - 2 equals
        // insertionPoint - 1, the last section starting before position. For example, with
        // positions [0, 3, 7] and row 5, the insertion point is 2, index is -3, and the result is
        // section 1.
        int index = Arrays.binarySearch(mFriendsPositions.toArray(), position);
        return index >= 0 ? index : -index - 2;
    }

    class ViewHolder {
        LinearLayout mLlHeaderParent;
        TextView mLlHeaderText;
        TextView mTvNickName;
        ImageView mIvPhoto;
        TextView mTvRole;
        TextView mTvSponsor;
        CheckBox mCbSelect;
        RelativeLayout mRlContent;

        void init(View convertView) {
            mLlHeaderParent = (LinearLayout) convertView.findViewById(R.id.ll_friends_item_header_parent);
            mLlHeaderText = (TextView) convertView.findViewById(R.id.tv_friends_item_header_text);
            mTvNickName = (TextView) convertView.findViewById(R.id.tv_new_friend_nickname);
            mIvPhoto = (ImageView) convertView.findViewById(R.id.iv_head_photo);
            mTvRole = (TextView) convertView.findViewById(R.id.tv_role);
            mTvSponsor = (TextView) convertView.findViewById(R.id.tv_is_sponsor);
            mCbSelect = (CheckBox) convertView.findViewById(R.id.cb_select_change_card);
            mRlContent = (RelativeLayout) convertView.findViewById(R.id.rl_content);
        }
    }

    /**
     * Receives the adapter position of the row whose content area was tapped.
     */
    public interface OnChangeAdminAdapterListener {
        void onItemClick(int position);
    }

}
