/*
 * Shows the phone contact list received through the launching Intent, grouped under first-letter
 * headers, and filters it as the user types. onCreate calls initView, which reads the list and
 * wires the views, then setData builds the first adapter. Each change to the query rebuilds a
 * filtered list through searchItem. Both paths fill datas with pinyin strings and call
 * initPositions, which recomputes the section lists and index map shared by the new adapter and
 * the letter bar. Tapping add on a row posts a friend request with Volley and updates that row
 * when the reply code is "1".
 */
package com.fensano.zainar.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.adapter.SearchPhoneContactAdapter;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.PhoneContactResult;
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.widget.BladeView;
import com.fensano.zainar.widget.PinnedHeaderListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchPhoneContactActivity extends BaseActivity implements
		SearchView.OnQueryTextListener {
	private static String TAG = "SearchPhoneContactActivity";
	private Context mContext;
	private SearchView mSvSearch;
	private PinnedHeaderListView mLvContact;
	private BladeView mLetter;
	private TextView mTvNoData;
	private List<PhoneContactResult> mList;
	/**
	 * Pinyin strings of the contacts currently shown, in the same order as the adapter's list;
	 * cleared and refilled before each call to initPositions.
	 */
	private List<String> datas = new ArrayList<String>();
	private List<String> mSections;// 首字母
	private Map<String, List<String>> mMap;// 首字母----所有于此字母相关联的姓名
	private Map<String, Integer> mIndexer;// 首字母-----首字母在列表中的位置
	private List<Integer> mPositions;// 存放姓名首字母位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_search_local_info);
		initView();
	}

	@SuppressWarnings("unchecked")
	private void initView() {
		setTitle(getString(R.string.title_search_phone_contact));
		// mList is assigned only here and stays the full list, so searchItem always filters from
		// it rather than from the previous result.
		mList = (ArrayList<PhoneContactResult>) getIntent()
				.getSerializableExtra("phone_contact");
		mSvSearch = (SearchView) findViewById(R.id.sv_search);
		mSvSearch.setQueryHint(getString(R.string.hint_input_nickname));
		mLvContact = (PinnedHeaderListView) findViewById(R.id.lv_search);
		mLetter = (BladeView) findViewById(R.id.view_letter);
		mTvNoData = (TextView) findViewById(R.id.tv_no_data);

		mSvSearch.setOnQueryTextListener(this);
		// Submit is disabled and the field stays expanded because filtering happens on every text
		// change.
		mSvSearch.setSubmitButtonEnabled(false);
		mSvSearch.setIconifiedByDefault(false);

		setData();
	}

	private void setData() {
		// The empty-state text appears only for an empty list; the list view is still given an
		// adapter either way.
		if (mList.size() > 0) {
			mTvNoData.setVisibility(View.GONE);
		} else {
			mTvNoData.setVisibility(View.VISIBLE);
		}
		datas.clear();
		for (int i = 0; i < mList.size(); i++) {
			datas.add(mList.get(i).getPinYin());
		}
		// initPositions must run before the adapter is built, because it replaces mSections and
		// mPositions with the new lists the adapter constructor receives.
		initPositions(datas);
		final SearchPhoneContactAdapter mAdapter = new SearchPhoneContactAdapter(
				mContext, mSections, mPositions, mList);
		mAdapter.setAdapterListener(new SearchPhoneContactAdapter.OnPhoneContactAdapterListener() {
			@Override
			public void onInvatitionClick(int position) {
				complain("已发送邀请好友加入“在哪儿”");
			}

			@Override
			public void onAddClick(int position) {
				addFriendRequest(
						Integer.parseInt(mAdapter.getItem(position).getId()),
						position, mAdapter);
			}
		});
		mLvContact.setAdapter(mAdapter);
		// The adapter also serves as the scroll listener, so whenever the adapter is replaced this
		// listener is replaced too, as searchItem does.
		mLvContact.setOnScrollListener(mAdapter);
	}

	@Override
	public boolean onQueryTextSubmit(String arg0) {
		// Returning false leaves submission to SearchView's default handling; filtering relies on
		// onQueryTextChange alone.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		searchItem(newText);
		return false;
	}

	/**
	 * 搜索
	 * 
	 * @param name
	 */
	public void searchItem(String name) {
		// Matching is a case-sensitive substring test on the phone name. An empty query matches
		// every contact because indexOf of an empty string returns 0, so clearing the box restores
		// the full list.
		List<PhoneContactResult> mSearchList = new ArrayList<PhoneContactResult>();
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getPhoneName().indexOf(name) != -1) {
				mSearchList.add(mList.get(i));
			}
		}
		if (mSearchList.size() > 0) {
			mTvNoData.setVisibility(View.GONE);
		} else {
			mTvNoData.setVisibility(View.VISIBLE);
		}
		datas.clear();
		for (int i = 0; i < mSearchList.size(); i++) {
			datas.add(mSearchList.get(i).getPinYin());
		}
		initPositions(datas);
		// A new adapter is built on each query change instead of updating the old one, with the
		// same listener wiring as setData.
		final SearchPhoneContactAdapter listAdapter = new SearchPhoneContactAdapter(
				mContext, mSections, mPositions, mSearchList);
		listAdapter
				.setAdapterListener(new SearchPhoneContactAdapter.OnPhoneContactAdapterListener() {
					@Override
					public void onInvatitionClick(int position) {
						complain(R.string.toast_invitation_sent);
					}

					@Override
					public void onAddClick(int position) {
						addFriendRequest(
								Integer.parseInt(listAdapter.getItem(position)
										.getId()), position, listAdapter);
					}
				});
		mLvContact.setAdapter(listAdapter);
		mLvContact.setOnScrollListener(listAdapter);
	}

	// 通过首字母的集合，来获取索引
	private void initPositions(List<String> datas) {
		mSections = new ArrayList<String>();
		mMap = new HashMap<String, List<String>>();
		mPositions = new ArrayList<Integer>();
		mIndexer = new HashMap<String, Integer>();
		// Groups each string under its first character, with anything not starting with a letter
		// going to a single "#" section. Case is kept, so "a" and "A" form separate sections.
		for (int i = 0; i < datas.size(); i++) {
			// 截取姓名首字母
			String firstName = datas.get(i).substring(0, 1);
			// 是否以字母开头，否则归入"#"
			boolean isLetter = firstName.matches("^[a-z,A-Z].*$");
			if (isLetter) {
				// map中包含
				if (mSections.contains(firstName)) {
					mMap.get(firstName).add(datas.get(i));
				} else {
					mSections.add(firstName);
					List<String> list = new ArrayList<String>();
					list.add(datas.get(i));
					mMap.put(firstName, list);
				}
			} else {
				// map中包含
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
		// Sorting puts "#" before uppercase and uppercase before lowercase. Example: datas bob,
		// alice, amy, 1x gives sections b, a, #, sorted to #, a, b.
		Collections.sort(mSections);
		int position = 0;
		// Each section starts at the running count of entries in earlier sections. For the
		// example, # starts at 0, a at 1 and b at 3, so mPositions is 0, 1, 3. These match list
		// rows only when the adapter's contacts are already grouped in this sorted order.
		for (int j = 0; j < mSections.size(); j++) {
			mIndexer.put(mSections.get(j), position);
			mPositions.add(position);
			position += mMap.get(mSections.get(j)).size();
		}

		// 设置右侧[A-Z]快速导航栏触摸监听
		mLetter.setOnItemClickListener(new BladeView.ItemClickListener() {
			@Override
			public void onItemClick(String s) {
				if (mIndexer.get(s) != null) {
					mLvContact.setSelection(mIndexer.get(s));
				}
			}
		});

		mLvContact.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(
				R.layout.listitem_header, mLvContact, false));
	}

	/**
	 * 增加好友的请求
	 * 
	 * @param userNumber
	 */
	private void addFriendRequest(int userNumber, final int position,
			final SearchPhoneContactAdapter mAdapter) {
		String url = "https://service.example/v1_1_0/api/Friend/ApplyAddingAsFriend";

		JSONObject applyFreindJson = RequestJson
				.getApplyAddFriendJson(userNumber);
		LogHelper.i(TAG, "<addRequest>-- addRequest = "
				+ applyFreindJson.toString());

		// The TypeToken keeps the generic type BaseResult<String> so the reply can be parsed into
		// it.
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(
				this, Request.Method.POST, url, applyFreindJson.toString(), type,
				false, new Response.Listener<BaseResult<String>>() {
					@Override
					public void onResponse(BaseResult<String> arg0) {
						LogHelper
								.i(TAG,
										"<addRequest>--<onResponse>--服务器返回的JSon数据： arg0 = "
												+ arg0);
						String message = arg0.getMessage();// 服务器返回的结果信息
						String code = arg0.getCode();// 服务返回code码，判断判断是否成功

						LogHelper
								.i(TAG,
										"<addRequest>--<onResponse>--服务器返回的JSon数据：  message = "
												+ message);
						LogHelper
								.i(TAG,
										"<addRequest>--<onResponse>--服务器返回的JSon数据：  code = "
												+ code);

						// Code "1" sets friend type 0 on the clicked item and refreshes the
						// adapter passed in at click time. Code "2" shows the server's message.
						// Code "3" calls cleanData and opens LoginActivity. Any other code shows a
						// generic error.
						if ("1".equals(code)) {
							mAdapter.getItem(position).setFriendType(0);
							mAdapter.notifyDataSetChanged();
						} else if ("2".equals(code)) {
							complain(message);
						} else if ("3".equals(code)) {
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {

							complain(getString(R.string.toast_unknown_error));
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// The progress dialog is dismissed on both the reply path and the error
						// path.
						dismissProgressDialog();
						volleyError(arg0);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

}
