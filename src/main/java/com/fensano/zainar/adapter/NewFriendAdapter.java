/*
 * Lists users who sent friend requests, each row with avatar, nickname and an accept button, and
 * passes taps, button presses and long presses to OnNewFriendAdapterListener by position. Unlike
 * the exchanged-request adapter, getView reuses the row it is handed and keeps its ViewHolder in
 * the view tag. Because of that reuse, every call must reset each widget state that a branch might
 * have changed. The button shows fixed accept or accepted strings rather than a per-item tip.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.net.pojo.User;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

public class NewFriendAdapter extends BaseListAdapter<User> {

	private Context mContext;
	private List<User> mUserList;
	private LayoutInflater mInflater;
	OnNewFriendAdapterListener mListener;
	private Resources mResources;
	// Button文字
	ColorStateList whiteColor, greyColor;

	public NewFriendAdapter(Context mContext, List<User> mUserList) {
		super(mContext, mUserList, 0);
		this.mContext = mContext;
		mResources = this.mContext.getResources();
		this.mUserList = mUserList;
		mInflater = LayoutInflater.from(this.mContext);
		whiteColor = mResources.getColorStateList(R.color.white);
		greyColor = mResources.getColorStateList(R.color.text_grey);

		initImageUtil();
	}


	public void setAdapterListener(OnNewFriendAdapterListener listener) {
		mListener = listener;
	}

	@Override
	public User getItem(int positon) {
		return mUserList.get(positon);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no row to recycle, so inflate one, look up its widgets
		// once and store the holder in the tag; otherwise the holder from the tag already points
		// at that row's widgets.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_new_friend, null);
			viewHolder.init(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		User mUser = mUserList.get(position);
		// 设置用户头像
		String photo = mUser.getPhoto();
		if (StringUtil.isNotBlank(photo)) {
			imageLoader.displayImage("https://img-host.example/v1_1_0/" + photo, viewHolder.mIvPhoto, userOptions, null, null);
		} else {
			// A blank photo still goes through the loader with null, because a reused row would
			// otherwise keep the image it showed for an earlier position.
			imageLoader.displayImage(null, viewHolder.mIvPhoto, userOptions, null, null);
		}
		// 设置用户昵称
		String userNick = mUser.getNickName();
		viewHolder.mTvNickname.setText(userNick);
		// The reason line is hidden and the nickname centred for every user, so recycled rows need
		// nothing restored here.
		viewHolder.mTvReason.setVisibility(View.GONE);
		viewHolder.mTvNickname.setGravity(Gravity.CENTER_VERTICAL);

		// 是否接受
		if (!mUser.isIsAccepted()) {
			// Pending users get a white-on-blue accept button. Both this branch and the accepted
			// branch set text, colour, clickability, background and handler, so a recycled button
			// never keeps the other state's look or handler.
			viewHolder.mBtnIsAccepted.setTextColor(whiteColor);
			viewHolder.mBtnIsAccepted.setText(mResources.getString(R.string.text_accept));
			viewHolder.mBtnIsAccepted.setClickable(true);
			viewHolder.mBtnIsAccepted.setBackgroundResource(R.drawable.bg_blue);
			viewHolder.mBtnIsAccepted.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onButtonClick(position);
					}
				}
			});
		} else {
			viewHolder.mBtnIsAccepted.setClickable(false);
			viewHolder.mBtnIsAccepted.setOnClickListener(null);
			viewHolder.mBtnIsAccepted.setText(mResources.getString(R.string.text_has_accepted));
			viewHolder.mBtnIsAccepted.setTextColor(greyColor);
			viewHolder.mBtnIsAccepted.setPadding(10, 3, 10, 3);
			viewHolder.mBtnIsAccepted.setBackgroundResource(R.color.white);
			
		}

		// Unlike exchanged requests, row taps are forwarded whether or not the user is already
		// accepted.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mListener != null) {
					mListener.onItenLongClick(position);
				}
				// Returning true consumes the long press, so the row tap does not also fire.
				return true;
			}
		});
		return convertView;
	}

	/**
	 * ViewHolder
	 * 
	 */
	public final class ViewHolder {
		TextView mTvNickname;
		ImageView mIvPhoto;
		TextView mTvReason;
		Button mBtnIsAccepted;

		void init(View view) {
			mTvNickname = (TextView) view.findViewById(R.id.tv_new_friend_nickname);
			mIvPhoto = (ImageView) view.findViewById(R.id.iv_new_friend_photo);
			mTvReason = (TextView) view.findViewById(R.id.tv_new_friend_reason);
			mBtnIsAccepted = (Button) view.findViewById(R.id.btn_new_friend_is_accepted);
		}
	}

	public interface OnNewFriendAdapterListener {
		void onItemClick(int position);
		void onButtonClick(int position);
		void onItenLongClick(int position);
	}
}
