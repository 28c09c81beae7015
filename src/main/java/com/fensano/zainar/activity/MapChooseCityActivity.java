/*
 * Shows a city picker built from a string-array resource. Each city gets a pinyin head-character
 * key, and the list is sorted by that key and grouped by first letter into sections for a
 * pinned-header list with a side letter bar. Each change to the search text filters the cities and
 * rebuilds the section data and a new adapter over the matches. Picking a row returns the city
 * name under "map_city" with result code 4033 and closes. initPositions must run before each
 * adapter is built, because it replaces the mSections and mPositions lists that the adapter is
 * given.
 */
package com.fensano.zainar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.adapter.ChooseCityAdapter;
import com.fensano.zainar.net.pojo.City;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.BladeView;
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapChooseCityActivity extends BaseActivity implements
		View.OnClickListener, SearchView.OnQueryTextListener {
	private SearchView mSvSearch;
	private PinnedHeaderListView mLvCity;
	private TextView mTvCurrentCity;
	private TextView mTvCancel;
	private TextView mTvNoData;
	/**
	 * Pinyin keys in the same order as the rows the current adapter shows; cleared and refilled on
	 * every search so the section offsets match those rows.
	 */
	private List<String> datas = new ArrayList<String>();
	/**
	 * Full city list, sorted once by pinyin key; the unfiltered adapter's row positions index into
	 * it.
	 */
	private List<City> mList = new ArrayList<City>();
	private BladeView mLetter;
	/**
	 * Maps each section letter to its first row, so a tap on the letter bar can jump the list
	 * there.
	 */
	private Map<String, Integer> mIndexer;
	private List<String> mSections;
	/**
	 * Start row of each section, parallel to mSections after they are sorted.
	 */
	private List<Integer> mPositions;
	/**
	 * Groups the keys by section; only each group's size is used, to advance the running row
	 * offset.
	 */
	private Map<String, List<String>> mMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_choose_city);
		initView();
	}

	private void initView() {
		mSvSearch = (SearchView) findViewById(R.id.sv_search);
		mLvCity = (PinnedHeaderListView) findViewById(R.id.lv_search);
		
		mTvCancel = (TextView) findViewById(R.id.tv_cancel);
		mTvCancel.setOnClickListener(new View.OnClickListener(){
			

			@Override
			public void onClick(View v) {
				finish();
			}
		
		});
		
		mTvCurrentCity = (TextView) findViewById(R.id.tv_current_city);
		mTvNoData = (TextView) findViewById(R.id.tv_no_data);
		mLetter = (BladeView) findViewById(R.id.view_letter);
		// The caller's current city is passed in under the same "map_city" key that this screen
		// returns.
		mTvCurrentCity.setText(getIntent().getStringExtra("map_city"));
		

		String[] cities = getResources().getStringArray(R.array.cities);
		for (int i = 0; i < cities.length; i++) {
			City city = new City(cities[i]);
			mList.add(city);
		}
		mSvSearch.setOnQueryTextListener(this);
		mSvSearch.setSubmitButtonEnabled(false);
		mSvSearch.setIconifiedByDefault(false);
		// Keys must be set before sorting because the comparator reads getPinYin.
		for (int i = 0; i < mList.size(); i++) {
			mList.get(i).setPinYin(
					StringUtil.getPinYinHeadChar(mList.get(i).getCityName()));
		}
		// Sorting by key keeps cities with the same first character together, which initPositions
		// relies on when it gives each section a single start offset.
		Collections.sort(mList, new Comparator<City>() {
			@Override
			public int compare(City lhs, City rhs) {
				return lhs.getPinYin().compareTo(rhs.getPinYin());
			}
		});
		for (int i = 0; i < mList.size(); i++) {
			datas.add(mList.get(i).getPinYin());
		}
		initPositions(datas);
		final ChooseCityAdapter mAdapter = new ChooseCityAdapter(this,
				mSections, mPositions, mList);
		mAdapter.setAdapterListener(new ChooseCityAdapter.OnChooseCityAdapterListener() {
			@Override
			public void onitemClick(int position) {
				Intent intent = new Intent();
				// The position is a row of the sorted mList, the same order the adapter was built
				// from.
				intent.putExtra("map_city", mList.get(position).getCityName());
				setResult(4033, intent);
				finish();
			}
		});
		mLvCity.setAdapter(mAdapter);
		mLvCity.setOnScrollListener(mAdapter);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		searchItem(newText);
		// Returning false leaves the default suggestion handling to the SearchView.
		return false;
	}

	/**
	 * A city matches if the text occurs in its name, or in its pinyin key as-is or lowercased. The
	 * index == -1 test keeps a city that matches on both from being added twice. An empty query
	 * matches every city, because indexOf("") is 0, so the full list comes back.
	 */
	public void searchItem(String name) {
		final List<City> mSearchList = new ArrayList<City>();
		for (int i = 0; i < mList.size(); i++) {
			int index = mList.get(i).getCityName().indexOf(name);
			if (index != -1) {
				mSearchList.add(mList.get(i));
			}
			int indexPinyin = mList.get(i).getPinYin().indexOf(name);
			int indexLowerPinyin = mList.get(i).getPinYin().toLowerCase()
					.indexOf(name);
			if (index == -1 && (indexPinyin != -1 || indexLowerPinyin != -1)) {
				mSearchList.add(mList.get(i));
			}
		}
		if (mSearchList.size() > 0) {
			mTvNoData.setVisibility(View.GONE);
		} else {
			mTvNoData.setVisibility(View.VISIBLE);
		}
		// The keys are rebuilt from the filtered list, so sections and offsets describe
		// mSearchList rows and not mList rows.
		datas.clear();
		for (int i = 0; i < mSearchList.size(); i++) {
			datas.add(mSearchList.get(i).getPinYin());
		}
		initPositions(datas);
		// A new adapter is built on every change of the text; its click listener indexes
		// mSearchList, not mList.
		final ChooseCityAdapter mAdapter = new ChooseCityAdapter(this,
				mSections, mPositions, mSearchList);
		mAdapter.setAdapterListener(new ChooseCityAdapter.OnChooseCityAdapterListener() {
			@Override
			public void onitemClick(int position) {
				Intent intent = new Intent();
				intent.putExtra("map_city", mSearchList
						.get(position).getCityName());
				setResult(4033, intent);
				finish();
			}
		});
		mLvCity.setAdapter(mAdapter);
		mLvCity.setOnScrollListener(mAdapter);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		return false;
	}

	/**
	 * The first character of each key picks its section: characters in the letter class get their
	 * own section, and all others go to "#". Every key must be non-empty, or substring(0, 1)
	 * throws.
	 */
	private void initPositions(List<String> datas) {
		mSections = new ArrayList<String>();
		mMap = new HashMap<String, List<String>>();
		mPositions = new ArrayList<Integer>();
		mIndexer = new HashMap<String, Integer>();
		// name集合
		for (int i = 0; i < datas.size(); i++) {
			// 获得name的首字母
			String firstName = datas.get(i).substring(0, 1);
			// This regex is tested against the first character only.
			if (firstName.matches("^[a-z,A-Z].*$")) {
				if (mSections.contains(firstName)) {
					mMap.get(firstName).add(datas.get(i));
				} else {
					mSections.add(firstName);
					List<String> list = new ArrayList<String>();
					list.add(datas.get(i));
					mMap.put(firstName, list);
				}
			} else {
				if (mSections.contains("#")) {
					mMap.get("#").add(datas.get(i));
				} else {
					mSections.add("#");
					List<String> list = new ArrayList<String>();
					list.add(datas.get(i));
					mMap.put("#", list);
				}
			}
		}

		// 首字母集合排序
		Collections.sort(mSections);

		// Running offset example: sorted keys "BD","BJ","SH" give sections B and S, B starting at
		// 0 and S at 2, since B holds two keys.
		int position = 0;
		for (int i = 0; i < mSections.size(); i++) {
			// 添加首字母到indexer，以便点击定位
			mIndexer.put(mSections.get(i), position);
			// 添加首字母的起始位置到positions
			mPositions.add(position);
			// 下一个首字母的起始位置
			position += mMap.get(mSections.get(i)).size();
		}

		// The listener is set on every rebuild and reads the mIndexer field, so taps use the
		// latest sections. Letters absent from the current results are ignored.
		mLetter.setOnItemClickListener(new BladeView.ItemClickListener() {
			@Override
			public void onItemClick(String s) {
				if (mIndexer.get(s) != null) {
					mLvCity.setSelection(mIndexer.get(s));
				}

			}
		});
		// The pinned header view is inflated again on each rebuild.
		mLvCity.setPinnedHeaderView(LayoutInflater.from(this).inflate(
				R.layout.listitem_header, mLvCity, false));
	}
}
