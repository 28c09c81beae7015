/*
 * Shows the card-holder list passed under "card_holds", grouped by the first character of each
 * entry's pinyin, with a pinned header and a letter bar, and filters it by nickname as the user
 * types. setData and searchItem each rebuild datas from the list they show, call initPositions to
 * recompute the section data, then build a new OtherCardsAdapter over those values. The section
 * offsets and the adapter's list must come from the same list in the same order. A tap opens
 * SomeoneCardActivity for that user. A long-press records the entry's index in mList and opens the
 * delete dialog. Its confirm button calls deleteFriendRequest, which on code "1" removes that
 * index from mList and redraws the full list.
 */
package com.fensano.zainar.activity.card;

import android.content.Context;
import android.content.Intent;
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
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.adapter.OtherCardsAdapter;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.MyCardHolder;
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.widget.BladeView;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.PinnedHeaderListView;
import com.fensano.zainar.widget.TwoButtonDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchCradHoldsActivity extends BaseActivity implements SearchView.OnQueryTextListener {
	private static String TAG = SearchCradHoldsActivity.class.getSimpleName();

	private SearchView mSvSearch;
	private PinnedHeaderListView mLvContact;
	private BladeView mLetter;
	/**
	 * Section keys, sorted in initPositions; mPositions holds the starting row of each key at the
	 * same index.
	 */
	private List<String> mSections;
	private Map<String, List<String>> mMap;
	private List<Integer> mPositions;
	/**
	 * Maps a section key to its first row and is read by the letter bar's click listener.
	 */
	private Map<String, Integer> mIndexer;

	private Context mContext;
	private List<MyCardHolder> mList;
	/**
	 * Pinyin strings of whichever list is displayed; cleared and refilled on every rebuild.
	 */
	private List<String> datas = new ArrayList<String>();
	private TwoButtonDialog mDialog;
	private CustomDialog mDeleteDlg;
	/**
	 * Always an index into mList, never into the filtered list, so removal after a delete hits the
	 * right entry.
	 */
	private int mDeletePosition;
	private TextView mTvNoData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_search_local_info);
		initView();
	}

	/**
	 * 页面初始化
	 */
	private void initView() {
		setTitle(getString(R.string.title_search_card_holder));

		// The extra must be present, since setData calls size() on mList straight away.
		mList = (ArrayList<MyCardHolder>) getIntent().getSerializableExtra("card_holds");

		mSvSearch = (SearchView) findViewById(R.id.sv_search);
		mSvSearch.setQueryHint(getString(R.string.hint_input_nickname));
		mLvContact = (PinnedHeaderListView) findViewById(R.id.lv_search);
		mLetter = (BladeView) findViewById(R.id.view_letter);
		mTvNoData = (TextView) findViewById(R.id.tv_no_data);

		mSvSearch.setOnQueryTextListener(this);
		mSvSearch.setSubmitButtonEnabled(false);
		mSvSearch.setIconifiedByDefault(false);

		setData();
	}

	/**
	 * 设置适配器
	 */
	private void setData() {
		// Toggles the empty-state text; an empty list still gets an adapter built below.
		if (mList.size() > 0) {
			mTvNoData.setVisibility(View.GONE);
		} else {
			mTvNoData.setVisibility(View.VISIBLE);
		}

		datas.clear();
		for (int i = 0; i < mList.size(); i++) {
			datas.add(mList.get(i).getPinYin());
		}
		initPositions(datas);

		final OtherCardsAdapter mAdapter = new OtherCardsAdapter(mContext, mSections, mPositions, mList);
		mAdapter.setAdapterListener(new OtherCardsAdapter.OnOtherCardsAdapterListener() {

			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent(mContext, SomeoneCardActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", mList.get(position).getUserId());
				bundle.putString("nick_name", mList.get(position).getUserNick());
				intent.putExtras(bundle);
				startActivityForResult(intent, 4026);
			}

			@Override
			public void onLongClick(int position) {
				mDeletePosition = position;
				showDeleteDlg(mList.get(position).getUserId());
			}
		});
		mLvContact.setAdapter(mAdapter);
		mLvContact.setOnScrollListener(mAdapter);
	}

	/**
	 * 显示删除对话框
	 */
	private void showDeleteDlg(final int userId) {
		// Built only on the first call; the confirm listener attached here captures that first
		// userId.
		if (mDeleteDlg == null) {
			mDeleteDlg = new CustomDialog(this);
			mDeleteDlg.setTitle(R.string.dialog_tips);
			mDeleteDlg.setMessage(R.string.dialog_delete_other_cards);
			mDeleteDlg.setPositiveButton(R.string.text_confirm, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDeleteDlg.dismiss();
					deleteFriendRequest(userId);
				}
			});
			mDeleteDlg.setNegativeButton(R.string.text_cancel, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDeleteDlg.dismiss();

				}
			});
			mDeleteDlg.setCanceledOnTouchOutside(true);
			mDeleteDlg.setCancelable(true);
		}

		// 每次显示时重新绑定确认按钮，以删除当前选中的用户
		mDeleteDlg.setPositiveButton(R.string.text_confirm, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDeleteDlg.dismiss();
				deleteFriendRequest(userId);
			}
		});

		mDeleteDlg.show();
	}

	/**
	 * 删除好友弹出Dialog
	 */
	private void getTwoButtonDialog(final int userId) {
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = new TwoButtonDialog(mContext, R.style.NormalDialog, new TwoButtonDialog.TwoButtonDialogButtonListener() {

				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.btn_confirm:
						mDialog.dismiss();
						deleteFriendRequest(userId);
						break;

					case R.id.btn_cancel:
						mDialog.dismiss();
						break;
					}
				}
			}, "确定删除该名片夹？");
			mDialog.show();
		}

	}

	@Override
	public boolean onQueryTextChange(String newText) {
		searchItem(newText);
		// Runs on every edit, including clearing the box, which shows the whole list again.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	/**
	 * 搜索全部匹配
	 */
	public void searchItem(String name) {
		final List<MyCardHolder> mSearchList = new ArrayList<MyCardHolder>();
		for (int i = 0; i < mList.size(); i++) {
			// A case-sensitive substring match on the nickname; an empty query matches every
			// entry.
			if (mList.get(i).getUserNick().indexOf(name) != -1) {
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

		OtherCardsAdapter listAdapter = new OtherCardsAdapter(mContext, mSections, mPositions, mSearchList);
		listAdapter.setAdapterListener(new OtherCardsAdapter.OnOtherCardsAdapterListener() {

			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent(mContext, SomeoneCardActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", mSearchList.get(position).getUserId());
				bundle.putString("nick_name", mSearchList.get(position).getUserNick());
				intent.putExtras(bundle);
				startActivityForResult(intent, 4026);
			}

			@Override
			public void onLongClick(int position) {
				// 删除成功后按完整列表中的位置移除
				mDeletePosition = mList.indexOf(mSearchList.get(position));
				showDeleteDlg(mSearchList.get(position).getUserId());
			}
		});
		mLvContact.setAdapter(listAdapter);
		mLvContact.setOnScrollListener(listAdapter);
	}

	/**
	 * 检索字母
	 */
	private void initPositions(List<String> datas) {
		// All four structures are replaced rather than cleared, so each adapter keeps the lists it
		// was built with.
		mSections = new ArrayList<String>();
		mMap = new HashMap<String, List<String>>();
		mPositions = new ArrayList<Integer>();
		mIndexer = new HashMap<String, Integer>();

		String firstname;

		// 根据ListView每个元素的内容，进行分组，生成数据结构
		for (int i = 0; i < datas.size(); i++) {
			// Each pinyin string must be non-empty, or substring(0, 1) throws.
			firstname = datas.get(i).substring(0, 1);
			// First characters matched by the pattern get their own section, and "a" and "A" are
			// separate keys; everything else is pooled under "#".
			if (firstname.matches("^[a-z,A-Z].*$")) {
				if (mSections.contains(firstname)) {
					mMap.get(firstname).add(datas.get(i));
				} else {
					mSections.add(firstname);
					List<String> list = new ArrayList<String>();
					list.add(datas.get(i));
					mMap.put(firstname, list);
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

		// 对分组首字母排序
		Collections.sort(mSections);

		// 获取每一组的位置
		int position = 0;
		// Offsets are running totals of group sizes in sorted section order. For example, sections
		// [#, A, B] of sizes 2, 3 and 1 start at rows 0, 2 and 5. This holds only if the displayed
		// list is already ordered that way, and nothing here sorts it.
		for (int i = 0; i < mSections.size(); i++) {
			mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置
			mPositions.add(position);// 首字母在listview中位置，存入list中
			position += mMap.get(mSections.get(i)).size();// 计算下一个首字母在listview的位置
		}

		// 点击字母表时跳到对应分组
		mLetter.setOnItemClickListener(new BladeView.ItemClickListener() {

			@Override
			public void onItemClick(String s) {
				// Letters with no entries are ignored instead of moving the list.
				if (mIndexer.get(s) != null) {
					// 直接在listview中跳到首字母的位置
					mLvContact.setSelection(mIndexer.get(s));
				}
			}
		});

		// The header view is inflated again on every rebuild.
		mLvContact.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(R.layout.listitem_header, mLvContact, false));

	}

	/**
	 * 删除好友请求
	 */
	protected void deleteFriendRequest(final int userId) {
		String url = "https://cards.example/v1_1_0/api/BusinessCard/DeleteCardsFromCardHolderByUser";
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();

		// The POST body is the JSON built from the target user's id.
		JSONObject json = RequestJson.getUserIdJson(userId);

		final ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(mContext, Request.Method.POST, url, json.toString(), type, false,
				new Response.Listener<BaseResult<String>>() {

			@Override
			public void onResponse(BaseResult<String> response) {
				LogHelper.i(TAG, "<deleteFriendRequest>--<onResponse>--服务器返回的JSon数据： arg0 = " + response);
				dismissProgressDialog();
				String message = response.getMessage();
				String code = response.getCode();
				String data = response.getData();
				LogHelper.i(TAG, "<deleteFriendRequest>--<onResponse>--服务器返回的JSon数据：  message = " + message);
				LogHelper.i(TAG, "<deleteFriendRequest>--<onResponse>--服务器返回的JSon数据：  code = " + code);
				LogHelper.i(TAG, "<deleteFriendRequest>--<onResponse>--服务器返回的JSon数据：  data = " + data);

				// "1" removes the entry and calls setData, which redraws the full list and drops
				// any active filter. "2" shows the server's message; "3" clears session data and
				// restarts at login; other codes show a generic error.
				if ("1".equals(code)) {
					mList.remove(mDeletePosition);
					setData();
				} else if ("2".equals(code)) {
					complain(message);
				} else if ("3".equals(code)) {
					// 重新登陆
					cleanData();
					toActivityClearAll(LoginActivity.class, null);
				} else {
					complain(getString(R.string.toast_unknown_error));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				volleyError(error);
			}
		});
		VolleyUtil.addRequest(request, this);
	}

}
