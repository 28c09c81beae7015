/*
 * Fills the member grid for a group being created, one cell per list entry, and labels the current
 * user as me by matching mUserId. Each getView call inflates a new cell and works out the position
 * rules again from the list's current size.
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
import com.fensano.zainar.db.dao.CreateGroupUserDao;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

/**
 * 创建会话时显示会话成员的gridView Adapter，最后一项为添加按钮
 * 
 */
public class NoScrollGridForCreateAdapter extends BaseListAdapter<CreateGroupUserDao> {
	private List<CreateGroupUserDao> mUserList;
	private LayoutInflater inflater;
	private CreateGroupUserDao user;
	private Resources mResources;
	private int mUserId;
	private int lastOnePosition, size;

	public NoScrollGridForCreateAdapter(Context mContext, List<CreateGroupUserDao> mUesrList, int mUserId) {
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
		
		user = mUserList.get(position);
		// With six entries, positions 0 to 3 show photos, 4 shows the ellipsis and 5 the add icon.
		// With five entries, 0 to 3 show photos and 4 the add icon, with no ellipsis.
		lastOnePosition = mUserList.size() - 1;
		size = mUserList.size();
		if (lastOnePosition == position) {
			holder.mIvPhoto.setImageResource(R.drawable.btn_add_group);
		} else if ((lastOnePosition - 1) == position && size == 6) {
			holder.mIvPhoto.setImageResource(R.drawable.ic_ellipsis);
		} else {
			// A blank photo leaves the cell's default image, since the cell was just inflated.
			String photo = user.getPhoto();
			if (StringUtil.isNotBlank(photo)) {
				imageLoader.displayImage("https://img-host.example/v1_1_0/" + photo, holder.mIvPhoto, userOptions, null, null);
			}
		}
		// The name rule runs for every cell, including the add and ellipsis cells, using that
		// entry's own id and nickname.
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
