/*
 * Builds one row per group member for the admin's view of a call group, filling each row from the
 * member's accepted flag, online status and response fields. getView inflates a row and lets a
 * ViewHolder look up its child views. It then sets text, colours and icons. Members whose
 * isAccepted is 1 show online state, update time and response message. Any other value greys the
 * name and hides the status lines. Taps and long presses on a row are passed by position to the
 * listener given to setAdapterListener, which has to be set before the user touches a row.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.net.pojo.MemberStatus;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

public class CallGroupDetailForAdminAdapter extends BaseListAdapter<MemberStatus> {

	/**
	 * Receives click and long-click callbacks from every row; read only when a row is touched.
	 */
	OnGroupDetailAdminAdapterListener mListener;
	private List<MemberStatus> groupMemberList;
	private LayoutInflater inflater;
	private Resources mResources;
	/**
	 * Shared field overwritten by each getView call, so it only holds the member most recently
	 * bound.
	 */
	private MemberStatus member;

	public CallGroupDetailForAdminAdapter(Context context,List<MemberStatus> groupMemberList) {
		super(context,groupMemberList, 0);
		this.mContext = context;
		this.mResources = mContext.getResources();
		// The caller's list reference is stored, not copied, so getView and getItem read whatever
		// that list holds when a row is drawn.
		this.groupMemberList = groupMemberList;
		this.inflater = LayoutInflater.from(mContext);
		initImageUtil();
	}

	public void setAdapterListener(OnGroupDetailAdminAdapterListener listener){
		this.mListener = listener;
	}

	/**
	 * Looks up each child view of a freshly inflated row; the layout must contain every id used
	 * here or the field stays null.
	 */
	class ViewHolder {
		public TextView mTvIsResponse, mTvResponseTime,
				mTvLastUpdatedTimeOfStatus, mTvStatu, mTvNickName;
		public ImageView mIvPhoto, mIvState;

		void init(View view) {
			mTvIsResponse = (TextView) view.findViewById(R.id.tv_is_response);
			mTvResponseTime = (TextView) view
					.findViewById(R.id.tv_response_time);
			mTvLastUpdatedTimeOfStatus = (TextView) view
					.findViewById(R.id.tv_last_updated_time_of_status);
			mTvStatu = (TextView) view.findViewById(R.id.tv_state);
			mTvNickName = (TextView) view.findViewById(R.id.tv_nick_name);
			mIvPhoto = (ImageView) view.findViewById(R.id.iv_photo);
			mIvState = (ImageView) view.findViewById(R.id.iv_state);
		}
	}

	/**
	 * A new row is inflated and a new holder created on every call, so all visibility and text set
	 * below starts from the layout defaults.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = inflater
				.inflate(R.layout.listitem_group_detail_for_admin_member, null);
		ViewHolder holder = new ViewHolder();
		holder.init(convertView);
		member = groupMemberList.get(position);
		// A blank photo path skips the load and leaves the ImageView as the layout defines it.
		if (StringUtil.isNotBlank(member.getPhoto())) {
			imageLoader.displayImage("https://api.example/v1_1_0/" + member.getPhoto(),
					holder.mIvPhoto, userOptions, null, null);
		}
		holder.mTvNickName.setText(member.getNickName());
		// Only isAccepted 1 takes this branch; 0, 2 and any other value go to default.
		switch (member.getIsAccepted()) {
		case 1:
			holder.mTvStatu.setVisibility(View.VISIBLE);
			holder.mTvLastUpdatedTimeOfStatus.setVisibility(View.VISIBLE);
			// Any non-zero currentStatus counts as online, so a value such as 2 also shows the
			// green online text.
			if (member.getCurrentStatus() == 0) {//offline
				holder.mTvStatu
						.setText(mResources
								.getString(R.string.text_is_offline));
				holder.mTvStatu.setTextColor(Color.GRAY);
				holder.mIvState.setBackgroundResource(R.drawable.ic_offline_grey);
			} else {//online
				holder.mIvState.setBackgroundResource(R.drawable.ic_online);
				holder.mTvStatu
						.setText(mResources.getString(R.string.text_is_online));
				holder.mTvStatu.setTextColor(Color.GREEN);
			}
			holder.mTvNickName.setTextColor(Color.BLACK);
			if (StringUtil.isNotBlank(member.getResponsedTime())) {
				holder.mTvResponseTime
						.setText(StringUtil.getTimeFormatText(member
								.getResponsedTime()));
			}
			if (StringUtil.isNotBlank(member.getLastUpdatedTimeOfStatus())) {
				holder.mTvLastUpdatedTimeOfStatus.setText(mResources
						.getString(R.string.text_update_at)
						+ StringUtil.getTimeFormatText(member
								.getLastUpdatedTimeOfStatus()));
			}
			// A responseType of 1 shows the response time and sets it again unconditionally. Any
			// other value hides the field, so the text set above only shows when the type is 1.
			if (1 == member.getResponseType()) {
				holder.mTvResponseTime.setVisibility(View.VISIBLE);
				holder.mTvResponseTime.setText(StringUtil.getTimeFormatText(member.getResponsedTime()));
			}else{
				holder.mTvResponseTime.setVisibility(View.GONE);
			}
			holder.mTvIsResponse.setText(member.getResponseMessage());
			break;
		default:
			holder.mTvStatu.setVisibility(View.GONE);
			holder.mIvState.setBackgroundResource(R.drawable.ic_offline_grey);
			holder.mTvLastUpdatedTimeOfStatus.setVisibility(View.GONE);
			holder.mTvResponseTime.setVisibility(View.GONE);
			holder.mTvNickName.setTextColor(mResources.getColor(R.color.text_grey));
			// Only 0 and 2 set a message. Other non-1 values leave the response label with its
			// layout text.
			switch (member.getIsAccepted()) {
			case 0:
				holder.mTvIsResponse.setText(mResources
						.getString(R.string.text_unaccepted));
				break;
			case 2:
				holder.mTvIsResponse.setText(mResources
						.getString(R.string.text_unvalidate));
				break;
			default:
				break;
			}
			break;
		}
		// The captured position is the index into groupMemberList that the listener receives.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onItemClick(position);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				mListener.onLongTimeClick(position);
				// Returning true consumes the long press, so the click listener is not also fired
				// for it.
				return true;
			}
		});
		return convertView;
	}

	@Override
	public MemberStatus getItem(int positon) {
		return groupMemberList.get(positon);
	}
	
	public interface OnGroupDetailAdminAdapterListener {
		public void onItemClick(int position);
		public void onLongTimeClick(int position);
	}

}
