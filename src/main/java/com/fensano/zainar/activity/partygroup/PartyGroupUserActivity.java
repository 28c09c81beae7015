/*
 * Shows a group's members as an alphabetically sectioned list with pinned headers, and lets the
 * current user swap business cards with members or remove them. The member list comes from the
 * launching intent. Admins are pulled out and placed first, and the rest are sorted by the letter
 * key from StringUtil.setLetters. initPositions then turns the index-aligned datas keys into
 * section titles and start rows that the adapter shares. The screen switches between a browsing
 * mode and a selection mode through isExchanged and each member's isSelected value, and the title
 * button fetches or picks a card and posts an exchange for the chosen members. Card-creation
 * screens, including a camera, album and crop chain, report back through request codes in
 * onActivityResult, and removals made here or in the detail screen make back navigation return
 * result 4007.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.activity.card.NewFormativeCardActivity;
import com.fensano.zainar.activity.card.NewPictureCardActivity;
import com.fensano.zainar.adapter.MyCardTagAdapter;
import com.fensano.zainar.adapter.PartyGroupUserAdapter;
import com.fensano.zainar.imagefetcher.CameraHelper;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Card;
import com.fensano.zainar.net.pojo.CardTag;
import com.fensano.zainar.net.pojo.CreateGroupUserInfo;
import com.fensano.zainar.net.pojo.EditGroup;
import com.fensano.zainar.net.pojo.ExchangeCard;
import com.fensano.zainar.net.pojo.GroupId;
import com.fensano.zainar.net.pojo.UserInfo;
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

public class PartyGroupUserActivity extends BaseActivity {
	private static String TAG = PartyGroupUserActivity.class.getSimpleName();
	private Context mContext;
	private PinnedHeaderListView mListView;
	/**
	 * Letter key of each row, kept index-aligned with mUsers so removeUser can drop the same
	 * position from both.
	 */
	private List<String> datas = new ArrayList<String>();
	/**
	 * Section titles in sorted order; mPositions holds, at the same index, the row where each
	 * section begins.
	 */
	private List<String> mSections;
	private Map<String, List<String>> mMap;
	private List<Integer> mPositions;
	/**
	 * Maps a section title to its first row, used by the side letter bar to jump.
	 */
	private Map<String, Integer> mIndexer;
	private Resources mResources;
	ColorStateList whiteColor;
	ColorStateList greyColor;
	private BladeView mLetter;
	private PartyGroupUserAdapter mLvAdapter;
	private Button mBtnCancel;// 取消名片交换按钮
	private Button mBtnExchange;// 名片交换按钮
	private LinearLayout mLlmember;
	private MyCardTagListPopWindow mPopWindow;
	private MyCardTagAdapter mPopAdapter;
	private String mGroupId;
	private List<UserInfo> mUsers = new ArrayList<UserInfo>();
	private List<UserInfo> admins = new ArrayList<UserInfo>();
	private List<CardTag> mCardList = new ArrayList<CardTag>();
	/**
	 * True in browsing mode, where tapping a member opens their details; false while choosing
	 * members for a card exchange.
	 */
	private boolean isExchanged = true;
	/**
	 * Comes from the caller; it enables long-press removal and is passed on to the detail screen.
	 */
	private boolean deleteRight;

	private TwoButtonDialog mDialog, mDialogForCard;
	private ThreeOptionDialog mThirdOptionsDialog;

	/**
	 * Card offered in the next exchange request, set from the only cached card or from the one
	 * picked in the pop-up.
	 */
	private int mCardId;
	/**
	 * Camera output file and crop result path, both carried across recreation by
	 * onSaveInstanceState because the camera and crop steps run in other activities.
	 */
	private File mPhotoFile;
	private String mCropPath;

	private CustomDialog mCardDlg, mDeleteDlg;

	/**
	 * Ids of the members marked selected, rebuilt on each exchange tap right before the request is
	 * sent.
	 */
	private List<Integer> UserIds = new ArrayList<Integer>();
	private int userId;

	/**
	 * Set after any successful removal so that onBackPressed reports result 4007.
	 */
	private boolean hasDelete = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_activity_user);
		mContext = this;

		mGroupId = getIntent().getStringExtra("group_id");
		// The caller must pass a users list, because initView iterates it without a null check.
		mUsers = (ArrayList<UserInfo>) getIntent().getSerializableExtra("users");
		deleteRight = getIntent().getBooleanExtra("delete_right", false);
		isShowRight = getIntent().getBooleanExtra("show_right", true);
		initView();

		if (savedInstanceState != null) {
			String path = savedInstanceState.getString("key_photo_path");
			// A file that is already set is kept rather than replaced.
			if (!TextUtils.isEmpty(path) && mPhotoFile == null) {
				mPhotoFile = new File(path);
			}
			mCropPath = savedInstanceState.getString("key_crop_path");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mPhotoFile != null) {
			outState.putString("key_photo_path", mPhotoFile.getAbsolutePath());
		}
		outState.putString("key_crop_path", mCropPath);
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		mResources = mContext.getResources();
		whiteColor = mResources.getColorStateList(R.color.white);
		greyColor = mResources.getColorStateList(R.color.text_grey);
		mBtnCancel = (Button) findViewById(R.id.btn_title_left_cancel);
		mLetter = (BladeView) findViewById(R.id.view_letter);
		setTitle(getString(R.string.title_member));
		mBtnExchange = (Button) findViewById(R.id.btn_title_confirm);
		mBtnExchange.setText(getString(R.string.text_exchange));
		if (isShowRight) {
			enableConfirm();
		}
		mLlmember = (LinearLayout) findViewById(R.id.ll_member);
		mBtnExchange.setText(getString(R.string.text_card_exchanged));

		mListView = (PinnedHeaderListView) findViewById(R.id.lv_users);
		for (int i = 0; i < mUsers.size(); i++) {
			// The step-back after remove keeps the next element from being skipped. Every admin
			// entry is taken out of the list and kept in admins.
			if (mUsers.get(i).getIsAdmin() != 0) {
				admins.add(mUsers.remove(i));
				i--;
			}
		}
		// Each remaining member gets the letter key that drives both the sorting and the
		// sectioning.
		for (int i = 0; i < mUsers.size(); i++) {
			mUsers.get(i).setPinYin(StringUtil.setLetters(mUsers.get(i).getNickName()));
		}

		// Orders by letter key, with "#" before everything and "@" after everything; for example
		// keys "@", "B", "#", "A" end up as "#", "A", "B", "@".
		Collections.sort(mUsers, new Comparator<UserInfo>() {

			@Override
			public int compare(UserInfo arg0, UserInfo arg1) {
				if (arg0.getPinYin().equals(arg1.getPinYin())) {
					return 0;
				} else if (arg0.getPinYin().equals("@") || arg1.getPinYin().equals("#")) {
					return 1;
				} else if (arg0.getPinYin().equals("#") || arg1.getPinYin().equals("@")) {
					return -1;
				} else {
					return arg0.getPinYin().compareTo(arg1.getPinYin());
				}
			}

		});

		// The admins are forced into the "#" section and put first so they always head the list.
		for (UserInfo admin : admins) {
			admin.setPinYin("#");
		}
		mUsers.addAll(0, admins);

		// The value 3 puts every row in browsing mode, and datas receives each row's key in the
		// final display order.
		for (int i = 0; i < mUsers.size(); i++) {
			mUsers.get(i).setIsSelected(3);
			datas.add(mUsers.get(i).getPinYin());
		}
		initPositions(datas);
		// The signed-in user's id, which keeps the user from opening, selecting or deleting their
		// own row.
		userId = getConfig().getId();
		mLvAdapter = new PartyGroupUserAdapter(mContext, mSections, mPositions, mUsers, userId);
		mLvAdapter.setAdapterListener(new PartyGroupUserAdapter.onItemListener() {
			@Override
			public void onItemClick(int position) {
				// Guards against taps that arrive after the last member was removed.
				if (mUsers.isEmpty()) {
					return;
				}
				// In browsing mode, tapping anyone but the user opens their details, with the
				// position passed along so that a removal there comes back through request 4028.
				if (isExchanged) {
					if (mUsers.get(position).getId() != userId) {// 人员个人信息界面
						Intent intent = new Intent(mContext, PartyGroupUserDetailActivity.class);
						intent.putExtra("users", (Serializable) mUsers.get(position));
						intent.putExtra("group_id", mGroupId);
						intent.putExtra("position", position);
						intent.putExtra("has_right", deleteRight);
						startActivityForResult(intent, 4028);

					}
				} else {
					// In selection mode, only accepted members other than the user toggle between
					// 0 (unselected) and 1 (selected), and selectMember counts the 1s so
					// canExchanged can enable the button.
					if (mUsers.get(position).getId() != userId) {
						if (mUsers.get(position).getIsAccepted() == 1) {// 已接受的
							if (mUsers.get(position).getIsSelected() == 0) {
								mUsers.get(position).setIsSelected(1);
								selectMember++;
							} else {
								mUsers.get(position).setIsSelected(0);
								selectMember--;
							}
							canExchanged();
							mLvAdapter.notifyDataSetChanged();
						}
					}
				}

			}

			@Override
			public void onLongClick(final int position) {
				// A long press offers removal only with delete right, and never on the user's own
				// row.
				if (deleteRight) {
					if (!mUsers.isEmpty()) {
						if (mUsers.get(position).getId() != userId) {
							showDeleteDlg(position);
						}
					}
				}
			}
		});
		mListView.setAdapter(mLvAdapter);
		mListView.setOnScrollListener(mLvAdapter);

		mBtnExchange.setOnClickListener(mOnClickListener);

		// Cancel leaves selection mode: every row goes back to 3, the button gets its browsing
		// label and listener again, and the cancel button is hidden.
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				for (int i = 0; i < mUsers.size(); i++) {
					mUsers.get(i).setIsSelected(3);
				}
				mBtnExchange.setClickable(true);
				mBtnExchange.setOnClickListener(mOnClickListener);
				mBtnExchange.setTextColor(whiteColor);
				mBtnExchange.setText(getString(R.string.text_card_exchanged));
				isExchanged = true;
				mLvAdapter.notifyDataSetChanged();
				mBtnCancel.setVisibility(View.GONE);

			}
		});
	}

	/**
	 * Enables the exchange button only while at least one member is selected; at zero, removing
	 * the listener as well as clickability keeps taps from reaching mOnClickListener.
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
	 * The dialog is built once, but the confirm button is rebound on every call so it deletes the
	 * row just long-pressed rather than the one captured the first time.
	 */
	private void showDeleteDlg(final int position) {
		if (mDeleteDlg == null) {
			mDeleteDlg = new CustomDialog(this);
			mDeleteDlg.setTitle(R.string.dialog_tips);
			mDeleteDlg.setMessage(R.string.dialog_delete_member);
			mDeleteDlg.setNegativeButton(R.string.text_cancel, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDeleteDlg.dismiss();
				}
			});
			mDeleteDlg.setCanceledOnTouchOutside(true);
			mDeleteDlg.setCancelable(true);
		}
		mDeleteDlg.setPositiveButton(R.string.text_confirm, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDeleteDlg.dismiss();
				deleteRequest(position);
			}
		});
		mDeleteDlg.show();
	}

	/**
	 * A new dialog is made only when none is showing, so repeated calls don't stack dialogs;
	 * confirm deletes the given row.
	 */
	private void getTwoButtonDialog(final int position) {
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = new TwoButtonDialog(mContext, R.style.NormalDialog, new TwoButtonDialog.TwoButtonDialogButtonListener() {

				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.btn_confirm:
						mDialog.dismiss();
						deleteRequest(position);
						break;
					case R.id.btn_cancel:
						mDialog.dismiss();
						break;

					default:
						break;
					}
				}
			}, mContext.getString(R.string.dialog_delete_member));
			mDialog.show();
		}
	}

	/**
	 * Reports 4007 to the caller only when a member was removed; otherwise the activity finishes
	 * with the default result.
	 */
	public void onBackPressed() {
		if (hasDelete) {
			Intent intent = new Intent();
			setResult(4007, intent);
		}
		finish();
	};

	/**
	 * Posts the group id with the one member's id. The response code then decides the outcome: "1"
	 * removes the row locally, "2" shows the server message, "3" clears stored data and returns to
	 * login with the task cleared, and anything else shows a generic error.
	 */
	protected void deleteRequest(final int position) {
		String url = "https://service.example/v1_1_0/api/DeleteGroupMember/DeleteGroupMember";
		EditGroup editGroup = new EditGroup();
		GroupId group = new GroupId();
		group.setId(mGroupId);
		editGroup.setGroup(group);
		List<CreateGroupUserInfo> userInfos = new ArrayList<CreateGroupUserInfo>();
		CreateGroupUserInfo userInfo = new CreateGroupUserInfo();
		userInfo.setId(mUsers.get(position).getId());
		userInfos.add(userInfo);
		editGroup.setUsers(userInfos);
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();

		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(mContext, Request.Method.POST, url, StringUtil.setObject(editGroup), type, false,
				new Response.Listener<BaseResult<String>>() {

					@Override
					public void onResponse(BaseResult<String> arg0) {
						String message = arg0.getMessage();
						String code = arg0.getCode();
						String data = arg0.getData();
						if ("1".equals(code)) {
							removeUser(position);
							hasDelete = true;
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
						dismissProgressDialog();
						volleyError(arg0);
					}
				});
		VolleyUtil.addRequest(request, this);

	}

	// 发送名片交换请求
	private void getExchangeRequest() {
		showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
		String url = "https://service.example/v1_1_0/api/BusinessCard/RequestToExchangeCard";
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		ExchangeCard mExchangeCard = new ExchangeCard();
		mExchangeCard.setCardId(mCardId);
		mExchangeCard.setSourceId(mGroupId);
		mExchangeCard.setSourceType(0);
		mExchangeCard.setUserIds(UserIds);

		ZAINARRequest<BaseResult<Card>> request = new ZAINARRequest<BaseResult<Card>>(mContext, Request.Method.POST, url, StringUtil.setObject(mExchangeCard), type, false, new Response.Listener<BaseResult<Card>>() {

			@Override
			public void onResponse(BaseResult<Card> arg0) {
				String code = arg0.getCode();
				if ("1".equals(code)) {
					for (int i = 0; i < mUsers.size(); i++) {
						mUsers.get(i).setIsSelected(3);
					}
					mBtnExchange.setClickable(true);
					mBtnExchange.setOnClickListener(mOnClickListener);
					mBtnExchange.setTextColor(whiteColor);
					mBtnExchange.setText(getString(R.string.text_card_exchanged));
					isExchanged = true;
					mLvAdapter.notifyDataSetChanged();
					mBtnCancel.setVisibility(View.GONE);
					complain(R.string.toast_request_exchange_card_success);
				} else if ("2".equals(code)) {

				} else if ("3".equals(code)) {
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
				volleyError(arg0);

			}
		});
		VolleyUtil.addRequest(request, this);

	}

	// 获取我的名片列表
	protected void getMyCard() {
		showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
		String url = "https://service.example/v1_1_0/api/BusinessCard/GetMyCardTagList";
		Type type = new TypeToken<BaseResult<List<CardTag>>>() {
		}.getType();

		ZAINARRequest<BaseResult<List<CardTag>>> request = new ZAINARRequest<BaseResult<List<CardTag>>>(mContext, Request.Method.POST, url, null, type, false,
				new Response.Listener<BaseResult<List<CardTag>>>() {

					@Override
					public void onResponse(BaseResult<List<CardTag>> arg0) {
						String message = arg0.getMessage();
						String code = arg0.getCode();
						List<CardTag> data = arg0.getData();
						if ("1".equals(code)) {
							mCardList = data;
							if (mCardList.size() > 0) {
								selectUser();
							} else {
								/* 没有名片，显示弹框 */
								showNewCardDlg();
							}
						} else if ("2".equals(code)) {

						} else if ("3".equals(code)) {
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
						volleyError(arg0);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	/**
	 * Built once and reused; choosing to create a card opens the form screen, whose 4024 result
	 * triggers a fresh card fetch.
	 */
	private void showNewCardDlg() {
		if (mCardDlg == null) {
			mCardDlg = new CustomDialog(this);
			mCardDlg.setTitle(R.string.dialog_tips);
			mCardDlg.setMessage(R.string.dialog_no_card);
			mCardDlg.setPositiveButton(R.string.text_new_card, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mCardDlg.dismiss();
					Intent intent = new Intent(mContext, NewFormativeCardActivity.class);
					startActivityForResult(intent, 4024);
				}
			});
			mCardDlg.setNegativeButton(R.string.text_cancel, new View.OnClickListener() {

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
	 * Same no-card prompt as showNewCardDlg but in TwoButtonDialog form, recreated only when not
	 * already showing.
	 */
	private void getTwoButtonDialog() {
		if (mDialogForCard == null || !mDialogForCard.isShowing()) {
			mDialogForCard = new TwoButtonDialog(mContext, R.style.NormalDialog, new TwoButtonDialog.TwoButtonDialogButtonListener() {

				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.btn_confirm:
						mDialogForCard.dismiss();
						Intent intent = new Intent(mContext, NewFormativeCardActivity.class);
						startActivityForResult(intent, 4024);
						break;
					case R.id.btn_cancel:
						mDialogForCard.dismiss();
						break;

					default:
						break;
					}
				}
			}, mContext.getString(R.string.dialog_no_card));
			mDialogForCard.setConfirmButtonText(getString(R.string.text_new_card));
			mDialogForCard.show();
		}
	}

	/**
	 * 选择名片 头像的三个选项
	 */
	protected void getThridOptionsDialog() {
		if (mThirdOptionsDialog == null || !mThirdOptionsDialog.isShowing()) {
			mThirdOptionsDialog = new ThreeOptionDialog(mContext, R.style.NormalDialog, new ThreeOptionDialog.ThreeOptionDialogButtonListener() {
				@Override
				public void onClick(View view) {
					mThirdOptionsDialog.dismiss();
					switch (view.getId()) {
					case R.id.btn_first_option:
						Intent intent = new Intent(mContext, NewFormativeCardActivity.class);
						startActivityForResult(intent, 4024);
						break;
					case R.id.btn_second_option:
						mPhotoFile = CameraHelper.takePhoto(PartyGroupUserActivity.this, 4002);
						break;
					case R.id.btn_third_option:
						Intent selectPic = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(selectPic, 4003);
						break;
					default:
						break;
					}
				}
			}, getString(R.string.text_new_card), getString(R.string.text_camera), getString(R.string.text_album));
			mThirdOptionsDialog.show();
		}
	}

	/**
	 * Shared by the title button in both modes. In browsing mode it enters selection if cards are
	 * cached and otherwise fetches them first. In selection mode it collects the rows marked 1
	 * into UserIds, then sends at once when there is a single card or lets the user pick one from
	 * the pop-up; for example, three cards and two chosen members opens the pop-up and sends after
	 * a card is tapped.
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
				for (int i = 0; i < mUsers.size(); i++) {
					if (mUsers.get(i).getIsSelected() == 1) {
						UserIds.add(mUsers.get(i).getId());
					}
				}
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
	 * Read in onCreate before initView; the initializer already ran at construction, so the intent
	 * extra overrides it.
	 */
	private boolean isShowRight = true;

	/**
	 * Marks other members who accepted as 0 (selectable) and everyone else, the user included, as
	 * 2. It also resets the count and disables the button until canExchanged sees a selection.
	 */
	protected void selectUser() {
		selectMember = 0;
		mBtnCancel.setVisibility(View.VISIBLE);
		isExchanged = false;
		mBtnExchange.setClickable(false);
		mBtnExchange.setOnClickListener(null);
		mBtnExchange.setTextColor(greyColor);
		mBtnExchange.setText(getString(R.string.text_exchange));

		for (int i = 0; i < mUsers.size(); i++) {
			if (mUsers.get(i).getId() != userId && mUsers.get(i).getIsAccepted() == 1) {
				mUsers.get(i).setIsSelected(0);
			} else {
				mUsers.get(i).setIsSelected(2);
			}
		}
		mLvAdapter.notifyDataSetChanged();
	}

	/**
	 * Number of rows currently at 1; after selectUser resets it, only the selection-mode tap
	 * handler changes it.
	 */
	private int selectMember = 0;

	/**
	 * A new pop-up and adapter are made on each call over the current mCardList, and tapping a
	 * card sends the exchange with it.
	 */
	protected void getPopWindow() {
		mPopWindow = new MyCardTagListPopWindow(mContext);
		mPopAdapter = new MyCardTagAdapter(mContext, mCardList);
		mPopAdapter.setAdapterListener(new MyCardTagAdapter.OnAdapterListener() {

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

	/** Drops a row and rebuilds the sections and positions the adapter shares. */
	private void removeUser(int position) {
		// The same index is removed from datas so it stays aligned with mUsers.
		mUsers.remove(position);
		datas.remove(position);
		initPositions(datas);
		mLvAdapter.notifyDataSetChanged();
	}

	private void initPositions(List<String> datas) {
		// The lists are refilled in place once the adapter holds them.
		if (mSections == null) {
			mSections = new ArrayList<String>();
			mPositions = new ArrayList<Integer>();
		}
		mSections.clear();
		mPositions.clear();
		mMap = new HashMap<String, List<String>>();
		mIndexer = new HashMap<String, Integer>();

		for (int i = 0; i < datas.size(); i++) {
			// Only the first character of each key picks the section; keys that don't start with a
			// letter all go to "#".
			String firstName = datas.get(i).substring(0, 1);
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

		// Sorting puts "#" ahead of the letters because its character code is lower.
		Collections.sort(mSections);

		// Offsets accumulate section sizes; for example, keys #, #, A, B, B give sections #, A and
		// B starting at rows 0, 2 and 3.
		int position = 0;
		for (int i = 0; i < mSections.size(); i++) {
			mIndexer.put(mSections.get(i), position);// 存入map中，key为部首字母，value为部首字母在list中位置
			mPositions.add(position);// 存入list中，对应分类条在整个ListView中的位置(当ListView
										// pinned的headerView发生变化时需要)
			position += mMap.get(mSections.get(i)).size();// 计算下一个分类条在整个ListView中的位置
		}

		// The side bar jumps to a section's first row, and letters with no section are ignored.
		mLetter.setOnItemClickListener(new BladeView.ItemClickListener() {

			@Override
			public void onItemClick(String s) {
				if (mIndexer.get(s) != null) {
					mListView.setSelection(mIndexer.get(s));

				}
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// When the camera finishes, the captured file goes to the crop step, which reports back as
		// 4004; the crop output path is kept in mCropPath.
		case 4002:
			if (RESULT_OK == resultCode) {
				if (mPhotoFile != null) {
					mCropPath = CameraHelper.startCrop(this, 4004, Uri.fromFile(mPhotoFile), 1.5F);
				}
			}
			break;
		case 4003:
			if (RESULT_OK == resultCode) {
				// The returned data is read only after RESULT_OK, and a null Uri skips cropping.
				Uri uri = data.getData();
				if (uri != null) {
					mCropPath = CameraHelper.startCrop(this, 4004, uri, 1.5F);
				}
			}
			break;
		case 4004:
			// The raw camera file is deleted whether or not the crop succeeded; on success the
			// cropped path goes to the picture card screen, whose result returns as 4024.
			if (mPhotoFile != null) {
				if (mPhotoFile.exists()) {
					mPhotoFile.delete();
				}
			}
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(mContext, NewPictureCardActivity.class);
				intent.putExtra("photo", mCropPath);
				intent.putExtra("photo_path", mCropPath);
				startActivityForResult(intent, 4024);
			}
			break;
		case 4024:
			// A card was created, so the list is fetched again, and with a card now present this
			// enters selection mode.
			if (resultCode == RESULT_OK) {
				getMyCard();
			}
			break;
		case 4028:
			if (resultCode == RESULT_OK) {
				// The detail screen returns the position it was opened with, defaulting to 0, and
				// removing that row mirrors the deletion done there.
				int position = data.getIntExtra("position", 0);
				removeUser(position);
				hasDelete = true;
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
