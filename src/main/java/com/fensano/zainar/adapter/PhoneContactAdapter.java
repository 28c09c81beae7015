/*
 * Lists phone contacts in sections. mFriendsSections holds each section's title, and
 * mFriendsPositions holds the list position where that section starts; the two lists are parallel
 * and the positions must be ascending for the binary search. getView shows a section header on the
 * first row of each section and, depending on friend type, shows an invite or add button or a
 * status label. Button taps are forwarded to the listener given to setAdapterListener. As a scroll
 * listener, it asks a PinnedHeaderListView to configure its header, and getPinnedHeaderState and
 * configurePinnedHeader give that header's state and title for a position.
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
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fensano.zainar.R;
import com.fensano.zainar.imagefetcher.ImageHelper;
import com.fensano.zainar.net.pojo.PhoneContactResult;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.util.Arrays;
import java.util.List;

public class PhoneContactAdapter extends BaseListAdapter<PhoneContactResult> implements
        SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

    /**
     * Must be set through setAdapterListener before an invite or add button is tapped, since the
     * click handlers call it without a null check.
     */
    OnPhoneContactAdapterListener mListener;
    private LayoutInflater inflater;
    private List<PhoneContactResult> mList;
    /**
     * Section titles, indexed in step with mFriendsPositions.
     */
    private List<String> mFriendsSections;
    /**
     * Start position of each section, ascending. Index i here belongs to title i in
     * mFriendsSections.
     */
    private List<Integer> mFriendsPositions;

    private Context mContext;
    private Resources mResources;

    ColorStateList whiteColor;
    ColorStateList greyColor;

    /**
     * Position at which getPinnedHeaderState reports the header hidden; -1 means none. Any call
     * that gets past the first check resets it to -1.
     */
    private int mLocationPosition = -1;

    public PhoneContactAdapter(Context context, List<String> sections, List<Integer> positions,
                               List<PhoneContactResult> list) {
        // The superclass also receives sections and positions; this class keeps its own references
        // for the SectionIndexer methods below.
        super(context, sections, positions, list, 0);
        inflater = LayoutInflater.from(context);
        mContext = context;
        mResources = mContext.getResources();
        mFriendsSections = sections;
        mFriendsPositions = positions;
        mList = list;

        whiteColor = mResources.getColorStateList(R.color.white);
        greyColor = mResources.getColorStateList(R.color.text_grey);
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
        // Computed first because header visibility depends on whether this row is the start of its
        // section.
        final int section = getSectionForPosition(position);
        ViewHolder holder = null;
        // Rows are recycled through the tagged holder, so the branches below must set each view's
        // state explicitly or old values show through.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_phone_contact, null);
            holder = new ViewHolder();
            holder.init(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PhoneContactResult phoneInfo = mList.get(position);
        // With positions [0,3,7], row 3 maps to section 1, and getPositionForSection(1) returns 3,
        // so the header shows sections[1]. Row 4 also maps to section 1, but 3 ≠ 4, so its header
        // is hidden.
        if (getPositionForSection(section) == position) {
            holder.mHeaderParent.setVisibility(View.VISIBLE);
            holder.mHeaderText.setText(mFriendsSections.get(section));
        } else {
            holder.mHeaderParent.setVisibility(View.GONE);
        }
        holder.mTvContactName.setText(phoneInfo.getPhoneName());

        // Each branch sets the image, so a recycled row does not keep the previous contact's
        // photo.
        if (StringUtil.isNotBlank(phoneInfo.getPhoto())) {
            ImageHelper.loadPhoto(mContext, "https://app.example/v1_1_0/" + phoneInfo.getPhoto(), holder.mIvPhoto);
        } else {
            ImageHelper.loadResource(R.drawable.ic_user_photo_small, holder.mIvPhoto);
        }
        // Friend type -1 shows an invite button and no nickname, 2 shows an add button, 1 shows an
        // "already added" label and 0 shows a "waiting for verification" label. Any other value
        // leaves these views as the recycled row had them.
        if (phoneInfo.getFriendType() == -1) {
            holder.mTvNickName.setVisibility(View.GONE);
            holder.btnAddFriend.setVisibility(View.VISIBLE);
            holder.tvStatus.setVisibility(View.GONE);

            holder.btnAddFriend.setText(R.string.text_invite);
            holder.btnAddFriend.setClickable(true);

            // The listener is replaced on every bind and captures this call's final position, so a
            // reused row reports its current position.
            holder.btnAddFriend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mListener.onInvatitionClick(position);

                }
            });
        } else if (phoneInfo.getFriendType() == 2) {
            holder.mTvNickName.setText(phoneInfo.getNickName());
            holder.mTvNickName.setVisibility(View.VISIBLE);
            holder.btnAddFriend.setVisibility(View.VISIBLE);
            holder.tvStatus.setVisibility(View.GONE);

            holder.btnAddFriend.setText(R.string.text_add);
            holder.btnAddFriend.setClickable(true);

            holder.btnAddFriend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mListener.onAddClick(position);

                }
            });
        } else if (phoneInfo.getFriendType() == 1) {
            holder.mTvNickName.setText(phoneInfo.getNickName());
            holder.mTvNickName.setVisibility(View.VISIBLE);
            holder.btnAddFriend.setVisibility(View.GONE);
            holder.tvStatus.setVisibility(View.VISIBLE);

            holder.tvStatus.setText(R.string.text_already_added);
        } else if (phoneInfo.getFriendType() == 0) {
            holder.mTvNickName.setText(phoneInfo.getNickName());
            holder.mTvNickName.setVisibility(View.VISIBLE);
            holder.btnAddFriend.setVisibility(View.GONE);
            holder.tvStatus.setVisibility(View.VISIBLE);

            holder.tvStatus.setText(R.string.text_waiting_for_verification);
        }
        return convertView;
    }

    /**
     * Stored as the row's tag on first inflation and fetched back for recycled rows.
     */
    class ViewHolder {
        TextView mTvNickName;
        SimpleDraweeView mIvPhoto;
        LinearLayout mHeaderParent;
        TextView mHeaderText;
        TextView mTvContactName;
        Button btnAddFriend;
        TextView tvStatus;

        void init(View convertView) {
            mTvNickName = (TextView) convertView.findViewById(R.id.tv_new_friend_nickname);
            mIvPhoto = (SimpleDraweeView) convertView.findViewById(R.id.iv_phone_contact_photo);
            mHeaderParent = (LinearLayout) convertView
                    .findViewById(R.id.ll_friends_item_header_parent);
            mHeaderText = (TextView) convertView.findViewById(R.id.tv_friends_item_header_text);
            mTvContactName = (TextView) convertView.findViewById(R.id.tv_phone_contact_name);
            btnAddFriend = (Button) convertView.findViewById(R.id.btn_add);
            tvStatus = (TextView) convertView.findViewById(R.id.tv_status);

        }
    }

    /**
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int,
     *      int, int)
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Only a PinnedHeaderListView has its header reconfigured; scrolls of any other list view
        // are ignored here.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public int getPinnedHeaderState(int position) {
        // 0: header hidden
        if (position < 0 || (mLocationPosition != -1 && mLocationPosition == position)) {
            return 0;
        }

        // Cleared before computing so the suppression applies to one matching call only.
        mLocationPosition = -1;
        final int section = getSectionForPosition(position);
        // With positions [0,3,7] and 10 rows, position 2 is in section 0, the next start is 3 and
        // 2 == 3 − 1, so the result is 2. Position 8 is in section 2, section 3 gives −1, so the
        // result is 1.
        final int nextSectionPosition = getPositionForSection(section + 1);
        // 2: header pushed up by the next section
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return 2;
        }
        // 1: header visible
        return 1;
    }

    public void configurePinnedHeader(View header, int position, int alpha) {

        // Is −1 for a position before the first section start or out of range, which takes the
        // hiding branch.
        int section = getSectionForPosition(position);

        if (section >= 0) {
            // getSections builds a new array on each call, so this lookup copies the titles every
            // time the header is configured.
            String title = (String) getSections()[section];
            ((TextView) header.findViewById(R.id.friends_list_header_text)).setText(title);
        } else {
            ((TextView) header.findViewById(R.id.friends_list_header_text)).setVisibility(View.GONE);
        }
    }

    /**
     * Both callbacks receive the list position of the row whose button was tapped.
     */
    public interface OnPhoneContactAdapterListener {
        void onAddClick(int position);

        void onInvatitionClick(int position);
    }

    public void setAdapterListener(OnPhoneContactAdapterListener listener) {
        mListener = listener;

    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // An out-of-range index returns −1, which getPinnedHeaderState treats as "no next
        // section".
        if (sectionIndex < 0 || sectionIndex >= mFriendsSections.size()) {
            return -1;
        }
        return mFriendsPositions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions outside [0, getCount()) return −1.
        if (position < 0 || position >= getCount()) {
            return -1;
        }
        // The binary search needs ascending positions. When no section starts exactly at position,
        // binarySearch returns −(insertion point) − 1, so −index − 2 is the section that starts
        // just before it. For example, position 5 in [0,3,7] has insertion point 2; the search
        // returns −3 and the method returns 1. A position before the first start gives −1.
        int index = Arrays.binarySearch(mFriendsPositions.toArray(), position);
        return index >= 0 ? index : -index - 2;
    }

    @Override
    public Object[] getSections() {
        // Copies the titles into a new array on each call.
        return mFriendsSections.toArray();
    }
}
