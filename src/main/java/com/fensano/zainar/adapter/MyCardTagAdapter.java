/*
 * Shows a list of card tags, one text row per CardTag, and reports row taps to an optional
 * listener by position. The caller owns the list, and getCount and getItem read it live on each
 * call. Each getView call inflates a new row, writes the tag text into it and attaches a click
 * handler that forwards the captured position.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.net.pojo.CardTag;

import java.util.List;

/**
 * CardTag的Adapter
 * 
 */
public class MyCardTagAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<CardTag> mList;
	private LayoutInflater mInflater;
	/**
	 * Holds only the item most recently bound by getView; each call overwrites it, and nothing
	 * else reads it.
	 */
	private CardTag mCardTag;
	private OnAdapterListener mListener;

	public MyCardTagAdapter(Context mContext, List<CardTag> mList) {
		this.mContext = mContext;
		this.mList = mList;
		mInflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CardTag getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * The listener can be set or replaced at any time, because click handlers read this field only
	 * when tapped; while it is null, taps do nothing.
	 */
	public void setAdapterListener(OnAdapterListener listener){
		mListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.listitem_card_tag, null);
		viewHolder.init(convertView);
		
		mCardTag = mList.get(position);
		viewHolder.tvName.setText(mCardTag.getCardTag());
		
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
	class ViewHolder{
		TextView tvName;
		
		void init(View view) {
			tvName = (TextView) view.findViewById(R.id.tv_card_tag);
		}
	}
	
	public interface OnAdapterListener {
		void onItemClick(int position);
	}

}
