/*
 * Shows each participant as one row of avatar and name, reusing row views through a holder kept in
 * the view's tag. The constructor keeps the participant list and the viewing user's id. getView
 * reads the participant at the row's position and loads the photo through the base class's image
 * loader. When the ids match, it shows a fixed "me" string instead of the nickname.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.net.pojo.Participant;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

public class PartyMemberAdapter extends BaseListAdapter<Participant> {
	
	/**
	 * Id of the viewing user; the row whose participant id equals it shows the "me" string.
	 */
	private int mUserId;
	private LayoutInflater mInflater;
	private List<Participant> mMemberList;

	public PartyMemberAdapter(Context context, List<Participant> data,
			int userId) {
		super(context, data, 0);
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mUserId = userId;
		mMemberList = data;
		initImageUtil();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Participant member = mMemberList.get(position);

		ViewHolder holder = null;
		// Only a fresh row inflates and looks up its child views. A reused row takes the holder
		// stored in its tag, so the tag must be set here before the view can come back as
		// convertView.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_member_list, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView
					.findViewById(R.id.iv_item_member_list);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_item_member_list);			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//设置头像
		if (StringUtil.isNotBlank(member.getPhoto())) {
			String url = "https://pictures.example/v1_1_0/" + member.getPhoto();
			imageLoader.displayImage(url, holder.ivHead, userOptions, null, null);
		} else {
			// A null URI still goes through displayImage, so the loader resets a reused row
			// instead of leaving the previous participant's photo in place.
			imageLoader.displayImage(null, holder.ivHead, userOptions, null, null);
		}
		
		if(mUserId == member.getId()){
			holder.tvName.setText(R.string.text_me);
		}else{
			holder.tvName.setText(member.getNickName());
		}
		return convertView;
	}

	class ViewHolder {		
		public ImageView ivHead;
		public TextView tvName;
	}

}
