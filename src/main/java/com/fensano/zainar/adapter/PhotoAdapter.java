/*
 * Shows a party's photos as rows with a thumbnail, uploader tip, upload time and a delete
 * checkbox, reusing rows through a tagged ViewHolder. Taps are not handled in the adapter itself.
 * They send broadcasts with Context.sendBroadcast carrying the row position, "receiver_shwo_photo"
 * to view a photo and "receiver_delete_photo" to delete one. The checkbox appears only for a photo
 * that is in delete mode and that the user has permission to delete.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fensano.zainar.R;
import com.fensano.zainar.imagefetcher.ImageHelper;
import com.fensano.zainar.net.pojo.PartyPhoto;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

public class PhotoAdapter extends BaseListAdapter<PartyPhoto> {

	private List<PartyPhoto> mPartyPhotoList;
	/**
	 * Holds only the item being bound in the current getView call.
	 */
	private PartyPhoto photo;
	private int mActivityId;

	private LayoutInflater inflater;

	public PhotoAdapter(Context mContext, List<PartyPhoto> datas,
			int activityId) {
		super(mContext, datas, 0);
		this.mContext = mContext;
		this.mPartyPhotoList = datas;
		this.mActivityId = activityId;
		inflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		photo = mPartyPhotoList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_party_photo, null);

			holder = new ViewHolder();
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (photo.getUrl_Thumbnail() != null) {
			// The thumbnail is requested only when its path is non-null.
			ImageHelper.loadPhoto(mContext, "https://app.example/v1_1_0/" + photo.getUrl_Thumbnail(), holder.mIvPhoto);
		}

		holder.mTvNickName.setText(photo.getUploaderTip());

		// 上传时间
		holder.mTvPhotoTime.setText(StringUtil.getTimeFormatText(photo
				.getUploadTime()));

		// 加与不加显示删除
		if (photo.isShowDelete() && photo.isHasDeletePermission()) {
			// The checked state is reset from isDelete on every bind, so a recycled checkbox does
			// not carry over another photo's state.
			holder.mCbPhotoDelete.setVisibility(View.VISIBLE);
			if (photo.isDelete()) {
				holder.mCbPhotoDelete.setChecked(true);
			} else {
				holder.mCbPhotoDelete.setChecked(false);
			}
		} else {
			holder.mCbPhotoDelete.setVisibility(View.GONE);
		}

		// 查看或删除大图
		holder.mIvPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The item is read again at click time, so flags changed after binding take
				// effect. In delete mode without permission, a tap does nothing.
				if (mPartyPhotoList.get(position).isShowDelete()) {
					if (mPartyPhotoList.get(position).isHasDeletePermission()) {
						Intent intent = new Intent("receiver_delete_photo");
						intent.putExtra("position", position);
						mContext.sendBroadcast(intent);
					}
				} else {
					Intent intent = new Intent("receiver_shwo_photo");
					intent.putExtra("position", position);
					mContext.sendBroadcast(intent);
				}
			}
		});

		// 删除按钮
		holder.mCbPhotoDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a permitted delete sends the broadcast. The checkbox's own checked toggle
				// on click is overwritten from isDelete at the next bind.
				if (mPartyPhotoList.get(position).isHasDeletePermission()) {
					Intent intent = new Intent("receiver_delete_photo");
					intent.putExtra("position", position);
					mContext.sendBroadcast(intent);
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		public SimpleDraweeView mIvPhoto;
		public CheckBox mCbPhotoDelete;
		public TextView mTvNickName;
		public TextView mTvPhotoTime;

		void init(View convertView) {
			mIvPhoto = (SimpleDraweeView) convertView.findViewById(R.id.iv_photo);
			mCbPhotoDelete = (CheckBox) convertView.findViewById(R.id.cb_photo_delete);
			mTvNickName = (TextView) convertView.findViewById(R.id.tv_photo_tip);
			mTvPhotoTime = (TextView) convertView.findViewById(R.id.tv_photo_time);
		}
	}

}
