/*
 * Builds a picture card from a photo named in the launching intent and uploads it once the user
 * gives it a tag. initView compresses the "photo" file into a string on a new Card, shows the
 * "photo_path" image, and leaves the upload button disabled until the tag field holds non-blank
 * text. On upload, the trimmed tag is checked against mCardTagList, which onCreate passes to
 * getMyCardTag. The card's JSON is then posted, and the response code decides whether to finish
 * with RESULT_OK, send the user to login, or show an error. Cancel asks for confirmation before
 * finishing.
 */
package com.fensano.zainar.activity.card;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.imagefetcher.ImageResizer;
import com.fensano.zainar.manager.ChineseOrEnglishTextWatcher;
import com.fensano.zainar.net.HttpManager;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Card;
import com.fensano.zainar.net.pojo.CardTag;
import com.fensano.zainar.net.pojo.PictureObj;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.ClearEditText;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.TwoButtonDialog;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NewPictureCardActivity extends BaseActivity {

	private static String TAG = NewPictureCardActivity.class.getSimpleName();
	private Context mContext;
	private ClearEditText mEtTag;
	private ImageView mIvPicture;
	private TwoButtonDialog mDialog;
	private CustomDialog mExitDlg;
	private Button mBtnCancel, mBtnConfirm;

	private Resources mResources;
	ColorStateList whiteColor, greyColor;

	/**
	 * Tags passed to getMyCardTag in onCreate; checkIsExist scans them to reject a tag that is
	 * already used on a different card.
	 */
	private List<CardTag> mCardTagList = new ArrayList<CardTag>();

	/**
	 * Created in initView with the picture and type, then given its tag just before upload; its
	 * JSON form is the request body.
	 */
	private Card mCard;

	private ImageResizer mResizer;
	private String mPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_picture_card);
		mContext = this;

		mResizer = new ImageResizer(this);

		// initView calls findViewById, so it has to run after setContentView has inflated the
		// layout.
		initView();

		// 把Tag取出
		getMyCardTag(mCardTagList);
	}

	private void initView() {

		mResources = mContext.getResources();
		whiteColor = mResources.getColorStateList(R.color.white);
		greyColor = mResources.getColorStateList(R.color.text_grey);

		mBtnCancel = (Button) findViewById(R.id.btn_title_left_cancel);
		mEtTag = (ClearEditText) findViewById(R.id.et_tag);
		mEtTag.addTextChangedListener(new ChineseOrEnglishTextWatcher(mEtTag,
				30));
		mIvPicture = (ImageView) findViewById(R.id.iv_picture);
		
		// The "photo" extra is needed: new File(null) would throw a NullPointerException a few
		// lines below.
		mPhoto=getIntent().getStringExtra("photo");
		
		// init mCard
		mCard = new Card();
		PictureObj picture = new PictureObj();
		picture.setPicture(StringUtil.bitmaptoString(
				mResizer.compress(new File(mPhoto), mPicQuality), mPicQuality).replace("\n", ""));
		mCard.setPictureCard(picture);
		mCard.setCardType(0);

		setTitle(getString(R.string.text_new_card));
		enableConfirm();

		mBtnCancel.setVisibility(View.VISIBLE);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showExitDlg();
			}
		});

		mBtnConfirm = ((Button) findViewById(R.id.btn_title_confirm));
		mBtnConfirm.setText(getString(R.string.title_upload));
		// The button starts grey, unclickable and without a listener; only textWatcher enables it,
		// once the tag field has content.
		mBtnConfirm.setClickable(false);
		mBtnConfirm.setOnClickListener(null);

		mBtnConfirm.setTextColor(greyColor);

		// The preview uses the "photo_path" extra, while the uploaded picture comes from the
		// "photo" extra read above.
		showGroupPhoto(getIntent().getStringExtra("photo_path"), mIvPicture);

		// Added after the length-limiting ChineseOrEnglishTextWatcher, so both listeners run on
		// every edit of the tag field.
		mEtTag.addTextChangedListener(textWatcher);
	}

	private void showExitDlg() {
		if (mExitDlg == null) {
			mExitDlg = new CustomDialog(this);
			mExitDlg.setTitle(R.string.dialog_tips);
			mExitDlg.setMessage(R.string.text_exit_edit);
			mExitDlg.setPositiveButton(R.string.text_confirm,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mExitDlg.dismiss();
							finish();
						}
					});
			mExitDlg.setNegativeButton(R.string.text_cancel,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mExitDlg.dismiss();
						}
					});
			mExitDlg.setCanceledOnTouchOutside(true);
			mExitDlg.setCancelable(true);
		}
		mExitDlg.show();
	}

	/* 弹出窗口 */
	private void getTwoButtonDialog() {
		// A new dialog is built only when none is currently showing, so repeated calls do not
		// stack dialogs.
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = new TwoButtonDialog(mContext, R.style.NormalDialog,
					new TwoButtonDialog.TwoButtonDialogButtonListener() {

						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btn_confirm:
								mDialog.dismiss();
								finish();
								break;
							case R.id.btn_cancel:
								mDialog.dismiss();
								break;
							}
						}
					}, getString(R.string.text_exit_edit));
			mDialog.show();
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The whole text is checked again on each change, so clearing the field greys the
			// button and also detaches its click listener.
			if (StringUtil.isNotBlank(s.toString())) {
				mBtnConfirm.setTextColor(whiteColor);
				mBtnConfirm.setClickable(true);
				mBtnConfirm.setOnClickListener(mOnClickListener);
			} else {
				mBtnConfirm.setTextColor(greyColor);
				mBtnConfirm.setClickable(false);
				mBtnConfirm.setOnClickListener(null);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The tag is trimmed before both the blank check and storage, so " Work " is checked
			// and saved as "Work".
			if (StringUtil.isNotBlank(mEtTag.getText().toString().trim())) {
				String tag;

				tag = mEtTag.getText().toString().trim();

				if (checkIsExist(tag)) {
					complain(getString(R.string.toast_tag_exist));
				} else {
					mCard.setCardTag(tag);
					showProgressDialog(getString(R.string.dialog_tips),
							getString(R.string.dialog_loading));
					// The progress dialog stays up until the request ends; onError and onSuccess
					// dismiss it, while onCancelled does not.
					upLoadphoto();
				}

			} else {
				mEtTag.requestFocus();
				mEtTag.setError(getString(R.string.error_card_tag_empty));
			}
		}
	};

	// upload photo
	private void upLoadphoto() {
		// upload
		String JsonString = StringUtil.setObject(mCard).toString();
		// begin to post
		HttpManager.sendPost("https://cards.example/v1_1_0/api/BusinessCard/CreateCard", getConfig().getToken(),
				JsonString, new CommonCallback<String>() {
					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						// Any request failure is reported as a missing connection, and the
						// activity stays open so the user can try again.
						dismissProgressDialog();
						complain(R.string.toast_no_connect);
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(String result) {
						dismissProgressDialog();
						Gson gson = new GsonBuilder().serializeNulls().create();
						Type type = new TypeToken<BaseResult<Boolean>>() {
						}.getType();
						// Gson returns null for an empty response body, which leads to the
						// unknown-error branch below.
						BaseResult<Boolean> result_pojo = gson.fromJson(result,
								type);
						if (result_pojo != null) {
							// Code 1 finishes with RESULT_OK for the caller, code 2 leaves the
							// screen unchanged, code 3 clears stored data and opens LoginActivity
							// with the stack cleared, and any other code shows an unknown-error
							// message.
							switch (Integer.valueOf(result_pojo.getCode())) {
							case 1:
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								finish();
								break;
							case 2:
								break;
							case 3:
								cleanData();
								toActivityClearAll(LoginActivity.class, null);
								break;
							default:
								complain(getString(R.string.toast_unknown_error));
								break;
							}
						} else {
							complain(R.string.toast_unknown_error);
						}
					}
				});
	}

	/**
	 * 判断当前输入的Tag是否存在.
	 */
	private boolean checkIsExist(String tag) {
		boolean isExist = false;
		for (int i = 0; i < mCardTagList.size(); i++) {
			CardTag cardTag = mCardTagList.get(i);
			// Matching is exact and case-sensitive, and an entry with the current card's id is
			// ignored. For example, "Work" on card 5 is not a conflict while mCard has id 5, but
			// it is a conflict for any other id.
			if (cardTag.getCardTag().equals(tag)
					&& cardTag.getCardId() != mCard.getCardId()) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}
}
