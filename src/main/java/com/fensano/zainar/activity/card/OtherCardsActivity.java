/*
 * Shows the user's saved cards as a list grouped under first-letter sections, with a pinned
 * header, a side letter bar and a badge counting pending exchange requests. onCreate builds the
 * views and, when a network is available, sends the card-list and count requests; onResume sends
 * both again. The card response gives each holder a letter key from StringUtil.setLetters and
 * sorts the list, and then setData rebuilds the section tables and a new adapter from mList. A
 * long press stores the row index in mDeletePosition and asks for confirmation; a successful
 * delete removes that index and rebuilds. Server code "1" is success, "2" shows the server
 * message, "3" clears data and opens login with the back stack cleared.
 */
package com.fensano.zainar.activity.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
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
import com.fensano.zainar.util.NetworkCheck;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.BladeView;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.PinnedHeaderListView;
import com.fensano.zainar.widget.TwoButtonDialog;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OtherCardsActivity extends BaseActivity {

	private static String TAG = OtherCardsActivity.class.getSimpleName();

	/**
	 * Letter keys copied from mList in list order; refilled by setData before each section
	 * rebuild.
	 */
	private List<String> datas = new ArrayList<String>();
	/**
	 * Holders currently shown; replaced by each card response, and its indexes are the positions
	 * the adapter reports on click and long press.
	 */
	private List<MyCardHolder> mList = new ArrayList<MyCardHolder>();

	// 解析后的数据集合
	private Map<String, List<String>> mMap;
	/**
	 * Section letters sorted as Strings, with "#" used for every key that does not start with a
	 * letter.
	 */
	private List<String> mSections;
	/**
	 * Parallel to mSections: the list index of the first row of each section.
	 */
	private List<Integer> mPositions;
	/**
	 * Maps a section letter to its first row so the side bar can jump to it.
	 */
	private Map<String, Integer> mIndexer;

	// 侧边bar
	private BladeView mLetter;

	private PinnedHeaderListView mListView;
	private OtherCardsAdapter mOtherCardsAdapter;
	private Context mContext;
	private RelativeLayout mRlNewExchanged;
	private ProgressBar mProgressBar;
	private TextView mTvTitle;
	private ImageButton mSearch;
	private TextView mTvNum;
	private TwoButtonDialog mDialog;
	private CustomDialog mDeleteDlg;
	/**
	 * Index into mList of the long-pressed row, read only when the delete request succeeds.
	 */
	private int mDeletePosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_cards);
		mContext = this;
		initView();
		if (NetworkCheck.isNetworkAvailable(mContext)) {
			showProgressBar(mTvTitle, mProgressBar);
			getCardsRequest();
			getExchangeNum();
		} else {
			complain(getString(R.string.toast_no_connect));
		}
	}

	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText(R.string.text_cards);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_title);
		mSearch = (ImageButton) findViewById(R.id.ibtn_title_search_right);
		mListView = (PinnedHeaderListView) findViewById(R.id.lv_cards_holder);
		mRlNewExchanged = (RelativeLayout) findViewById(R.id.rlyt_new_card);
		mTvNum = (TextView) findViewById(R.id.tv_new_card_num);
		mLetter = (BladeView) findViewById(R.id.view_letter);
		mSearch.setVisibility(View.VISIBLE);
		mSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						SearchCradHoldsActivity.class);
				// Hands the current holder list to the search screen as an extra.
				if (mList != null) {
					intent.putExtra("card_holds", (Serializable) mList);
				}
				startActivity(intent);
			}
		});
		mRlNewExchanged.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toActivity(NewExchangedRequestActivity.class, null);
			}
		});
	}

	private void getCardsRequest() {
		String url = "https://cards.example/v1_1_0/api/BusinessCard/GetMyCardHolder";
		Type type = new TypeToken<BaseResult<List<MyCardHolder>>>() {
		}.getType();
		ZAINARRequest<BaseResult<List<MyCardHolder>>> request = new ZAINARRequest<BaseResult<List<MyCardHolder>>>//
		(mContext, Method.POST, url, null, type, false, new Response.Listener<BaseResult<List<MyCardHolder>>>() {
					@Override
					public void onResponse(BaseResult<List<MyCardHolder>> myCardHolderResult) {
						dismissProgressBar(mTvTitle, mProgressBar);
						String message = myCardHolderResult.getMessage();
						String code = myCardHolderResult.getCode();
						List<MyCardHolder> List = myCardHolderResult.getData();

						if ("1".equals(code)) {
							// 请求数据成功
							mList = List;
							// Keys must be set before sorting, because the comparator and
							// initPositions both read getPinYin.
							for (int i = 0; i < mList.size(); i++) {
								mList.get(i).setPinYin(StringUtil.setLetters(mList.get(i).getUserNick()));
							}
							// Keys that are exactly "#" sort first, keys that are exactly "@" sort
							// last, and all others use case-sensitive String order; for example
							// "bob", "@", "#", "amy" becomes "#", "amy", "bob", "@".
							Collections.sort(mList, new Comparator<MyCardHolder>() {
								@Override
								public int compare(MyCardHolder lhs, MyCardHolder rhs) {
									if (lhs.getPinYin().equals(rhs.getPinYin())) {
										return 0;
									}
									// This branch is reached only when lhs is not "@" and rhs is
									// not "#"; every other unequal pair returns 1 below, which
									// puts lhs after rhs.
									if (!lhs.getPinYin().equals("@") && !rhs.getPinYin().equals("#")) {
										if (lhs.getPinYin().equals("#") || rhs.getPinYin().equals("@")) {
											return -1;
										} else {
											return lhs.getPinYin().compareTo(rhs.getPinYin());
										}
									}
									return 1;
								}
							});
							setData();
						} else if ("2".equals(code)) {
							// 数据异常
							complain(message);
						} else if ("3".equals(code)) {
							// 清除数据并跳转登录
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressBar(mTvTitle, mProgressBar);
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	private void getExchangeNum() {
		String url = "https://cards.example/v1_1_0/api/BusinessCard/GetCardExchangeRequestCount";
		Type type = new TypeToken<BaseResult<Integer>>() {
		}.getType();
		ZAINARRequest<BaseResult<Integer>> request = new ZAINARRequest<BaseResult<Integer>>//
		(mContext, Method.POST, url, null, type, false, new Response.Listener<BaseResult<Integer>>() {
					@Override
					public void onResponse(BaseResult<Integer> myCardHolderResult) {
						// Both responses hide the same title progress bar, so it disappears when
						// the first of the two requests finishes.
						dismissProgressBar(mTvTitle, mProgressBar);
						String message = myCardHolderResult.getMessage();
						String code = myCardHolderResult.getCode();
						Integer num = myCardHolderResult.getData();
						if ("1".equals(code)) {
							// 请求数据成功
							if (num > 0) {
								mTvNum.setVisibility(View.VISIBLE);
								mTvNum.setText("" + num);
							} else {
								mTvNum.setVisibility(View.GONE);
							}
						} else if ("2".equals(code)) {
							// 数据异常
							complain(message);
						} else if ("3".equals(code)) {
							// 清除数据并跳转登录
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressBar(mTvTitle, mProgressBar);
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	@Override
	public void onResume() {
		// On first start this runs right after onCreate, so both requests are also sent from here,
		// without the network check.
		getExchangeNum();
		getCardsRequest();
		super.onResume();
	}

	/**
	 * 设置数据
	 */
	private void setData() {

		// 提取出所需的显示内容的集合
		datas.clear();
		for (int i = 0; i < mList.size(); i++) {
			datas.add(mList.get(i).getPinYin());
		}

		initPositions(datas);

		// A new adapter is built on each rebuild, so it always gets the freshly computed mSections
		// and mPositions.
		mOtherCardsAdapter = new OtherCardsAdapter(mContext, mSections, mPositions, mList);

		mListView.setAdapter(mOtherCardsAdapter);
		// The adapter is also the scroll listener, which lets it update the pinned header while
		// the list scrolls.
		mListView.setOnScrollListener(mOtherCardsAdapter);
		mOtherCardsAdapter.setAdapterListener(new OtherCardsAdapter.OnOtherCardsAdapterListener() {
			@Override
			public void onItemClick(int position) {

				Intent intent = new Intent(mContext, SomeoneCardActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", mList.get(position).getUserId());
				bundle.putString("nick_name", mList.get(position).getUserNick());
				intent.putExtras(bundle);
				// Opens the holder's card page with the user id and nickname, using request code
				// 4026.
				startActivityForResult(intent, 4026);
			}

			@Override
			public void onLongClick(int position) {
				mDeletePosition = position;
				int userId = mList.get(position).getUserId();
				showDeleteDlg(userId);
			}
		});

	}

	/**
	 * The dialog is built once and reused; only the positive button is set again on each call.
	 */
	private void showDeleteDlg(final int userId) {
		if (mDeleteDlg == null) {
			mDeleteDlg = new CustomDialog(this);
			mDeleteDlg.setTitle(R.string.dialog_tips);
			mDeleteDlg.setMessage(R.string.dialog_delete_other_cards);
			mDeleteDlg.setNegativeButton(R.string.text_cancel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDeleteDlg.dismiss();
				}
			});

			mDeleteDlg.setCanceledOnTouchOutside(true);
			mDeleteDlg.setCancelable(true);
		}
		// Set again on every call because the listener captures this call's userId; if it were set
		// only once, later confirms would delete the first chosen user.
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
	 * A new dialog is built and shown only when none exists or the old one is hidden, so a call
	 * while it is visible does nothing.
	 */
	private void getTwoButtonDialog(final int userId) {

		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = new TwoButtonDialog(mContext, R.style.NormalDialog, new TwoButtonDialog.TwoButtonDialogButtonListener() {
				@Override
				public void onClick(View v) {

					switch (v.getId()) {
					case R.id.btn_confirm:
						mDialog.dismiss();
						deleteFriendRequest(userId);

						break;
					case R.id.btn_cancel:
						mDialog.dismiss();
						break;
					default:
						break;
					}
				}
			}, getString(R.string.dialog_delete_other_cards));

			mDialog.show();
		}
	}

	/**
	 * Sends the user id as the JSON body from RequestJson.getUserIdJson and, on success, removes
	 * the row at mDeletePosition locally instead of fetching the list again.
	 */
	protected void deleteFriendRequest(int userId) {

		String url = "https://cards.example/v1_1_0/api/BusinessCard/DeleteCardsFromCardHolderByUser";
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		JSONObject js = RequestJson.getUserIdJson(userId);
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>//
		(mContext, Method.POST, url, js.toString(), type, false, new Response.Listener<BaseResult<String>>() {
					@Override
					public void onResponse(BaseResult<String> baseResult) {

						LogHelper.i(TAG, "<deleteFriendRequest>--<onResponse>--服务器返回的JSon数据： arg0 = " + baseResult);

						String message = baseResult.getMessage();
						String code = baseResult.getCode();
						String data = baseResult.getData();

						LogHelper.i(TAG, "<deleteFriendRequest>--<onResponse>--服务器返回的JSon数据：  message = " + message);
						LogHelper.i(TAG, "<deleteFriendRequest>--<onResponse>--服务器返回的JSon数据：  code = " + code);
						LogHelper.i(TAG, "<deleteFriendRequest>--<onResponse>--服务器返回的JSon数据：  data = " + data);

						if ("1".equals(code)) {
							// 数据请求成功
							mList.remove(mDeletePosition);
							setData();
						} else if ("2".equals(code)) {
							// 数据请求失败
							complain(message);
						} else if ("3".equals(code)) {
							// 清除数据并跳转登录
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						volleyError(error);
					}
				});

		VolleyUtil.addRequest(request, this);
	}

	/**
	 * 初始化
	 * 
	 * @param datas
	 */
	private void initPositions(List<String> datas) {
		// All four tables are recreated on each call, so a section from an earlier list cannot
		// carry over.
		mSections = new ArrayList<String>();
		mMap = new HashMap<String, List<String>>();
		mPositions = new ArrayList<Integer>();
		mIndexer = new HashMap<String, Integer>();

		// 解析数据，获取列表以及联系人首字母集合
		for (int i = 0; i < datas.size(); i++) {
			// 提取首字母
			String firstName = datas.get(i).substring(0, 1);
			// Checks only the first character, which is case-sensitive, so "a" and "A" make
			// separate sections; each key must be non-empty for the substring above.
			if (firstName.matches("^[a-z,A-Z].*$")) {
				if (mSections.contains(firstName)) {
					mMap.get(firstName).add(datas.get(i));
				} else {
					mSections.add(firstName);
					List<String> tmp = new ArrayList<String>();
					tmp.add(datas.get(i));
					mMap.put(firstName, tmp);
				}
			} else {
				// Every key that does not start with a letter goes into one shared "#" section.
				if (mSections.contains("#")) {
					mMap.get("#").add(datas.get(i));
				} else {
					mSections.add("#");
					List<String> tmp = new ArrayList<String>();
					tmp.add(datas.get(i));
					mMap.put("#", tmp);
				}

			}
		}

		// In String order "#" comes before every letter and uppercase comes before lowercase, so
		// "#" is the first section whenever it exists.
		Collections.sort(mSections);

		// 获取每个section所应当显示的position
		int position = 0;
		for (int i = 0; i < mSections.size(); i++) {
			// Positions add up section sizes in sorted order; for sections "#" (2 rows), "A" (3)
			// and "B" (1), the starts are 0, 2 and 5.
			mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置
			mPositions.add(position);// 首字母在listview中位置，存入list中
			position += mMap.get(mSections.get(i)).size();// 计算下一个首字母在listview的位置
		}

		mLetter.setOnItemClickListener(new BladeView.ItemClickListener() {
			@Override
			public void onItemClick(String s) {
				// Letters on the side bar that have no section are ignored, and the list does not
				// move.
				if (mIndexer.get(s) != null) {
					mListView.setSelection(mIndexer.get(s));
				}
			}
		});
		// The header layout is inflated with the list as parent, so its layout parameters apply,
		// but it is not attached to the list.
		mListView.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(R.layout.listitem_header, mListView, false));
	}
}
