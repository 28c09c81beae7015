package com.fensano.zainar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.net.pojo.City;
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.util.Arrays;
import java.util.List;

/**
 * Cities grouped by the first pinyin letter, with a pinned header. mPositions holds, index for
 * index with mSections, the ascending first row of each section.
 */
public class ChooseCityAdapter extends BaseListAdapter<City> implements
		SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

	private List<String> mSections;
	private List<Integer> mPositions;
	private List<City> mCities;
	private LayoutInflater inflater;
	private OnChooseCityAdapterListener mListener;

	public ChooseCityAdapter(Context context, List<String> sections, List<Integer> positions, List<City> cities) {
		super(context, sections, positions, cities, 0);
		inflater = LayoutInflater.from(context);
		mSections = sections;
		mPositions = positions;
		mCities = cities;
	}

	public void setAdapterListener(OnChooseCityAdapterListener listener) {
		mListener = listener;
	}

	public interface OnChooseCityAdapterListener {
		void onitemClick(int position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_city, null);
			holder = new ViewHolder();
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int section = getSectionForPosition(position);
		// 每组第一行显示字母
		if (getPositionForSection(section) == position) {
			holder.mHeaderParent.setVisibility(View.VISIBLE);
			holder.mHeaderText.setText(mSections.get(section));
		} else {
			holder.mHeaderParent.setVisibility(View.GONE);
		}
		holder.mTvName.setText(mCities.get(position).getCityName());
		holder.mContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onitemClick(position);
				}
			}
		});
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	// 0：隐藏，1：显示，2：被下一分组顶起
	@Override
	public int getPinnedHeaderState(int position) {
		if (position < 0) {
			return 0;
		}
		int nextSectionPosition = getPositionForSection(getSectionForPosition(position) + 1);
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
			return 2;
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int section = getSectionForPosition(position);
		TextView title = (TextView) header.findViewById(R.id.friends_list_header_text);
		if (section >= 0) {
			title.setText(mSections.get(section));
		} else {
			title.setVisibility(View.GONE);
		}
	}

	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= mSections.size()) {
			return -1;
		}
		return mPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		int index = -1;
		if (position >= 0 && position < getCount()) {
			index = Arrays.binarySearch(mPositions.toArray(), position);
			if (index < 0) {
				index = -index - 2;
			}
		}
		return index;
	}

	class ViewHolder {
		View mHeaderParent;
		TextView mHeaderText;
		View mContent;
		TextView mTvName;

		void init(View view) {
			mHeaderParent = view.findViewById(R.id.ll_friends_item_header_parent);
			mHeaderText = (TextView) view.findViewById(R.id.tv_friends_item_header_text);
			mContent = view.findViewById(R.id.rl_content);
			mTvName = (TextView) view.findViewById(R.id.tv_name);
		}
	}
}
