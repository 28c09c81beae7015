/*
 * Lists paging requests, each row showing the photo passed to the constructor, the request tip and
 * its formatted request time, followed by a FlowLayout of member responses. setResponses adds one
 * PagingHistoryUser per response, carrying its response time, nickname and response flag, and
 * setTagStyle gives each one full width, wrapped height and centred gravity. Each getView call
 * inflates a fresh row, so responses are added to a newly inflated FlowLayout rather than one
 * holding an earlier row's views.
 */
package com.fensano.zainar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.net.pojo.PagingHistoryRequest;
import com.fensano.zainar.net.pojo.PagingHistoryResponse;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.FlowLayout;
import com.fensano.zainar.widget.PagingHistoryUser;

import java.util.List;

public class PagingHistoryForAdminAdapter extends BaseListAdapter<PagingHistoryRequest> {

	
	public PagingHistoryForAdminAdapter(Context context,List<PagingHistoryRequest> list,String photo){
		super(context, list, 0);
		mContext = context;
		mPagingHistoryRequests = list;
		myPhoto = photo;
		inflater = LayoutInflater.from(mContext);
		initImageUtil();
	}
	
	/**
	 * The lint warning about not reusing convertView is suppressed because each row is built from
	 * scratch.
	 */
	@SuppressLint("ViewHolder") public View getView(final int position, View convertView, ViewGroup parent) {
		View item = inflater.inflate(R.layout.listitem_paging_history, null);
		ViewHolder holder = new ViewHolder();
		holder.init(item);
		
		pagingHistoryRequest = mPagingHistoryRequests.get(position);
		// With no photo, the image view keeps the layout's default image.
		if(myPhoto != null){
			imageLoader.displayImage("https://app.example/v1_1_0/" + myPhoto,
					holder.mIvAdminUserPhoto, userOptions, null, null);
		}
		holder.mTvAdminTips.setText(pagingHistoryRequest.getTips());
		// A null request time leaves the time text as the layout defines it.
		if(pagingHistoryRequest.getRequestTime() != null){
			holder.mTvAdminRequestTime.setText(StringUtil
					.getTimeFormatText(pagingHistoryRequest.getRequestTime()));
		}
		setResponses(holder.mFlUserResponse , pagingHistoryRequest.getResponses());
		return item;
	}

	private void setResponses(FlowLayout layout,List<PagingHistoryResponse> responses){
		// Null or empty responses add nothing, leaving the flow layout with whatever the row
		// layout itself contains.
		if(responses == null || responses.size() == 0)return;
		
		for(int i = 0 ; i < responses.size(); i++){
			PagingHistoryUser phu = new PagingHistoryUser(mContext);
			PagingHistoryResponse r = responses.get(i);
			phu.setResponseTime(r.getResponseTime());
			phu.setNickname(r.getMemberNickName());
			phu.setIsResponse(r.getIsResponsed());
			setTagStyle(phu);
			layout.addView(phu);
		}
	}
	
	private void setTagStyle(PagingHistoryUser phu){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		phu.setLayoutParams(lp);
		phu.setGravity(Gravity.CENTER);
	}
	
	class ViewHolder {
		public ImageView mIvAdminUserPhoto;
		public TextView mTvAdminTips;
		public TextView mTvAdminRequestTime;
		public FlowLayout mFlUserResponse;
		
		void init(View view){
			mIvAdminUserPhoto = (ImageView)view.findViewById(R.id.iv_admin_user_photo);
			mTvAdminTips = (TextView)view.findViewById(R.id.tv_user_tips);
			mTvAdminRequestTime = (TextView)view.findViewById(R.id.tv_user_request_time);
			mFlUserResponse = (FlowLayout)view.findViewById(R.id.ll_paging_history_members);
		}
	}
	

	
	private LayoutInflater inflater;
	private PagingHistoryRequest pagingHistoryRequest;
	private List<PagingHistoryRequest> mPagingHistoryRequests;
	private String myPhoto;
}
