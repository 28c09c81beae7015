/*
 * Lists photos queued for upload, showing a local thumbnail, the name and a status line from each
 * PartyPhotoDao. getView inflates a new row on every call and sets the status from the photo's
 * status code. Only the failed status shows in red with a try-again view. Tapping try again sends
 * a "receiver_reupload_list" broadcast with the photo's id and row position.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.db.dao.PartyPhotoDao;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class PhotoUploadingAdapter extends BaseListAdapter<PartyPhotoDao> {

	private List<PartyPhotoDao> mPartyPhotoList;
	/**
	 * Holds only the item being bound in the current getView call.
	 */
	private PartyPhotoDao photo;

	private LayoutInflater inflater;

	public PhotoUploadingAdapter(Context mContext, List<PartyPhotoDao> photos) {
		super(mContext, photos, 0);
		this.mContext = mContext;
		this.mPartyPhotoList = photos;
		inflater = LayoutInflater.from(this.mContext);
		// Called before any row is built; getView then uses the inherited imageLoader and
		// photoOptions.
		this.initImageUtil();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The incoming convertView is ignored, so each row starts from the layout's defaults.
		convertView = inflater.inflate(R.layout.listitem_uploading_photo, null);
		ViewHolder holder = new ViewHolder();
		holder.init(convertView);
		photo = mPartyPhotoList.get(position);
		if (photo.getImgPath() != null) {
			imageLoader.displayImage("file://" + photo.getImgPath(),
					holder.mIvPhoto, photoOptions,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
						}
					});
		}

		// 名字
		if (photo.getName() != null) {
			// A null name leaves the freshly inflated layout's default text.
			holder.mTvPhotoName.setText(photo.getName());
		}

		// A status outside 0..3 falls to default, leaving the status text and the try-again view
		// as the layout defines them.
		switch (photo.getStatus()) {
		// 0=正在传输 1=等待传输 2=上传失败，3=上传成功
		case 0:
			holder.mTvTryAgain.setVisibility(View.GONE);
			// 上传中
			holder.mTvPhotostatus.setText(mContext
					.getString(R.string.text_pic_uploading));
			holder.mTvPhotostatus.setTextColor(mContext.getResources().getColor(R.color.text_grey));
			break;
		case 1:
			holder.mTvTryAgain.setVisibility(View.GONE);
			// 等待上传
			holder.mTvPhotostatus.setText(mContext
					.getString(R.string.text_pic_waiting));
			holder.mTvPhotostatus.setTextColor(mContext.getResources().getColor(R.color.text_grey));
			break;
		case 2:
			holder.mTvTryAgain.setVisibility(View.VISIBLE);
			// 上传失败
			holder.mTvPhotostatus.setText(mContext
					.getString(R.string.text_pic_fail));
			holder.mTvPhotostatus.setTextColor(mContext.getResources().getColor(R.color.red));
			// The id is read from the list at click time by the captured position, and the
			// broadcast is sent through the inherited getContext().
			holder.mTvTryAgain.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent("receiver_reupload_list");
					intent.putExtra("photo_id",
							mPartyPhotoList.get(position).getId());
					intent.putExtra("position", position);
					getContext().sendBroadcast(intent);
				}
			});
			break;
		case 3:
			holder.mTvTryAgain.setVisibility(View.GONE);
			// 上传成功
			holder.mTvPhotostatus.setText(mContext
					.getString(R.string.text_pic_success));
			holder.mTvPhotostatus.setTextColor(mContext.getResources().getColor(R.color.text_grey));
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Not stored as a tag; it lives only for the getView call that created it.
	 */
	class ViewHolder {
		public ImageView mIvPhoto;
		public TextView mTvPhotoName;
		public TextView mTvPhotostatus;
		public TextView mTvTryAgain;

		void init(View convertView) {
			mIvPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
			mTvPhotoName = (TextView) convertView
					.findViewById(R.id.tv_photo_name);
			mTvPhotostatus = (TextView) convertView
					.findViewById(R.id.tv_photo_status);
			mTvTryAgain = (TextView) convertView.findViewById(R.id.tv_try_again);
		}
	}
}
