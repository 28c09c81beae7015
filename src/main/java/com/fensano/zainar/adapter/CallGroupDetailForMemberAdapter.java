/*
 * Draws a call group's records for an ordinary member. Each row shows the admin's photo, title and
 * request time, followed by one of two layouts chosen by needManualResponse. For auto-response
 * records the layout shows the member's own photo with a responded or not-responded state.
 * Otherwise it shows a response button, the record's tip and an untreated status. Tapping the
 * button only sends a broadcast with action "receiver_response", carrying the request id and row
 * position. Handling the reply is left to whatever receiver listens for it, and the adapter
 * changes no data itself.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.net.pojo.Record;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

public class CallGroupDetailForMemberAdapter extends BaseListAdapter<Record>{
	private List<Record> mRecords;
	private Resources mResources;
	private LayoutInflater inflater;
	/**
	 * Path appended to the server prefix for the member's own photo on every row with
	 * needManualResponse 0.
	 */
	private String myPhoto;
	
	public CallGroupDetailForMemberAdapter(Context context,List<Record> records,String myPhoto) {
		super(context, records, 0);
		this.mContext = context;
		this.mResources = mContext.getResources();
		this.mRecords = records;
		this.myPhoto = myPhoto;
		this.inflater = LayoutInflater.from(mContext); 
		initImageUtil();
	}
	
	class ViewHolder {
		public TextView mTvStatus, mTvAdminNickName,mTvAdminRequestTime,mTvExpirationUTCTime,mTvUserResponseTime,mTvNoResponse;
		public ImageView mIvUserPhoto,mIvAdminUserPhoto;
		public LinearLayout mLlUserResponse,mLlUserResponsed;
		public RelativeLayout mRlUser;
		public Button mBtnResponse;

		void init(View view) {
			this.mTvStatus = (TextView) view.findViewById(R.id.tv_status);
			this.mIvAdminUserPhoto = (ImageView) view.findViewById(R.id.iv_admin_user_photo);
			this.mTvAdminNickName = (TextView) view.findViewById(R.id.tv_admin_nickname);
			this.mTvAdminRequestTime = (TextView) view.findViewById(R.id.tv_admin_request_time);
			this.mRlUser = (RelativeLayout) view.findViewById(R.id.rl_user);
			this.mLlUserResponse = (LinearLayout) view.findViewById(R.id.ll_user_will_response);
			this.mTvExpirationUTCTime = (TextView) view.findViewById(R.id.tv_user_expiration_time);
			this.mBtnResponse = (Button) view.findViewById(R.id.btn_user_response);
			this.mTvNoResponse = (TextView) view.findViewById(R.id.tv_user_no_response);
			this.mIvUserPhoto = (ImageView) view.findViewById(R.id.iv_user_photo);
			this.mLlUserResponsed = (LinearLayout) view.findViewById(R.id.ll_user_responsed);
			this.mTvUserResponseTime = (TextView) view.findViewById(R.id.tv_user_response_time);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row, so the visibility below always starts from the layout's
		// defaults.
		convertView = inflater.inflate(R.layout.listitem_group_detail_for_member, null);
		ViewHolder holder = new ViewHolder();
		holder.init(convertView);
		Record mRecord = mRecords.get(position);
		// Only a null admin photo path skips the load.
		if (mRecord.getAdminUserPhoto() != null) {
			imageLoader.displayImage("https://api.example/v1_1_0/" + mRecord.getAdminUserPhoto(), holder.mIvAdminUserPhoto, userOptions,  null, null);
		}
		holder.mTvAdminNickName.setText(mRecord.getTitle());
		holder.mTvAdminRequestTime.setText(StringUtil.getTimeFormatText(mRecord.getRequestTime()));
		// The request id and position are stored as tags under separate id keys, so the click
		// handler reads them from the clicked view. Both are sent as strings, for example position
		// 3 becomes "3", and a receiver must parse the position back to a number.
		if (1 == mRecord.getNeedManualResponse()) {//是
			holder.mBtnResponse.setTag(R.id.response_id, mRecord.getRequestId());
			holder.mBtnResponse.setTag(R.id.response_position, position);
			holder.mBtnResponse.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent("receiver_response");
					intent.putExtra("response_id", v.getTag(R.id.response_id).toString());
					intent.putExtra("position", v.getTag(R.id.response_position).toString());
					mContext.sendBroadcast(intent);
				}
			});
		}
		// This checks 0 separately from the check for 1 above. A value such as 2 therefore falls
		// to the else layout with a visible button but no click listener, since only 1 attaches
		// one.
		if (mRecord.getNeedManualResponse() == 0) {//否
			holder.mIvUserPhoto.setVisibility(View.VISIBLE);
			holder.mLlUserResponse.setVisibility(View.GONE);
			holder.mRlUser.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_white));
			imageLoader.displayImage("https://api.example/v1_1_0/" + myPhoto, holder.mIvUserPhoto, userOptions,  null, null);
			// Only 0 counts as not responded (grey background, no-response label). Any other value
			// shows the response time on a blue background.
			if(mRecord.getIsResponsed() == 0){//未回复
				 holder.mLlUserResponsed.setVisibility(View.GONE);
				 holder.mTvNoResponse.setVisibility(View.VISIBLE);
				 holder.mRlUser.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_grey));
			}else{//已回复
				 holder.mLlUserResponsed.setVisibility(View.VISIBLE);
				 holder.mTvNoResponse.setVisibility(View.GONE);
				 holder.mTvUserResponseTime.setText(StringUtil.getTimeFormatText(mRecord.getResponseTime()));
				 holder.mRlUser.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_blue));
			}
		}else{//是
			// In the manual layout the member photo and responded block are hidden, the tip goes
			// in the expiration field, and the status label is forced visible with the untreated
			// text.
			holder.mIvUserPhoto.setVisibility(View.GONE);
			holder.mLlUserResponse.setVisibility(View.VISIBLE);
			holder.mTvExpirationUTCTime.setText(mRecord.getTip());
			holder.mLlUserResponsed.setVisibility(View.GONE);
			holder.mTvStatus.setVisibility(View.VISIBLE);
			holder.mTvStatus.setText(mResources.getString(R.string.text_untreated_status));
		}
		return convertView;
	}

}
