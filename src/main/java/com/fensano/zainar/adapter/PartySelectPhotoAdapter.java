/*
 * Shows a grid of local photos with a check overlay and tracks which ones are selected. The
 * constructor copies the paths in Bimp.drr into the public map as the starting selection, then
 * empties Bimp.drr. Each tap flips the photo's selected flag, updates the map and the running
 * count, and reports the count through TextCallback.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fensano.zainar.R;
import com.fensano.zainar.db.dao.PartyPhotoDao;
import com.fensano.zainar.util.Bimp;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartySelectPhotoAdapter extends BaseListAdapter<PartyPhotoDao> {
	
	private List<PartyPhotoDao> mPhotoList;
	private TextCallback textcallback = null;
	/**
	 * Selected paths, with each path as both key and value, so a path is stored only once.
	 */
	public Map<String, String> map = new HashMap<String, String>();
	private int mSelectNum = 0;

	private LayoutInflater inflater;

	public PartySelectPhotoAdapter(Context mContext, List<PartyPhotoDao> list) {
		super(mContext, list, 0);
		this.mContext = mContext;
		this.mPhotoList = list;

		initImageUtil();
		
		for (String path : Bimp.drr) {
			map.put(path, path);
		}
		// The count is taken after duplicates collapse: if Bimp.drr held one path twice, it counts
		// once.
		mSelectNum = map.size();
		Bimp.drr.clear();
		
		inflater = LayoutInflater.from(mContext);
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	public interface TextCallback {
		public void onListen(int count);
	}

	class ViewHolder {
		private ImageView mIv;
		private ImageView mIvSelected;

		void init(View convertView) {
			mIv = (ImageView) convertView.findViewById(R.id.image);
			mIvSelected = (ImageView) convertView.findViewById(R.id.isselected);
		}

	}

	@Override
	public int getCount() {
		if (mPhotoList != null) {
			return mPhotoList.size();
		}
		return 0;
	}

	@Override
	public PartyPhotoDao getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = inflater.inflate(R.layout.item_image_grid, null);
		final ViewHolder holder = new ViewHolder();
		
		holder.init(view);
		
		final PartyPhotoDao item = mPhotoList.get(position);
		// Tags the image view with the photo's path.
		holder.mIv.setTag(item.getImgPath());

		imageLoader.displayImage("file://" + item.getImgPath(),
				holder.mIv, photoOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
					}
				});

		// The overlay follows the record's own selected flag; the map filled in the constructor is
		// not consulted here.
		if (item.isSelected()) {
			holder.mIvSelected.setImageResource(R.drawable.ic_cb_checked);
		} else {
			holder.mIvSelected.setImageResource(R.drawable.ic_cb_normal);
		}

		holder.mIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String path = mPhotoList.get(position).getImgPath();

				// The flag is flipped first, and the branch then follows the new value. Selecting
				// raises the count and adds the path. Deselecting lowers the count and removes the
				// path from the map and from Bimp.drr. Example: with a count of 2, tapping an
				// unselected photo makes it 3, and the callback receives 3.
				item.setSelected(!item.isSelected());

				if (item.isSelected()) {
					holder.mIvSelected.setImageResource(R.drawable.ic_cb_checked);
					// The count changes by one per tap and is kept separately from map.size().
					mSelectNum++;
					if (textcallback != null) {
						textcallback.onListen(mSelectNum);
					}
					map.put(path, path);

				} else if (!item.isSelected()) {
					holder.mIvSelected.setImageResource(R.drawable.ic_cb_normal);

					mSelectNum--;
					if (textcallback != null) {
						textcallback.onListen(mSelectNum);
					}
					map.remove(path);
					Bimp.drr.remove(path);
				}

			}
		});

		return view;
	}
}
