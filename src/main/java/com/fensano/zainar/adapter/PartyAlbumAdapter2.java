/*
 * Shows party photos two per row, backed by one flat list. getCount and getItem split the list
 * into rows of up to two photos, and getView binds both halves, reusing views through a holder
 * kept in the view's tag. Each clickable photo and delete box carries its row and its PartyPhoto
 * as tags. The shared onClick turns the row back into a flat index and broadcasts either a show or
 * a delete request with that index. A delete box is visible only when isShowDelete and
 * isHasDeletePermission are both true.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fensano.zainar.R;
import com.fensano.zainar.imagefetcher.ImageHelper;
import com.fensano.zainar.net.pojo.PartyPhoto;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

public class PartyAlbumAdapter2 extends BaseAdapter implements View.OnClickListener{
	private List<PartyPhoto> mPartyPhotoList;
	private Context mContext;
	
	public PartyAlbumAdapter2(List<PartyPhoto> list, Context context){
		mPartyPhotoList = list;
		mContext = context;
	}

	// each row shows two photos
	@Override
	public int getCount() {
		// Rounds up: 5 photos need 3 rows and 4 need 2; a null list gives no rows.
		if(mPartyPhotoList != null){
			return mPartyPhotoList.size() % 2 == 0 ? mPartyPhotoList.size() / 2 : mPartyPhotoList.size() / 2 + 1;
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Row position covers flat indexes 2*position and 2*position+1, and the last row of an
		// odd-length list holds one photo; row 2 of 5 photos gives subList(4, 5). The result is a
		// view on the list, not a copy.
		int start = position * 2;
		int end = position * 2 + 1;
		if(end < mPartyPhotoList.size()){
			return mPartyPhotoList.subList(start, end + 1);
		} else {
			return mPartyPhotoList.subList(start, mPartyPhotoList.size());
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are reused, so the code below sets visibility, checked state, tags and listeners
		// explicitly to replace the previous row's values.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_album_party2, null);
			holder = new ViewHolder();
			holder.photo1 = (SimpleDraweeView) convertView.findViewById(R.id.iv_photo1);
			holder.photo2 = (SimpleDraweeView) convertView.findViewById(R.id.iv_photo2);
			holder.tip1 = (TextView) convertView.findViewById(R.id.tv_photo_tip1);
			holder.tip2 = (TextView) convertView.findViewById(R.id.tv_photo_tip2);
			holder.time1 = (TextView) convertView.findViewById(R.id.tv_photo_time1);
			holder.time2 = (TextView) convertView.findViewById(R.id.tv_photo_time2);
			holder.delete1 = (CheckBox) convertView.findViewById(R.id.cb_photo_delete1);
			holder.delete2 = (CheckBox) convertView.findViewById(R.id.cb_photo_delete2);
			holder.viewRight = convertView.findViewById(R.id.ly_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every row holds at least one photo, so data.get(0) always exists.
		List<PartyPhoto> data = (List<PartyPhoto>) getItem(position);
		PartyPhoto partyPhoto = data.get(0);
		if(partyPhoto.getUrl_Thumbnail() != null) {
			ImageHelper.loadPhoto(mContext, "https://photos.example/v1_1_0/" + partyPhoto.getUrl_Thumbnail(), holder.photo1);
		} else {
            ImageHelper.loadResource(R.drawable.shape_default_photo, holder.photo1);
		}
		holder.tip1.setText(partyPhoto.getUploaderTip());
		holder.time1.setText(StringUtil.getTimeFormatText(partyPhoto.getUploadTime()));
		
		// The box's checked state mirrors isDelete each time the row is bound.
		if(partyPhoto.isShowDelete() && partyPhoto.isHasDeletePermission()){
			holder.delete1.setVisibility(View.VISIBLE);
			if(partyPhoto.isDelete()){
				holder.delete1.setChecked(true);
			} else {
				holder.delete1.setChecked(false);
			}
		} else {
			holder.delete1.setVisibility(View.GONE);
		}
		// Position and photo are stored under separate tag keys so onClick can recover both from
		// whichever view was tapped.
		holder.delete1.setTag(R.id.party_album_tag_position, position);
		holder.delete1.setTag(R.id.party_album_tag_info, partyPhoto);
		holder.photo1.setTag(R.id.party_album_tag_position, position);
		holder.photo1.setTag(R.id.party_album_tag_info, partyPhoto);
		holder.delete1.setOnClickListener(this);
		holder.photo1.setOnClickListener(this);
		
		// A one-photo row hides the right half instead of binding it.
		if(data.size() < 2){
			holder.viewRight.setVisibility(View.GONE);
		} else {
			holder.viewRight.setVisibility(View.VISIBLE);
			partyPhoto = data.get(1);
			if(partyPhoto.getUrl_Thumbnail() != null) {
                ImageHelper.loadPhoto(mContext, "https://photos.example/v1_1_0/" + partyPhoto.getUrl_Thumbnail(), holder.photo2);
			} else {
                ImageHelper.loadResource(R.drawable.shape_default_photo, holder.photo2);
			}
			holder.tip2.setText(partyPhoto.getUploaderTip());
			holder.time2.setText(StringUtil.getTimeFormatText(partyPhoto.getUploadTime()));
			if(partyPhoto.isShowDelete() && partyPhoto.isHasDeletePermission()){
				holder.delete2.setVisibility(View.VISIBLE);
				if(partyPhoto.isDelete()){
					holder.delete2.setChecked(true);
				} else {
					holder.delete2.setChecked(false);
				}
			} else {
				holder.delete2.setVisibility(View.GONE);
			}
			holder.delete2.setTag(R.id.party_album_tag_position, position);
			holder.delete2.setTag(R.id.party_album_tag_info, partyPhoto);
			holder.photo2.setTag(R.id.party_album_tag_position, position);
			holder.photo2.setTag(R.id.party_album_tag_info, partyPhoto);
			holder.delete2.setOnClickListener(this);
			holder.photo2.setOnClickListener(this);
		}
		return convertView;
	}

	private class ViewHolder {
		SimpleDraweeView photo1, photo2;
		TextView tip1, tip2, time1, time2;
		CheckBox delete1, delete2;
		View viewRight;
	}
	
	@Override
	public void onClick(View v) {
		// Tags set in getView supply the photo and row; left views map to flat index position*2
		// and right views to position*2+1, so the right photo of row 3 is index 7.
		PartyPhoto partyPhoto = (PartyPhoto) v.getTag(R.id.party_album_tag_info);
		Intent intent;
		int position = (Integer) v.getTag(R.id.party_album_tag_position);
		switch (v.getId()) {
		// Tapping a photo in delete mode sends the delete broadcast only with permission; outside
		// delete mode it sends the show broadcast.
		case R.id.iv_photo1:
			if(partyPhoto.isShowDelete()){
				if(partyPhoto.isHasDeletePermission()){
					intent = new Intent("receiver_delete_photo");
					intent.putExtra("position", position * 2);
					mContext.sendBroadcast(intent);
				}
			} else {
				intent = new Intent("receiver_shwo_photo");
				intent.putExtra("position", position * 2);
				mContext.sendBroadcast(intent);
			}
			break;
		// A CheckBox toggles its own checked state when tapped, and getView resets it from
		// isDelete when the row is bound again; the broadcast carries only the flat index.
		case R.id.cb_photo_delete1:
			if(partyPhoto.isHasDeletePermission()){
				intent = new Intent("receiver_delete_photo");
				intent.putExtra("position", position * 2);
				mContext.sendBroadcast(intent);
			}
			break;
		case R.id.iv_photo2:
			if(partyPhoto.isShowDelete()){
				if(partyPhoto.isHasDeletePermission()){
					intent = new Intent("receiver_delete_photo");
					intent.putExtra("position", position * 2 + 1);
					mContext.sendBroadcast(intent);
				}
			} else {
				intent = new Intent("receiver_shwo_photo");
				intent.putExtra("position", position * 2 + 1);
				mContext.sendBroadcast(intent);
			}
			break;
		case R.id.cb_photo_delete2:
			if(partyPhoto.isHasDeletePermission()){
				intent = new Intent("receiver_delete_photo");
				intent.putExtra("position", position * 2 + 1);
				mContext.sendBroadcast(intent);
			}
			break;
		default:
			break;
		}
	}
}
