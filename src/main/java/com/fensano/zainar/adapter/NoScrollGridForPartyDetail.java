/*
 * Shows every participant of a party in a grid, one cell per Participant, with the participant's
 * photo and nickname, or the me string when the id equals mUserId. No cell is replaced by an
 * ellipsis or add icon, and each getView call inflates a fresh cell from the shared member layout.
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
import com.fensano.zainar.net.pojo.Participant;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

/**
 * 显示参与用户的 Adapter
 * 
 */
public class NoScrollGridForPartyDetail extends BaseListAdapter<Participant> {
	private List<Participant> mUserList;
	private LayoutInflater inflater;
	private Participant user;
	private Resources mResources;
	private int mUserId;

	public NoScrollGridForPartyDetail(Context mContext, List<Participant> mUesrList, int mUserId) {
		super(mContext, mUesrList, 0);
		this.mContext = mContext;
		mResources = this.mContext.getResources();
		this.mUserList = mUesrList;
		this.mUserId = mUserId;
		inflater = LayoutInflater.from(this.mContext);
		
		initImageUtil();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.listitem_add_member, null);
		ViewHolder holder = new ViewHolder();
		holder.init(convertView);
		// The user field keeps only the last bound participant; every value below is read from it
		// for this position.
		user = mUserList.get(position);
		// 获取照片
		String photo = user.getPhoto();
		// A blank photo skips the loader, so the cell keeps the layout's default image.
		if (StringUtil.isNotBlank(photo)) {
			imageLoader.displayImage("https://img-host.example/v1_1_0/" + photo, holder.mIvPhoto, userOptions, null, null);
		}
		// 用姓名，如果是自己那么显示我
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
