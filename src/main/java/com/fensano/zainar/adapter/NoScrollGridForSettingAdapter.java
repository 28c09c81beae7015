/*
 * Fills a grid of group members, one cell per UserInfo, with an avatar and a name. The last cell
 * shows an add-group icon, and when the list holds exactly six entries the cell before it shows an
 * ellipsis icon; other cells load the member's photo from the server. The entry whose id equals
 * the id passed in is labelled with the "me" string instead of its nickname.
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

public class NoScrollGridForSettingAdapter extends BaseListAdapter<UserInfo> {

	private int lastOnePosition;
	private int size;

	private LayoutInflater inflater;
	
	private List<UserInfo> mUserList;
	private Resources mResources;
	private int mUserId;


	public NoScrollGridForSettingAdapter(Context context, List<UserInfo> userList,int userId) {
		super(context, userList, 0);
		mContext = context;
		mResources = mContext.getResources();
		mUserList = userList;
		mUserId = userId;
		// Both values are read once from the list at construction, so the special last cells
		// follow the list's length at that time; with six users lastOnePosition is 5 and size is
		// 6.
		lastOnePosition = userList.size() - 1;
		size = userList.size();
		inflater = LayoutInflater.from(mContext);
		initImageUtil();
	}

	
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		View item = inflater.inflate(R.layout.listitem_add_member, null);
		ViewHolder holder = new ViewHolder();
		holder.init(item);
		user = mUserList.get(position);

		if (lastOnePosition == position) {
			holder.mIvPhoto
					.setImageResource(R.drawable.btn_add_group);
		} else if ((lastOnePosition - 1 == position) && (size == 6)) {
			holder.mIvPhoto.setImageResource(R.drawable.ic_ellipsis);
		} else if (StringUtil.isNotBlank(user.getPhoto())) {
			imageLoader.displayImage("https://app.example/v1_1_0/" + user.getPhoto(),
					holder.mIvPhoto, userOptions, null, null);
		}

		if (mUserId == user.getId()) {
			holder.mTvNickName.setText(mResources.getString(R.string.text_me));
		} else {
			holder.mTvNickName.setText(user.getNickName());
		}

		return item;
	}

	class ViewHolder {
		public TextView mTvNickName;
		public ImageView mIvPhoto;

		void init(View view) {
			mTvNickName = (TextView) view.findViewById(R.id.tv_member_name);
			mIvPhoto = (ImageView) view.findViewById(R.id.iv_member);
		}
	}

	private UserInfo user;

}
