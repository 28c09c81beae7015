/*
 * Renders a party's members as a sectioned list with letter headers and a pinned header. Each row
 * shows the member's role, acceptance state and selection state. Section data comes as parallel
 * lists of titles and each section's first row position, and the positions must be ascending for
 * the binary search in getSectionForPosition. getView writes the role label in a fixed order, so
 * later checks overwrite earlier ones. Taps and long presses on a row go to an optional listener
 * by position. onScroll hands the first visible row to a PinnedHeaderListView, and
 * getPinnedHeaderState and configurePinnedHeader supply its state and title.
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

public class PartyGroupUserAdapter extends BaseListAdapter<UserInfo> implements SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

    private LayoutInflater inflater;
    private List<UserInfo> userList;
    private Context mContext;
    private Resources mResources;
    private List<String> mFriendsSections;
    private List<Integer> mFriendsPositions;
    private int userId;
    private int mLocationPosition = -1;
    /**
     * May stay null. Both row handlers check it before each call.
     */
    onItemListener mListener;

    public PartyGroupUserAdapter(Context context, List<String> friendsSection, List<Integer> friendsPositions, List<UserInfo> list, int userId) {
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

    public void setAdapterListener(onItemListener listener) {
        mListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This is -1 for an out-of-range position. Otherwise it is the index of the section whose
        // first row is at or before position.
        int section = getSectionForPosition(position);

        // A fresh row is inflated for every position
        convertView = inflater.inflate(R.layout.listitem_party_group_member, null);
        final ViewHolder holder = new ViewHolder();
        holder.init(convertView);

        final UserInfo user = userList.get(position);

        if (StringUtil.isNotBlank(user.getPhoto())) {
            // The user's photo path is appended to the server base URL. Rows with a blank photo
            // make no load call.
            imageLoader.displayImage("https://api.example/v1_1_0/" + user.getPhoto(), holder.mIvPhoto, userOptions, null, null);
        }

        // Role text is written in order: current user, then card exchanged, then acceptance state.
        // For example, the current user with isAccepted 0 ends up showing the unaccepted text.
        if (userId == user.getId()) {
            holder.mTvRole.setText(mResources.getString(R.string.text_me));
        }

        if (user.isCardExchanged()) {
            holder.mTvRole.setText(mResources.getString(R.string.text_card_changed));
        }

        // Values 0 and 2 grey the name and set their own role text. Value 1 makes the name black.
        // Any other value leaves both unchanged.
        switch (user.getIsAccepted()) {
            case 0:
                holder.mTvRole.setText(mResources.getString(R.string.text_unaccepted));
                holder.mTvNickName.setTextColor(mResources.getColor(R.color.text_grey));
                break;
            case 1:
                holder.mTvNickName.setTextColor(Color.BLACK);
                break;
            case 2:
                holder.mTvRole.setText(mResources.getString(R.string.text_already_apply));
                holder.mTvNickName.setTextColor(mResources.getColor(R.color.text_grey));
                break;
            default:
                break;
        }

        //3--hidden,1--checked,2--unavailable,other--normal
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

        // The admin label is only ever hidden here. Rows with a non-zero isAdmin leave its
        // visibility unchanged.
        if (user.getIsAdmin() == 0) {
            holder.mTvAdmin.setVisibility(View.GONE);
        }

        // On a section's first row, admin rows hide the letter header and other rows show it. For
        // example, if row 0 is an admin and starts section 0, it gets no header.
        if (getPositionForSection(section) == position) {
            if (user.getIsAdmin() != 0) {
                holder.mLlHeaderParent.setVisibility(View.GONE);
                holder.mLlHeaderText.setVisibility(View.GONE);
            } else {
                holder.mLlHeaderParent.setVisibility(View.VISIBLE);
                holder.mLlHeaderText.setText(mFriendsSections.get(section));
            }
        } else {
            holder.mLlHeaderParent.setVisibility(View.GONE);
        }

        // Row 1 always makes the header block visible and sets its own section's title, whatever
        // the steps above decided.
        if (position == 1) {
            holder.mLlHeaderParent.setVisibility(View.VISIBLE);
            holder.mLlHeaderText.setText(mFriendsSections.get(section));
        }

        holder.mTvNickName.setText(user.getNickName());


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });

        // Both handlers use the adapter position captured when the row was bound.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onLongClick(position);
                }
                // Consumed, so the long press doesn't also open the member.
                return true;
            }
        });

        return convertView;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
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
        // State 2 marks the last row before the next section. For example, with positions [0, 4],
        // row 3 is pushed up. Rows of the last section get -1 for the next section and stay at 1.
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return 2;
        }

        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {

        int section = getSectionForPosition(position);
        // A negative section hides the header text instead of indexing into the titles.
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
        // Out-of-range sections return -1. getPinnedHeaderState uses this to detect that there is
        // no next section.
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

        // On a miss, binarySearch returns -(insertionPoint) - 1, so -index - 2 is the last section
        // whose first row is below position. For example, with positions [0, 2, 6] and row 4,
        // index is -3 and the result is section 1.
        int index = Arrays.binarySearch(mFriendsPositions.toArray(), position);
        return index >= 0 ? index : -index - 2;
    }

    class ViewHolder {
        LinearLayout mLlHeaderParent;
        TextView mLlHeaderText;
        TextView mTvNickName;
        ImageView mIvPhoto;
        TextView mTvRole;
        TextView mTvAdmin;
        ImageView mIvSelectCard;

        void init(View convertView) {
            mLlHeaderParent = (LinearLayout) convertView.findViewById(R.id.ll_friends_item_header_parent);
            mLlHeaderText = (TextView) convertView.findViewById(R.id.tv_friends_item_header_text);
            mTvNickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
            mIvPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
            mTvRole = (TextView) convertView.findViewById(R.id.tv_role);
            mTvAdmin = (TextView) convertView.findViewById(R.id.tv_is_sponsor);
            mIvSelectCard = (ImageView) convertView.findViewById(R.id.iv_select_change_card);

        }
    }

    /**
     * onItemClick fires on a normal tap and onLongClick on a long press, each with the row's
     * adapter position.
     */
    public interface onItemListener {
        void onItemClick(int position);

        void onLongClick(int position);
    }
}
