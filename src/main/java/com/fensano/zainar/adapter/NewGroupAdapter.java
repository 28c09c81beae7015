/*
 * Lists group invitations with group name, group type label, group avatar and an accept button,
 * reporting row taps and accept presses to OnNewGroupAdapterListener by position. getCount,
 * getItem and getItemId all read the list passed in, and the item id is just the position. getView
 * recycles rows through a ViewHolder kept in the view tag, so each call rewrites every widget it
 * touches. There is no long-press handling here.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.net.pojo.GroupInfo;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

public class NewGroupAdapter extends BaseListAdapter<GroupInfo> {

	private Context mContext;
	private List<GroupInfo> mList;
	private LayoutInflater mInflater;
	OnNewGroupAdapterListener mListener;
	private Resources mResources;
	// Button文字
	ColorStateList whiteColor, greyColor;

	public NewGroupAdapter(Context mContext, List<GroupInfo> mList) {
		super(mContext, mList, 0);
		this.mContext = mContext;
		mResources = this.mContext.getResources();
		this.mList = mList;
		mInflater = LayoutInflater.from(this.mContext);
		whiteColor = mResources.getColorStateList(R.color.white);
		greyColor = mResources.getColorStateList(R.color.text_grey);

		initImageUtil();
	}

	public void setAdapterListener(OnNewGroupAdapterListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public GroupInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Because ids equal positions, an id says nothing about which group sits there once the
		// list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflate a row and cache its widget lookups only when none is handed in; a recycled row
		// brings its holder in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_new_group, null);
			viewHolder.init(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Besides the name and photo, the type label's text and colour come from the inherited
		// setGroupTypeWithColor, which is fed the group's type value.
		GroupInfo mGroup = mList.get(position);
		// 设置群组的信息
		viewHolder.mTvGroupName.setText(mGroup.getGroupName());
		// 判断群组类型
		setGroupTypeWithColor(mGroup.getGroupType(), viewHolder.mTvGroupType);
		// 设置群组头像
		String photo = mGroup.getPhoto();
		if (StringUtil.isNotBlank(photo)) {
			imageLoader.displayImage("https://img-host.example/v1_1_0/" + photo, viewHolder.mIvPhoto, groupOptions, null, null);
		} else {
			// A null address is still passed for a blank photo, so a recycled avatar does not keep
			// an earlier group's picture; group avatars use groupOptions rather than userOptions.
			imageLoader.displayImage(null, viewHolder.mIvPhoto, groupOptions, null, null);
		}

		// 邀请是否已经被接受
		if (mGroup.isIsAccepted()) {
			// Accepted invitations get a grey, unclickable label on white with no handler, while
			// pending ones get a white-on-blue button that reports onButtonClick. Both branches
			// set every button property, so a reused row shows only this group's state.
			viewHolder.mBtnIsAccepted.setClickable(false);
			viewHolder.mBtnIsAccepted.setOnClickListener(null);
			viewHolder.mBtnIsAccepted.setText(mResources.getString(R.string.text_has_accepted));
			viewHolder.mBtnIsAccepted.setTextColor(greyColor);
			viewHolder.mBtnIsAccepted.setBackgroundResource(R.color.white);
			viewHolder.mBtnIsAccepted.setPadding(10, 3, 10, 3);
		} else {
			viewHolder.mBtnIsAccepted.setTextColor(whiteColor);
			viewHolder.mBtnIsAccepted.setClickable(true);
			viewHolder.mBtnIsAccepted.setBackgroundResource(R.drawable.bg_blue);
			viewHolder.mBtnIsAccepted.setText(mResources.getString(R.string.text_accept));
			viewHolder.mBtnIsAccepted.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onButtonClick(position);
					}
				}
			});
		}
		// 处理点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});

		return convertView;
	}

	/**
	 * ViewHolder
	 * 
	 */
	public final class ViewHolder {
		TextView mTvGroupName;
		TextView mTvGroupType;
		ImageView mIvPhoto;
		Button mBtnIsAccepted;

		void init(View view) {
			mTvGroupType = (TextView) view.findViewById(R.id.tv_group_group_type);
			mTvGroupName = (TextView) view.findViewById(R.id.tv_new_group_groupname);
			mIvPhoto = (ImageView) view.findViewById(R.id.iv_new_group_photo);
			mBtnIsAccepted = (Button) view.findViewById(R.id.btn_new_group_is_accepted);
		}
	}

	public interface OnNewGroupAdapterListener {
		void onItemClick(int position);
		void onButtonClick(int position);
	}
}
