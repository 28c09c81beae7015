/*
 * Builds one row per group from listitem_group, showing its photo, name, latest news, group type,
 * a quit marker and a count badge, and forwards taps on a row to the listener given through
 * setAdapterListener. Each getView call inflates a new row and holder, so no view state carries
 * over between rows.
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
public class GroupAdapter extends BaseListAdapter<MyGroupsDao> {
	/**
	 * Same list passed to the base class; getCount, getItem and getView all index it directly.
	 */
	private List<MyGroupsDao> mList;
	private LayoutInflater inflater;
	private GroupAdapterListener mListener;

	public GroupAdapter(Context context, List<MyGroupsDao> mGroups) {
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

	class ViewHolder {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.listitem_group, null);
		ViewHolder holder = new ViewHolder();
		holder.init(convertView);
		MyGroupsDao myGroup = mList.get(position);
		if (StringUtil.isNotBlank(myGroup.getPhoto())) {
			imageLoader.displayImage("https://cards.example/v1_1_0/" + myGroup.getPhoto(), holder.mIvPhoto, groupOptions, null, null);
		}

		if (myGroup.isIsQuited()) {
			holder.mTvQuitGroup.setVisibility(View.VISIBLE);
		} else {
			holder.mTvQuitGroup.setVisibility(View.GONE);
		}
		holder.mTvNickName.setText(myGroup.getGroupName());
		holder.mTvLastNews.setText(myGroup.getLatestNews());
		setGroupTypeWithColor(myGroup.getGroupType(), holder.mTvGroupType);
		// Pending requests take priority over messages and are shown even for a group that was
		// quit; otherwise the message count is shown only for groups not quit. Example: request
		// count 0 with message count 150 shows the text_msg_99 string, while a message count of 42
		// shows "42".
		if (myGroup.getRequestCount() > 0) {
			holder.mTvNewCount.setVisibility(View.VISIBLE);
			holder.mTvNewCount.setText(myGroup.getRequestCount() + "");
		} else {
			if (!myGroup.isIsQuited()) {
				if (myGroup.getMsgCount() != 0) {
					holder.mTvNewCount.setVisibility(View.VISIBLE);
					if (myGroup.getMsgCount() > 99) {
						holder.mTvNewCount.setText(R.string.text_msg_99);
					} else {
						holder.mTvNewCount.setText(myGroup.getMsgCount() + "");
					}
				} else {
					holder.mTvNewCount.setVisibility(View.GONE);
				}
			} else {
				holder.mTvNewCount.setVisibility(View.GONE);
			}
		}
		holder.mContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Called without a null check, so setAdapterListener must be called before any row
				// can be tapped.
				mListener.onClick(position);
			}
		});
		return convertView;
	}

}
