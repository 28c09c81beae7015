/*
 * Lists groups with a row holder recycled through convertView's tag, loading each photo through
 * ImageHelper over a background colour derived from the group name. Because rows are reused,
 * getView sets every view's state on each call, including the fallback image and the hidden badge,
 * so no value from an earlier group remains.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fensano.zainar.R;
import com.fensano.zainar.db.dao.MyGroupsDao;
import com.fensano.zainar.imagefetcher.ImageHelper;
import com.fensano.zainar.util.ColorUtil;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyGroupsDao> mGroupList;

	public GroupListAdapter(List<MyGroupsDao> mGroups, Context context) {
		mGroupList = mGroups;
		mContext = context;

	}

	@Override
	public int getCount() {
		return mGroupList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		MyGroupsDao myGroupsDao = mGroupList.get(position);
		// A new row is inflated against parent without attaching it, and its holder is stored as
		// the tag; later calls recover the holder from the tag instead of searching the views
		// again.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_group, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mIvPhoto = (SimpleDraweeView) convertView.findViewById(R.id.iv_photo);
			viewHolder.mTvNickName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.mTvNewCount = (TextView) convertView.findViewById(R.id.tv_new_count);
			viewHolder.mTvQuitGroup = (TextView) convertView.findViewById(R.id.tv_quit_group);
			viewHolder.mTvLastNews = (TextView) convertView.findViewById(R.id.tv_last_news);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set an image, so a recycled row never keeps the previous group's photo.
		if (!TextUtils.isEmpty(myGroupsDao.getPhoto())) {
			ImageHelper.loadPhoto("https://cards.example/v1_1_0/" + myGroupsDao.getPhoto(), viewHolder.mIvPhoto);
		} else {
			ImageHelper.loadResource(R.drawable.ic_photo_head_default, viewHolder.mIvPhoto);
		}

		if (myGroupsDao.isIsQuited()) {
			viewHolder.mTvQuitGroup.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mTvQuitGroup.setVisibility(View.GONE);
		}
		viewHolder.mTvNickName.setText(myGroupsDao.getGroupName());
		// The colour string comes from ColorUtil, keyed on letters taken from the group name;
		// Color.parseColor throws IllegalArgumentException if that string is not a colour it can
		// parse.
		viewHolder.mIvPhoto.setBackgroundColor(Color.parseColor(ColorUtil.getBackgroundColor(StringUtil.setLetters(myGroupsDao.getGroupName()))));
		viewHolder.mTvLastNews.setText(myGroupsDao.getLatestNews());
		// Only a positive message count on a group that was not quit shows the badge, with its
		// text formatted by StringUtil.getMsgCount; every other case hides it.
		if (!myGroupsDao.isIsQuited()) {
			if (myGroupsDao.getMsgCount() > 0) {
				viewHolder.mTvNewCount.setVisibility(View.VISIBLE);
				viewHolder.mTvNewCount.setText(StringUtil.getMsgCount(myGroupsDao.getMsgCount()));
			} else {
				viewHolder.mTvNewCount.setVisibility(View.GONE);
			}
		} else {
			viewHolder.mTvNewCount.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the five views of one row so recycled rows skip findViewById.
	 */
	private class ViewHolder {

		SimpleDraweeView mIvPhoto;
		TextView mTvNickName;
		TextView mTvNewCount;
		TextView mTvQuitGroup;
		TextView mTvLastNews;

	}

}
