/*
 * Shows the members of one activity group as a letter-indexed list and lets the user send them a
 * request to exchange business cards. initView splits organisers (contact or sponsor) from the
 * others, sorts the others by the letters StringUtil gives for their nicknames, puts the
 * organisers on top, and builds the section index that the adapter and the side letter bar read.
 * The title button switches between a browse mode and a selection mode through isExchanged and
 * each participant's isSelected value. Sending needs the user's own card list, so getMyCard is
 * fetched first and the new-card dialogs and camera/crop results lead back into it.
 */
package com.fensano.zainar.activity.partygroup;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.activity.card.NewFormativeCardActivity;
import com.fensano.zainar.activity.card.NewPictureCardActivity;
import com.fensano.zainar.adapter.MyCardTagAdapter;
import com.fensano.zainar.adapter.PartyActivityUserActivityAdapter;
import com.fensano.zainar.imagefetcher.CameraHelper;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Card;
import com.fensano.zainar.net.pojo.CardTag;
import com.fensano.zainar.net.pojo.ExchangeCard;
import com.fensano.zainar.net.pojo.Participant;
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.BladeView;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.MyCardTagListPopWindow;
import com.fensano.zainar.widget.PinnedHeaderListView;
import com.fensano.zainar.widget.ThreeOptionDialog;
import com.fensano.zainar.widget.TwoButtonDialog;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartyUserActivity extends BaseActivity {

	private static String TAG = PartyUserActivity.class.getSimpleName();
	private Context mContext;
	private Resources mResources;
	/**
	 * Title button text colours: white while the exchange button can be pressed, grey while it is
	 * disabled.
	 */
	ColorStateList whiteColor, greyColor;
	private int mActivityId;
	private PartyActivityUserActivityAdapter mAdapter;
	private PinnedHeaderListView mListView;
	private Button mBtnExchange;
	private Button mBtnCancel; 
	private LinearLayout mLlmember;
	private BladeView mLetter;
	/**
	 * Section key of each row, in the same order as users; it is filled once in initView and read
	 * only by initPositions.
	 */
	private List<String> datas = new ArrayList<String>();
	private List<Participant> users = new ArrayList<Participant>();
	/**
	 * Participants flagged as contact or sponsor, removed from users and later put back at its
	 * head.
	 */
	private List<Participant> adminUsers = new ArrayList<Participant>();
	private List<CardTag> mCardList = new ArrayList<CardTag>();
	/**
	 * Section key mapped to the keys of its rows; only the size of each list is used, to place the
	 * next section.
	 */
	private Map<String, List<String>> mMap;
	/**
	 * Section key mapped to the list position of its first row; the side letter bar jumps through
	 * it.
	 */
	private Map<String, Integer> mIndexer;
	private List<String> mSections;// 存放存在的汉语拼音首字母
	private List<Integer> mPositions; // 存放首字母在listview中位置
	/**
	 * Number of organiser rows at the top of the list, passed to the adapter.
	 */
	private int contactCount;
	private TwoButtonDialog mDialog;
	private MyCardTagListPopWindow mPopWindow;
	private MyCardTagAdapter mPopAdapter;
	private ThreeOptionDialog mThirdOptionsDialog;
	private CustomDialog mCardDlg;
	/**
	 * Camera output file, and below it the crop output path; both go through onSaveInstanceState
	 * so the results can still be matched after the activity is recreated.
	 */
	private File mPhotoFile;
	private String mCropPath;
	private int mCardId;
	/**
	 * True in browse mode (tapping a row opens its detail), false in selection mode (tapping a row
	 * ticks it for the exchange).
	 */
	private boolean isExchanged = true;
	private int userId;
	/**
	 * Ids of the ticked participants, rebuilt on each send and posted as the request's user list.
	 */
	private List<Integer> UserIds = new ArrayList<Integer>();
	/**
	 * Count of ticked rows; canExchanged enables the send button only while it is above zero.
	 */
	private int selectMember = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_party_activity_user);
		mContext = this;
		mActivityId = getIntent().getIntExtra("activity_id",
				0);
		// initView reads this list right away, so the caller must supply the extra.
		users = (ArrayList<Participant>) getIntent().getSerializableExtra(
				"participant_list");

		initView();

		if (arg0 != null) {
			String path = arg0.getString("key_photo_path");
			if (!TextUtils.isEmpty(path) && mPhotoFile == null) {
				mPhotoFile = new File(path);
			}
			mCropPath = arg0.getString("key_crop_path");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mPhotoFile != null) {
			outState.putString("key_photo_path",
					mPhotoFile.getAbsolutePath());
		}
		outState.putString("key_crop_path", mCropPath);
	}

	/**
	 * Order matters here: the organisers leave users before sorting, so the sort only sees
	 * ordinary members, and datas is built after they return so positions match the final list.
	 */
	private void initView() {
		setTitle(getString(R.string.title_member));
		mResources = mContext.getResources();
		whiteColor = mResources.getColorStateList(R.color.white);
		greyColor = mResources.getColorStateList(R.color.text_grey);

		mBtnCancel = (Button) findViewById(R.id.btn_title_left_cancel);
		mBtnExchange = (Button) findViewById(R.id.btn_title_confirm);
		mLetter = (BladeView) findViewById(R.id.view_letter);
		enableConfirm();
        mLlmember = (LinearLayout) findViewById(R.id.ll_member);
        mBtnExchange.setText(getString(R.string.text_card_exchanged));
		mListView = (PinnedHeaderListView) findViewById(R.id.lv_users);

		for (int i = 0; i < users.size(); i++) {
			if (users.get(i).isIsContact() || users.get(i).isIsSponsor()) {
				adminUsers.add(users.get(i));
				// Stepping i back after the removal keeps the element that slid into slot i from
				// being skipped.
				users.remove(i);
				i--;
			}
		}
		contactCount = adminUsers.size();

		for (int i = 0; i < users.size(); i++) {
			users.get(i).setPinYin(
					StringUtil.setLetters(users.get(i).getNickName()));
		}

		// Rows whose key is "#" sort first and rows whose key is "@" sort last; any other keys
		// compare as strings, so "B" comes before "a".
		Collections.sort(users, new Comparator<Participant>() {
			@Override
			public int compare(Participant arg0, Participant arg1) {
				if (arg0.getPinYin().equals(arg1.getPinYin()))
					return 0;
				else if (arg0.getPinYin().equals("@") || arg1.getPinYin().equals("#"))
					return 1;
				else if (arg0.getPinYin().equals("#") || arg1.getPinYin().equals("@"))
					return -1;
				else
					return arg0.getPinYin().compareTo(arg1.getPinYin());
			}
		});

		// Each organiser is inserted at index 0 and given key "#", so organisers A, B, C end up in
		// the order C, B, A above everyone else, forming the first section.
		for (int i = 0; i < adminUsers.size(); i++) {
			adminUsers.get(i).setPinYin("#");
			users.add(0, adminUsers.get(i));
		}

		// State 3 marks a row as in browse mode; selection mode uses 0 (unticked), 1 (ticked) and
		// 2 (the user's own row).
		for (int i = 0; i < users.size(); i++) {
			users.get(i).setIsSelected(3);
			datas.add(users.get(i).getPinYin());
		}

		initPositions(datas);
		userId = getConfig().getId();
		mAdapter = new PartyActivityUserActivityAdapter(mContext, mSections,
				mPositions, users, userId, contactCount);
		// A row tap is ignored for the user's own row in either mode.
		mAdapter.setAdapterListener(new PartyActivityUserActivityAdapter.onItemListener() {
			@Override
			public void onItemClick(int position) {
				if (!isExchanged) {
					if (users.get(position).getId() != userId) {
						// Each tap toggles the row between 0 and 1 and keeps selectMember in step,
						// e.g. ticking two rows and unticking one leaves 1, so the button stays
						// enabled.
						if (users.get(position).getIsSelected() == 0) {
							users.get(position).setIsSelected(1);
							selectMember++;

						} else {
							users.get(position).setIsSelected(0);
							selectMember--;
						}
						canExchanged();
						mAdapter.notifyDataSetChanged();
					}
				} else {
					if (users.get(position).getId() != userId) {
						Intent intent = new Intent(mContext,
								PartyUserDetailActivity.class);
						intent.putExtra("participant",
								(Serializable) users.get(position));
						intent.putExtra("activity_id",
								mActivityId);
						startActivity(intent);
					}
				}
			}
		});

		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mAdapter);
		mBtnExchange.setOnClickListener(mOnClickListener);
		// Cancel leaves selection mode and puts every row, the button and its listener back to
		// browse mode.
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				for (int i = 0; i < users.size(); i++) {
					users.get(i).setIsSelected(3);
				}
				mBtnExchange.setText(getString(R.string.text_card_exchanged));
				mBtnExchange.setClickable(true);
				mBtnExchange.setOnClickListener(mOnClickListener);
				mBtnExchange.setTextColor(whiteColor);
				isExchanged = true;
				mAdapter.notifyDataSetChanged();
				mBtnCancel.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Title button handler. In browse mode it enters selection mode, fetching the card list first
	 * if none has been loaded. In selection mode it gathers the ticked ids and sends them with the
	 * only card, or opens a picker when the user has more than one card.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (isExchanged) {
				if (mCardList.size() > 0) {
					selectUser();
				} else {
					getMyCard();
				}
			} else {
				UserIds.clear();
				for (int i = 0; i < users.size(); i++) {
					if (users.get(i).getIsSelected() == 1) {
						UserIds.add(users.get(i).getId());
					}
				}
				// The picker also opens when the list is empty, which is possible here because
				// mCardList is only filled by a successful getMyCard.
				if (mCardList.size() == 1) {
					mCardId = mCardList.get(0).getCardId();
					getExchangeRequest();
				} else {
					getPopWindow();
				}
			}
		}
	};
	
	/**
	 * The listener is removed as well as setClickable(false), because setting a click listener on
	 * a View makes it clickable again.
	 */
	private void canExchanged() {
		if (selectMember > 0) {
			mBtnExchange.setClickable(true);
			mBtnExchange.setOnClickListener(mOnClickListener);
			mBtnExchange.setTextColor(whiteColor);
		} else {
			mBtnExchange.setClickable(false);
			mBtnExchange.setOnClickListener(null);
			mBtnExchange.setTextColor(greyColor);
		}
	}

	/**
	 * Posts with no body and parses a BaseResult holding the user's card tags. On code "1" the
	 * list replaces mCardList and selection mode starts, or a prompt to create a card appears if
	 * it is empty. Code "3" clears stored data and returns to the login screen. A network failure
	 * is passed to volleyError.
	 */
	protected void getMyCard() {
		showProgressDialog(getString(R.string.dialog_tips),
				getString(R.string.dialog_loading));
		String url = "https://api.service.example/v1_1_0/api/BusinessCard/GetMyCardTagList";
		Type type = new TypeToken<BaseResult<List<CardTag>>>() {
		}.getType();
		ZAINARRequest<BaseResult<List<CardTag>>> request = new ZAINARRequest<BaseResult<List<CardTag>>>(
				mContext, Method.POST, url, null, type, false,
				new Response.Listener<BaseResult<List<CardTag>>>() {
					@Override
					public void onResponse(BaseResult<List<CardTag>> arg0) {
						LogHelper.i(TAG,
								"<getMyCard>--<onResponse>--服务器返回的JSon数据： arg0 = "
										+ arg0);

						// 获取一下Json数据
						String message = arg0.getMessage();
						String code = arg0.getCode();
						List<CardTag> data = arg0.getData();
						LogHelper.i(TAG,
								"<getMyCard>--<onResponse>--服务器返回的JSon数据：  message = "
										+ message);
						LogHelper
								.i(TAG,
										"<getMyCard>--<onResponse>--服务器返回的JSon数据：  code = "
												+ code);
						LogHelper
								.i(TAG,
										"<getMyCard>--<onResponse>--服务器返回的JSon数据：  data = "
												+ data);
						if ("1".equals(code)) {
							PartyUserActivity.this.mCardList = data;
							if (PartyUserActivity.this.mCardList.size() > 0) {
								selectUser();
							} else {
								showNewCardDlg();
							}
						} else if ("2"
								.equals(code)) {
						} else if ("3"
								.equals(code)) {
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							dismissProgressDialog();
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						dismissProgressDialog();
						PartyUserActivity.this.volleyError(arg0);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	/**
	 * Built once and reused; its positive button opens the card editor with request 4024, whose
	 * successful result calls getMyCard again.
	 */
	private void showNewCardDlg() {
		if (mCardDlg == null) {
			mCardDlg = new CustomDialog(this);
			mCardDlg.setTitle(R.string.dialog_tips);
			mCardDlg.setMessage(R.string.dialog_no_card);
			mCardDlg.setPositiveButton(R.string.text_new_card,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mCardDlg.dismiss();
                            Intent intent = new Intent(mContext,
                            		NewFormativeCardActivity.class);
                            startActivityForResult(intent, 4024);
						}
					});

			mCardDlg.setNegativeButton(R.string.text_cancel,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mCardDlg.dismiss();
						}
					});
			mCardDlg.setCanceledOnTouchOutside(true);
			mCardDlg.setCancelable(true);
		}
		mCardDlg.show();
	}
	
	/**
	 * A new dialog is made only when none is showing, so a second call while it is open does
	 * nothing.
	 */
	private void getTwoButtonDialog() {
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = new TwoButtonDialog(mContext, R.style.NormalDialog,
					new TwoButtonDialog.TwoButtonDialogButtonListener() {
						@Override
						public void onClick(View view) {
							switch (view.getId()) {
							case R.id.btn_confirm:
								// 确认
								mDialog.dismiss();
	                            Intent intent = new Intent(mContext,
	                            		NewFormativeCardActivity.class);
	                            startActivityForResult(intent, 4024);
								break;
							case R.id.btn_cancel:
								mDialog.dismiss();
								break;
							default:
								break;
							}
						}
					}, mContext.getString(R.string.dialog_no_card));
			mDialog.setConfirmButtonText(getString(R.string.text_new_card));
			mDialog.show();
		}
	}

	/**
	 * Offers three ways to make a card, each ending in request 4024: the card editor directly, or
	 * a photo from the camera (4002) or from the album (4003) that is cropped (4004) and then
	 * opened in the picture card editor.
	 */
	protected void getThridOptionsDialog() {
		if (mThirdOptionsDialog == null || !mThirdOptionsDialog.isShowing()) {
			mThirdOptionsDialog = new ThreeOptionDialog(mContext,
					R.style.NormalDialog,
					new ThreeOptionDialog.ThreeOptionDialogButtonListener() {
						@Override
						public void onClick(View view) {
							mThirdOptionsDialog.dismiss();
							switch (view.getId()) {
							case R.id.btn_first_option:
								// 新建名片
                                Intent intent = new Intent(mContext,
                                		NewFormativeCardActivity.class);
                                startActivityForResult(intent, 4024);
								break;
							// The camera helper returns the file it will write to; request 4002
							// crops it once it is saved.
							case R.id.btn_second_option:
								// 拍照
								mPhotoFile = CameraHelper.takePhoto(
										PartyUserActivity.this, 4002);
								break;
							case R.id.btn_third_option:
								// 相册
								Intent selectPic = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(selectPic, 4003);
								break;
							default:
								break;
							}
						}
					}, getString(R.string.text_new_card),
					getString(R.string.text_camera),
					getString(R.string.text_album));
			mThirdOptionsDialog.show();
		}
	}

	/**
	 * Sends the chosen card id, the activity id as source id and the ticked user ids as a JSON
	 * body. On code "1" the screen goes back to browse mode just as Cancel does; code "3" sends
	 * the user to log in.
	 */
	private void getExchangeRequest() {
		String url = "https://api.service.example/v1_1_0/api/BusinessCard/RequestToExchangeCard";
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		ExchangeCard mExchangeCard = new ExchangeCard();
		mExchangeCard.setCardId(mCardId);
		mExchangeCard.setSourceId("" + mActivityId);
		mExchangeCard.setSourceType(2);		//活动群
		mExchangeCard.setUserIds(UserIds);
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(
				mContext, Method.POST, url, StringUtil.setObject(mExchangeCard),
				type, false, new Response.Listener<BaseResult<String>>() {
					@Override
					public void onResponse(BaseResult<String> arg0) {
						LogHelper.i(TAG,
								"<getExchangeRequest>--<onResponse>--服务器返回的JSon数据： arg0 = "
										+ arg0);

						// 获取一下Json数据
						String message = arg0.getMessage();
						String code = arg0.getCode();
						String data = arg0.getData();
						LogHelper.i(TAG,
								"<getExchangeRequest>--<onResponse>--服务器返回的JSon数据：  message = "
										+ message);
						LogHelper
								.i(TAG,
										"<getExchangeRequest>--<onResponse>--服务器返回的JSon数据：  code = "
												+ code);
						LogHelper
								.i(TAG,
										"<getExchangeRequest>--<onResponse>--服务器返回的JSon数据：  data = "
												+ data);
						if ("1".equals(code)) {
							for (int i = 0; i < users.size(); i++) {
								users.get(i).setIsSelected(3);
							}
							mBtnExchange.setText(getString(R.string.text_card_exchanged));
							mBtnExchange.setClickable(true);
							mBtnExchange.setOnClickListener(mOnClickListener);
							mBtnExchange.setTextColor(whiteColor);
							isExchanged = true;
							mAdapter.notifyDataSetChanged();
							mBtnCancel.setVisibility(View.GONE);
						} else if ("2"
								.equals(code)) {
						} else if ("3"
								.equals(code)) {
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							dismissProgressDialog();
						}
						dismissProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						dismissProgressDialog();
						PartyUserActivity.this.volleyError(arg0);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	/**
	 * Enters selection mode with the send button disabled until a row is ticked; the user's own
	 * row gets state 2 so it cannot be picked.
	 */
	protected void selectUser() {
		mBtnCancel.setVisibility(View.VISIBLE);
		isExchanged = false;
		mBtnExchange.setClickable(false);
		mBtnExchange.setOnClickListener(null);
		mBtnExchange.setTextColor(greyColor);
		mBtnExchange.setText(getString(R.string.text_exchange));
		// Every row starts unticked, and so does the count of ticked ones.
		selectMember = 0;
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i).getId() == userId) {
				users.get(i).setIsSelected(2);
			} else {
				users.get(i).setIsSelected(0);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * A fresh popup is built each time from the current mCardList; choosing a card closes it,
	 * records its id and sends the exchange.
	 */
	protected void getPopWindow() {
		mPopWindow = new MyCardTagListPopWindow(mContext);
		mPopAdapter = new MyCardTagAdapter(mContext, mCardList);
		mPopAdapter
				.setAdapterListener(new MyCardTagAdapter.OnAdapterListener() {

					@Override
					public void onItemClick(int position) {
						mPopWindow.dismiss();
						mCardId = mCardList.get(position).getCardId();
						getExchangeRequest();
					}
				});
		mPopWindow.setAdapter(mPopAdapter);
		mPopWindow.showAtLocation(mLlmember, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 初始化存放索引信息
	 * 
	 * @param datas
	 *            原始数据
	 */
	private void initPositions(List<String> datas) {
		// Builds the section data from datas, whose order must match the rows in users. The
		// sections are sorted as strings, so "#" (the organisers) comes before any letter.
		mSections = new ArrayList<String>();
		mMap = new HashMap<String, List<String>>();
		mPositions = new ArrayList<Integer>();
		mIndexer = new HashMap<String, Integer>();

		for (int i = 0; i < datas.size(); i++) {
			// 提取每个成员拼音的首字母
			String firstName = datas.get(i).substring(0, 1);
			// 正则表达式，判断首字母是否是英文字母
			if (firstName.matches("^[a-z,A-Z].*$")) {
				// A key matching the pattern keeps its first character as its own section; any
				// other key joins "#".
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

		// 对list进行排序
		Collections.sort(mSections);

		// Each section starts where the previous one ended, e.g. sections "#" with 2 rows, "A"
		// with 3 and "B" with 1 start at positions 0, 2 and 5.
		int position = 0;
		for (int i = 0; i < mSections.size(); i++) {
			mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置
			mPositions.add(position);// 首字母在listview中位置，存入list中
			position += mMap.get(mSections.get(i)).size();// 计算下一个首字母在listview的位置
		}

		mLetter.setOnItemClickListener(new BladeView.ItemClickListener() {
			@Override
			public void onItemClick(String s) {
				// Letters with no rows have no entry, so tapping them leaves the list where it is.
				if (mIndexer.get(s) != null) {
					mListView.setSelection(mIndexer.get(s));
				}
			}
		});
	}
	
	/**
	 * Routes the chain camera (4002) or album (4003), then crop (4004), then card editor (4024);
	 * results that are not OK stop the chain at that step.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 4002:
			// 拍照成功后进入裁剪
			if (RESULT_OK == resultCode && mPhotoFile != null) {
				mCropPath = CameraHelper.startCrop(this, 4004, Uri.fromFile(mPhotoFile), 1.5f);
			} 
			break;
		case  4003:
			// 从相册选取后进入裁剪
			if (RESULT_OK == resultCode) {
				Uri uri = data.getData();
				if (uri != null) {
					mCropPath = CameraHelper.startCrop(this, 4004, uri, 1.5f);
				}
			}
			break;
		case 4004:
			// The full-size camera photo is deleted whether or not the crop succeeded, since only
			// the cropped file is used afterwards.
			if (mPhotoFile != null && mPhotoFile.exists()) {
				mPhotoFile.delete();
			}
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(mContext,
						NewPictureCardActivity.class);
				// The crop path goes under both keys the picture card editor may read.
				intent.putExtra("photo", mCropPath);
				intent.putExtra("photo_path", mCropPath);
				startActivityForResult(intent, 4024);
			}
			break;
		case 4024:
			// 新建名片成功，改变界面
			if (resultCode == RESULT_OK) {
				getMyCard();
			}
			break;
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
