/*
 * Lists group members in sections for picking who to add, with a checkbox per row whose checked
 * and enabled state comes from the member's isMember and isAddMember flags. Photos load through
 * ImageHelper into a SimpleDraweeView, or a placeholder drawable is shown when the member has no
 * photo. Ascending section start indexes and section titles are kept as parallel lists, and the
 * SectionIndexer and pinned-header methods translate between them. Row taps go by position to the
 * listener set with setAdapterListener. The flags are only read here, so the caller has to update
 * them and refresh the list.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fensano.zainar.R;
import com.fensano.zainar.db.dao.CreateGroupUserDao;
import com.fensano.zainar.imagefetcher.ImageHelper;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.util.Arrays;
import java.util.List;

public class SelectMembersAdapter extends BaseListAdapter<CreateGroupUserDao> implements SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

    private List<CreateGroupUserDao> groupMemberList;
    /**
     * The member getView bound most recently, replaced on every call.
     */
    private CreateGroupUserDao member;
    private LayoutInflater inflater;
    private List<String> mFriendsSections;
    private List<Integer> mFriendsPositions;
    private Context mContext;
    /**
     * -1 means no position is marked; getPinnedHeaderState answers 0 for the marked position.
     */
    private int mLocationPosition = -1;
    OnSelectMemberAdapterListener mListener;

    public SelectMembersAdapter(Context context, List<String> friendsSections, List<Integer> friendsPositions, List<CreateGroupUserDao> list) {
        super(context, friendsSections, friendsPositions, list, 0);
        mContext = context;
        groupMemberList = list;
        mFriendsSections = friendsSections;
        mFriendsPositions = friendsPositions;
        inflater = LayoutInflater.from(mContext);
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
        int realPosition = position;
        // Gives 0 for a negative or marked position, 2 when the row sits just above the next
        // section's start, and 1 inside a section or anywhere in the last one; with starts [0, 5],
        // row 4 gives 2 and row 7 gives 1.
        if (realPosition < 0 || (mLocationPosition != -1 && mLocationPosition == realPosition)) {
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
        if (section < 0) {
            ((TextView) header.findViewById(R.id.friends_list_header_text)).setVisibility(View.GONE);
        } else {
            String title = (String) getSections()[section];
            ((TextView) header.findViewById(R.id.friends_list_header_text)).setText(title);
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
        // With starts [0, 5] and position 3, the insertion point is 1, binarySearch returns -2,
        // and -(-2)-2 gives section 0; rows before a first start above 0 map to -1.
        int index = Arrays.binarySearch(mFriendsPositions.toArray(), position);
        // Not a section start: take the section that precedes the insertion point
        return index >= 0 ? index : -index - 2;
    }

    public void setAdapterListener(OnSelectMemberAdapterListener li) {
        mListener = li;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        ViewHolder holder;
        // Recycled rows come back through the tag, so the checkbox, photo, click listener and
        // header are all set again below for every member.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_select_member, null);
            holder = new ViewHolder();
            holder.init(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        member = groupMemberList.get(position);
        // isMember is tested first, so an existing group member is shown checked and disabled even
        // if isAddMember is also set; a pending addition is checked but stays enabled.
        if (member.isMember()) {
            holder.mCbMember.setChecked(true);
            holder.mCbMember.setEnabled(false);
        } else if (member.isAddMember()){
            holder.mCbMember.setChecked(true);
            holder.mCbMember.setEnabled(true);
        } else {
        	holder.mCbMember.setChecked(false);
            holder.mCbMember.setEnabled(true);
        }
        holder.mTvNickName.setText(member.getNickName());
        if (StringUtil.isNotBlank(member.getPhoto())) {
            ImageHelper.loadPhoto(mContext, "https://host.example/v1_1_0/" + member.getPhoto(), holder.mIvPhoto);
        } else {
            ImageHelper.loadResource(R.drawable.ic_user_photo_small, holder.mIvPhoto);
        }
        holder.mContent.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Requires setAdapterListener to have been called before a tap; the captured
                // position, not the shared member field, identifies the row.
                mListener.onItemClick(position);
            }
        });
        // Only a section's first row shows the inline header title.
        if (getPositionForSection(section) == position) {
            holder.mHeaderParent.setVisibility(View.VISIBLE);
            holder.mHeaderText.setText(mFriendsSections.get(section));
        } else {
            holder.mHeaderParent.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        CheckBox mCbMember;
        SimpleDraweeView mIvPhoto;
        TextView mTvNickName;
        LinearLayout mHeaderParent;
        TextView mHeaderText;
        RelativeLayout mContent;

        void init(View v) {
            mCbMember = (CheckBox) v.findViewById(R.id.cb_select_change_card);
            mTvNickName = (TextView) v.findViewById(R.id.tv_new_friend_nickname);
            mIvPhoto = (SimpleDraweeView) v.findViewById(R.id.iv_head_photo);
            mHeaderParent = (LinearLayout) v.findViewById(R.id.ll_friends_item_header_parent);
            mHeaderText = (TextView) v.findViewById(R.id.tv_friends_item_header_text);
            mContent = (RelativeLayout) v.findViewById(R.id.rl_content);
        }
    }

    public interface OnSelectMemberAdapterListener {
        void onItemClick(int position);
    }
}
