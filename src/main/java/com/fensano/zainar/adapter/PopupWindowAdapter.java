/*
 * Feeds a list of Baidu map PoiInfo results to a list view, showing each entry's name and address
 * in its own row and reporting taps by position. The adapter keeps the caller's list by reference,
 * so getCount, getItem and getView read the current contents of that list. Taps are dropped until
 * setAdapterListener has stored a listener.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.fensano.zainar.R;

import java.util.List;

public class PopupWindowAdapter extends BaseAdapter {
	private Context mContext;
	private List<PoiInfo> mList;
	private LayoutInflater mInflater;
	private OnAdapterListener mListener;
	public PopupWindowAdapter(Context context, List<PoiInfo> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}
	@Override
	public PoiInfo getItem(int position) {
		return mList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public void setAdapterListener(OnAdapterListener listener ) {
		mListener = listener;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row and ignores convertView, so nothing from a previously
		// shown result carries over.
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.listitem_auto_complete_popwindow, null);
		holder.init(convertView);
		PoiInfo poiInfo = mList.get(position);
		holder.mTvName.setText(poiInfo.name);
		holder.mTvAddress.setText(poiInfo.address);
		convertView.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The position is the index into the list, so the receiver can pass it to
					// getItem to get the tapped PoiInfo.
					mListener.onItemClick(position);
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		TextView mTvName;
		TextView mTvAddress;
		
		void init(View v) {
			mTvName = (TextView) v.findViewById(R.id.tv_name);
			mTvAddress = (TextView) v.findViewById(R.id.tv_address);
		}
	}
	
	public interface OnAdapterListener {
		void onItemClick(int position);
	}

}
