/*
 * Shows a preview grid of group members from UserInfo entries, each cell with photo and nickname,
 * or the me string for the user whose id matches mUserId. As in the party preview, lastOnePosition
 * and size are fixed in the constructor. Every getView call inflates a new cell from the member
 * layout.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.net.pojo.UserInfo;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

/**
 * 显示群中用户的 Adapter，满6项时最后一项显示省略号
 * 
 */
public class NoScrollGridForSeeAdapter extends BaseListAdapter<UserInfo> {
	private List<UserInfo> mUserList;
	private LayoutInflater inflater;
	private UserInfo user;
	private Resources mResources;
	private int mUserId;
	private int lastOnePosition, size;

	public NoScrollGridForSeeAdapter(Context mContext, List<UserInfo> mUesrList, int mUserId) {
		super(mContext, mUesrList, 0);
		this.mContext = mContext;
		mResources = this.mContext.getResources();
		this.mUserList = mUesrList;
		this.mUserId = mUserId;
		// These are captured once; if the list later grows or shrinks, the ellipsis test below
		// still uses these values.
		lastOnePosition = mUesrList.size() - 1;
		size = mUesrList.size();
		inflater = LayoutInflater.from(this.mContext);
		
		initImageUtil();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.listitem_add_member, null);
		ViewHolder holder = new ViewHolder();
		holder.init(convertView);
		user = mUserList.get(position);

		// Only the blank entry that setUserPhotosForSee puts sixth, after five of more than six
		// members, shows the ellipsis; six members show six photos.
		if (size == 6 && lastOnePosition == position && user.getId() == 0) {
			holder.mIvPhoto.setImageResource(R.drawable.ic_ellipsis);
		} else {
			// Every other cell, including a sixth entry with a nonzero id, loads its photo only
			// when the photo name is not blank.
			String photo = user.getPhoto();
			if (StringUtil.isNotBlank(photo)) {
				imageLoader.displayImage("https://img-host.example/v1_1_0/" + photo, holder.mIvPhoto, userOptions, null, null);
			}
		}

		// The label is chosen for the ellipsis cell too, from that entry's own nickname.
		if (mUserId == user.getId()) {
			holder.mTvNickName.setText(mResources.getString(R.string.text_me));
		} else {
			holder.mTvNickName.setText(user.getNickName());
		}
		return convertView;
	}

	class ViewHolder {
		public TextView mTvNickName;
		public ImageView mIvPhoto;

		void init(View view) {
			mTvNickName = (TextView) view.findViewById(R.id.tv_member_name);
			mIvPhoto = (ImageView) view.findViewById(R.id.iv_member);
		}
	}
}
