/*
 * Searches points of interest inside the city passed in as "map_city", using the Baidu map
 * PoiSearch. A city search runs on each text change and on the Enter key. Results arrive
 * asynchronously in onGetPoiResult, which replaces mPoiList and shows a fresh dropdown of them
 * under the input. Picking one returns its name and location under "map_name" and "map_latlng"
 * with result code 4033. One searchOption object is reused, with its keyword and city overwritten
 * before every search.
 */
package com.fensano.zainar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.fensano.zainar.R;
import com.fensano.zainar.adapter.PopupWindowAdapter;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.AutoCompletePopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * BaiduMap Address Search Class
 */
public class MapSearchActivity extends BaseActivity implements
		View.OnClickListener, OnGetPoiSearchResultListener, TextView.OnEditorActionListener {
	private EditText mEtKeyWord;
	private TextView mTvCancel;
	private PopupWindowAdapter mPopAdapter;
	private AutoCompletePopupWindow mPopWindow;
	private List<PoiInfo> mPoiList = new ArrayList<PoiInfo>();
	private String mCity;
	private PoiSearch mPoiSearch;
	private PoiCitySearchOption searchOption;
	/**
	 * When true, the next text change is swallowed and the flag is cleared instead of starting a
	 * search.
	 */
	private boolean finishMark = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_search);
		// May be null; the search on text change is skipped while the city is blank.
		mCity = getIntent().getStringExtra("map_city");
		initView();
	}

	private void initView() {

		// Initialize PoiSearch Object
		mPoiSearch = PoiSearch.newInstance();
		// Search results are delivered back to this activity's onGetPoiResult.
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		searchOption = new PoiCitySearchOption();

		mEtKeyWord = (EditText) findViewById(R.id.sv_search);
		mEtKeyWord.setOnEditorActionListener(this);
		mEtKeyWord.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(final Editable s) {
			}

			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {
			}

			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
				if (finishMark) {
					finishMark = false;
				} else {
					// Clearing the field closes any open dropdown instead of searching.
					if (s.toString().equals("")) {
						if (mPopWindow != null) {
							mPopWindow.dismiss();
						}
					} else {
						if (StringUtil.isNotBlank(mCity)) {
							searchOption.keyword(s.toString()).city(mCity);
							mPoiSearch.searchInCity((searchOption));
						}
					}
				}
			}
		});

		mTvCancel = (TextView) findViewById(R.id.tv_cancel);
		mTvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	public void onGetPoiResult(PoiResult result) {

		// A null or not-found result shows a message and leaves the existing dropdown as it is.
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			complain("\u672a\u627e\u5230\u7ed3\u679c");
			return;
		}
		// Result codes other than NO_ERROR and RESULT_NOT_FOUND are dropped with no feedback.
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			mPoiList = result.getAllPoi();
			// The old dropdown is closed before a new one is made, so only one is ever showing.
			if (mPopWindow != null) {
				mPopWindow.dismiss();
			}

			mPopWindow = new AutoCompletePopupWindow(this,
					mEtKeyWord.getWidth());
			// INPUT_METHOD_NEEDED keeps the soft keyboard usable while the dropdown covers the
			// area under the field.
			mPopWindow.setInputMethodMode(AutoCompletePopupWindow.INPUT_METHOD_NEEDED);
			mPopAdapter = new PopupWindowAdapter(this, mPoiList);

			mPopAdapter.setAdapterListener(new PopupWindowAdapter.OnAdapterListener() {
				@Override
				public void onItemClick(int position) {
					Intent intent = new Intent();
					// The row position indexes mPoiList, which each new result replaces together
					// with a new adapter.
					intent.putExtra("map_name", mPoiList.get(position).name);
					intent.putExtra("map_latlng",
							mPoiList.get(position).location);
					setResult(4033, intent);
					finish();
				}
			});
			mPopWindow.setAdapter(mPopAdapter);
			mPopWindow.showAsDropDown(mEtKeyWord, 0, 0);

		}
	}

	public void onGetPoiDetailResult(PoiDetailResult result) {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only a real Enter key event is handled; an editor action with no key event gets a null
		// event and is ignored here.
		if (event != null) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				if (!StringUtil.isBlank(mEtKeyWord.getText().toString().trim())) {
					// Enter searches only when no dropdown is visible, so it does not re-query
					// while results are already on screen.
					if (mPopWindow != null) {
						if (!mPopWindow.isShowing()) {
							searchOption.keyword(
									mEtKeyWord.getText().toString().toString())
									.city(mCity);
							mPoiSearch.searchInCity((searchOption));
						}
					} else {
						searchOption.keyword(
								mEtKeyWord.getText().toString().toString())
								.city(mCity);
						mPoiSearch.searchInCity((searchOption));
					}
				}
			}
		}
		// Returning false lets the editor still run its default action.
		return false;
	}
}
