/*
 * Builds a group list whose first three rows are fixed entries (new group, news and notices),
 * followed by ordinary group rows. getView chooses the layout from the position alone, and every
 * call inflates a fresh row and holder. Taps on either kind of row are reported, with the raw
 * position, to the listener registered through setAdapterListener.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.db.dao.MyGroupsDao;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

/**
 * 群组列表
 */
public class GroupScrollwAdapter extends BaseListAdapter<MyGroupsDao> {
	/**
	 * Entries at 0 to 2 stand behind the fixed rows rather than being shown as groups, since
	 * getCount reports the full size and getView draws every position below 3 as a fixed entry.
	 */
	private List<MyGroupsDao> mList;
	private LayoutInflater inflater;
	private GroupAdapterListener mListener;

	public GroupScrollwAdapter(Context context, List<MyGroupsDao> mGroups) {
		super(context, mGroups, 0);
		inflater = LayoutInflater.from(context);
		this.mList = mGroups;
		initImageUtil();
	}

	public void setAdapterListener(GroupAdapterListener listener) {
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public MyGroupsDao getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id.
		return position;
	}

	public interface GroupAdapterListener {
		public abstract void onClick(int position);
	}

	class ViewHolderGroup {
		public TextView mTvNickName, mTvGroupType, mTvNewCount, mTvQuitGroup, mTvLastNews;
		public ImageView mIvPhoto;
		public RelativeLayout mContent;

		void init(View v) {
			mTvGroupType = (TextView) v.findViewById(R.id.tv_group_group_type);
			mTvNickName = (TextView) v.findViewById(R.id.tv_name);
			mIvPhoto = (ImageView) v.findViewById(R.id.iv_photo);
			mContent = (RelativeLayout) v.findViewById(R.id.rl_content);
			mTvNewCount = (TextView) v.findViewById(R.id.tv_new_count);
			mTvQuitGroup = (TextView) v.findViewById(R.id.tv_quit_group);
			mTvLastNews = (TextView) v.findViewById(R.id.tv_last_news);
		}
	}

	/**
	 * Holds the views of one fixed-entry row from listitem_group_news.
	 */
	class ViewHolderNews {
		ImageView mIvPhoto;
		TextView mTvName, mTvNewsNum;
		RelativeLayout mRlGroupNews;

		void init(View v) {
			mTvName = (TextView) v.findViewById(R.id.tv_group_news_name);
			mIvPhoto = (ImageView) v.findViewById(R.id.iv_group_news_photo);
			mTvNewsNum = (TextView) v.findViewById(R.id.tv_group_news_num);
			mRlGroupNews = (RelativeLayout) v.findViewById(R.id.rlyt_group_news);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderGroup holderGroup = null;
		ViewHolderNews holderNews;
		MyGroupsDao myGroup = mList.get(position);
		// Positions 0 to 2 are fixed entries, new group, news and notices, drawn with the news
		// layout, and group rows start at position 3. The list items at 0 to 2 are still read, but
		// only for the latest-news text passed to showUnacceptNum.
		if (position < 3) {
			convertView = inflater.inflate(R.layout.listitem_group_news, null);
			holderNews = new ViewHolderNews();
			holderNews.init(convertView);
			// No default branch is needed: position is below 3 here, and adapter positions start
			// at 0.
			switch (position) {
			case 0:
				holderNews.mIvPhoto.setImageResource(R.drawable.ic_new_group);
				holderNews.mTvName.setText(R.string.text_new_group);
				break;
			case 1:
				holderNews.mIvPhoto.setImageResource(R.drawable.ic_news);
				holderNews.mTvName.setText(R.string.text_new_news);
				break;
			case 2:
				holderNews.mIvPhoto.setImageResource(R.drawable.ic_notice);
				holderNews.mTvName.setText(R.string.text_notice);
				break;
			}
			showUnacceptNum(myGroup.getLatestNews(), holderNews.mTvNewsNum);
			holderNews.mRlGroupNews.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The listener receives 0, 1 or 2 for the fixed entries and must be set before
					// any tap, as it is called without a null check.
					mListener.onClick(position);
				}
			});
		} else {
			convertView = inflater.inflate(R.layout.listitem_group, null);
			holderGroup = new ViewHolderGroup();
			holderGroup.init(convertView);
			if (StringUtil.isNotBlank(myGroup.getPhoto())) {
				imageLoader.displayImage("https://cards.example/v1_1_0/" + myGroup.getPhoto(), holderGroup.mIvPhoto, groupOptions, null, null);
			}

			if (myGroup.isIsQuited()) {
				holderGroup.mTvQuitGroup.setVisibility(View.VISIBLE);
			} else {
				holderGroup.mTvQuitGroup.setVisibility(View.GONE);
			}
			holderGroup.mTvNickName.setText(myGroup.getGroupName());
			holderGroup.mTvLastNews.setText(myGroup.getLatestNews());
			setGroupTypeWithColor(myGroup.getGroupType(), holderGroup.mTvGroupType);
			// Only pending requests drive the badge on these rows; unlike GroupAdapter, the
			// message count is never shown here.
			if (myGroup.getRequestCount() > 0) {
				holderGroup.mTvNewCount.setVisibility(View.VISIBLE);
				holderGroup.mTvNewCount.setText(myGroup.getRequestCount() + "");
			} else {
				holderGroup.mTvNewCount.setVisibility(View.GONE);
			}
			holderGroup.mContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Group rows report positions from 3 upward, which index the same list passed
					// to the constructor.
					mListener.onClick(position);
				}
			});
		}
		return convertView;
	}

}
