/*
 * Activity for creating a new card or editing or deleting one passed in the intent extra "card".
 * initView binds eight text fields, fills them from the existing card, and wires the confirm and
 * delete buttons. On confirm the input is validated and checked against mCardTagList, which
 * getMyCardTag fills. initCard then copies the fields into mCard, and getRequest posts it to the
 * create or the update URL, depending on isCreated. Both the save and the delete responses finish
 * with RESULT_OK on code "1", and on code "3" they clear data and jump to LoginActivity.
 */
package com.fensano.zainar.activity.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.manager.ChineseOrEnglishTextWatcher;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Card;
import com.fensano.zainar.net.pojo.CardTag;
import com.fensano.zainar.net.pojo.FormativeCard;
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.ClearEditText;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.TwoButtonDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NewFormativeCardActivity extends BaseActivity {
	private ClearEditText mEtTag, mEtName, mEtPosition, mEtCompany, mEtAddress, mEtCellphone, mEtTellphone,
			mEtEmail;
	private Button mBtnConfirm, mBtnDelete;
	private TextView mTvTitle;
	private ProgressBar mProgressBar;
	private CustomDialog mDeleteDlg;
	private LinearLayout mLlDelete;
	private Card mCard;
	private Context mContext;
	private TwoButtonDialog mDialog;
	/**
	 * True only when no card arrived in the intent; getRequest uses it to pick CreateCard over
	 * UpdateMyCard.
	 */
	private boolean isCreated = false;
	/**
	 * Holds the edited card's id as a string and is sent as the list's toString, so id 42 gives
	 * the body "[42]".
	 */
	private List<String> mDeleteId = new ArrayList<String>();
	/**
	 * Tags of the user's cards, consulted by checkIsExist to reject a tag already used by another
	 * card.
	 */
	private List<CardTag> mCardTagList = new ArrayList<CardTag>();
	/**
	 * Read from the bundle key "card_edit" in initView.
	 */
	private boolean mIsEdit = false;
	private static String TAG="NewFormativeCard";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_formative_card);
		mContext = this;
		initView();
		// Runs after initView, so mCard already exists; checkIsExist only sees the tags this call
		// has put into mCardTagList.
		getMyCardTag(mCardTagList);
	}

	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_title);
		mEtTag = (ClearEditText) findViewById(R.id.et_tag);
		// Each field gets its own watcher with the same limit of 30.
		mEtTag.addTextChangedListener(new ChineseOrEnglishTextWatcher(mEtTag, 30));
		mEtName = (ClearEditText) findViewById(R.id.et_name);
		mEtName.addTextChangedListener(new ChineseOrEnglishTextWatcher(mEtName, 30));
		mEtPosition = (ClearEditText) findViewById(R.id.et_position);
		mEtPosition.addTextChangedListener(new ChineseOrEnglishTextWatcher(mEtPosition, 30));
		mEtCompany = (ClearEditText) findViewById(R.id.et_company);
		mEtCompany.addTextChangedListener(new ChineseOrEnglishTextWatcher(mEtCompany, 30));
		mEtAddress = (ClearEditText) findViewById(R.id.et_address);
		mEtAddress.addTextChangedListener(new ChineseOrEnglishTextWatcher(mEtAddress, 30));
		mEtCellphone = (ClearEditText) findViewById(R.id.et_cellphone);
		mEtCellphone.addTextChangedListener(new ChineseOrEnglishTextWatcher(mEtCellphone, 30));
		mEtTellphone = (ClearEditText) findViewById(R.id.et_tellphone);
		mEtTellphone.addTextChangedListener(new ChineseOrEnglishTextWatcher(mEtTellphone, 30));
		mEtEmail = (ClearEditText) findViewById(R.id.et_email);
		mEtEmail.addTextChangedListener(new ChineseOrEnglishTextWatcher(mEtEmail, 30));
		mBtnDelete = (Button) findViewById(R.id.btn_delete);
		mLlDelete = (LinearLayout) findViewById(R.id.ll_delete);
		// A null extra means create mode; otherwise the passed card is edited in place and later
		// sent back in full.
		mCard = (Card) getIntent().getSerializableExtra("card");
		Bundle bundle = getBundle();
		if (bundle != null) {
			mIsEdit = bundle.getBoolean("card_edit");
		}
		if (mCard == null) {
			isCreated = true;
			// A fresh card gets type 1 and an empty FormativeCard, so initCard can call
			// getFormativeCard without a null check.
			mCard = new Card();
			FormativeCard formativeCard = new FormativeCard();
			mCard.setCardType(1);
			mCard.setFormativeCard(formativeCard);
			mTvTitle.setText(R.string.title_new_card);
		} else {
			// Edit mode shows the delete row and records the card id for deleteRequest.
			mLlDelete.setVisibility(View.VISIBLE);
			mDeleteId.add(mCard.getCardId() + "");
			if (StringUtil.isNotBlank(mCard.getCardTag())) {
				// The title becomes the tag followed by the edit text, but only when the tag is
				// not blank; blank values leave their fields empty.
				mTvTitle.setText(mCard.getCardTag() + getString(R.string.text_edit));
				mEtTag.setText(mCard.getCardTag());
			}
			if (StringUtil.isNotBlank(mCard.getFormativeCard().getName())) {
				mEtName.setText(mCard.getFormativeCard().getName());
			}
			if (StringUtil.isNotBlank(mCard.getFormativeCard().getPosition())) {
				mEtPosition.setText(mCard.getFormativeCard().getPosition());
			}
			if (StringUtil.isNotBlank(mCard.getFormativeCard().getCompany())) {
				mEtCompany.setText(mCard.getFormativeCard().getCompany());
			}
			if (StringUtil.isNotBlank(mCard.getFormativeCard().getAddress())) {
				mEtAddress.setText(mCard.getFormativeCard().getAddress());
			}
			if (StringUtil.isNotBlank(mCard.getFormativeCard().getCellphone())) {
				mEtCellphone.setText(mCard.getFormativeCard().getCellphone());
			}
			if (StringUtil.isNotBlank(mCard.getFormativeCard().getTelephone())) {
				mEtTellphone.setText(mCard.getFormativeCard().getTelephone());
			}
			if (StringUtil.isNotBlank(mCard.getFormativeCard().getEMail())) {
				mEtEmail.setText(mCard.getFormativeCard().getEMail());
			}
		}
		enableConfirm();
		mBtnConfirm = (Button) findViewById(R.id.btn_title_confirm);
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and only the first failing field gets focus and an error;
				// later fields are not checked on that click.
				if (TextUtils.isEmpty(mEtTag.getText().toString().trim())) {
					mEtTag.requestFocus();
					mEtTag.setError(getString(R.string.error_card_tag_empty));
				} else if (TextUtils.isEmpty(mEtName.getText().toString().trim())) {
					mEtName.requestFocus();
					mEtName.setError(getString(R.string.error_name_empty));
				} else if (11 != mEtCellphone.getText().toString().trim().length()) {
					mEtCellphone.requestFocus();
					mEtCellphone.setError(getString(R.string.error_phone_empty));
				} else if (!TextUtils.isEmpty(mEtEmail.getText().toString().trim())
						&& !StringUtil.isEmail(mEtEmail.getText().toString().trim())) {
					mEtEmail.requestFocus();
					mEtEmail.setError(getString(R.string.error_email));
				} else {
					String tag = mEtTag.getText().toString().trim();
					// The tag is checked last, after all field errors are cleared; a duplicate
					// only shows a message and nothing is saved.
					if (checkIsExist(tag)) {
						complain(getString(R.string.toast_tag_exist));
					} else {
						initCard();
					}
				}
			}
		});
		mBtnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteDlg();
			}
		});
	}

	/**
	 * Returns true when some other card already has exactly this tag (case-sensitive equals). An
	 * entry with the same card id as mCard is skipped, so an edited card can keep its own tag.
	 */
	private boolean checkIsExist(String tag) {
		boolean isExist = false;
		for (int i = 0; i < mCardTagList.size(); i++) {
			CardTag cardTag = mCardTagList.get(i);
			if (cardTag.getCardTag().equals(tag)) {
				if (cardTag.getCardId() == mCard.getCardId()) {
					continue;
				} else {
					isExist = true;
					break;
				}
			}
		}
		return isExist;
	}

	/**
	 * 点击删除按钮后显示删除确认对话框
	 */
	private void showDeleteDlg() {
		// The dialog is built on first use and reused afterwards; confirm dismisses it before
		// deleteRequest starts.
		if (mDeleteDlg == null) {
			mDeleteDlg = new CustomDialog(this);
			mDeleteDlg.setTitle(R.string.dialog_tips);
			mDeleteDlg.setMessage(R.string.dialog_delete_card);
			mDeleteDlg.setPositiveButton(R.string.text_confirm, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDeleteDlg.dismiss();
					deleteRequest();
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
		mDeleteDlg.show();
	}

	private void getTwoButtonDialog() {
		// A new dialog is built only when none is showing, so repeated calls don't stack dialogs;
		// its confirm button also leads to deleteRequest.
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = new TwoButtonDialog(mContext, R.style.NormalDialog, new TwoButtonDialog.TwoButtonDialogButtonListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btn_confirm:
						mDialog.dismiss();
						deleteRequest();
						break;
					case R.id.btn_cancel:
						mDialog.dismiss();
						break;
					default:
						break;
					}

				}
			}, getString(R.string.dialog_delete_card));
			mDialog.show();
		}
	}

	protected void deleteRequest() {
		// The modal progress dialog blocks input until a response or error dismisses it.
		showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
		String url = "https://cards.example/v1_1_0/api/BusinessCard/DeleteFromMyCards";
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(mContext, Request.Method.POST, url,
				mDeleteId.toString(), type, false, new Response.Listener<BaseResult<String>>() {

					@Override
					public void onResponse(BaseResult<String> result) {
						dismissProgressDialog();
						String msg = result.getMessage();
						String code = result.getCode();
						String data = result.getData();
						// Code "1" returns RESULT_OK to the caller; "2" is ignored here; "3"
						// clears stored data and restarts at LoginActivity with the task cleared.
						if ("1".equals(code)) {
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							finish();
						} else if ("2".equals(code)) {
						} else if ("3".equals(code)) {
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							// Any other code only dismisses the progress dialog again and shows
							// nothing.
							dismissProgressDialog();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						dismissProgressDialog();
						// Network failures are passed to volleyError after the progress dialog is
						// closed.
						volleyError(arg0);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

	/**
	 * Called only after the confirm checks pass; it overwrites every field of mCard with the
	 * trimmed text, including empty optional ones, then sends it.
	 */
	protected void initCard() {
		mCard.setCardTag(mEtTag.getText().toString().trim());
		mCard.getFormativeCard().setName(mEtName.getText().toString().trim());
		mCard.getFormativeCard().setPosition(mEtPosition.getText().toString().trim());
		mCard.getFormativeCard().setCompany(mEtCompany.getText().toString().trim());
		mCard.getFormativeCard().setAddress(mEtAddress.getText().toString().trim());
		mCard.getFormativeCard().setCellphone(mEtCellphone.getText().toString().trim());
		mCard.getFormativeCard().setTelephone(mEtTellphone.getText().toString().trim());
		mCard.getFormativeCard().setEMail(mEtEmail.getText().toString().trim());
		getRequest();
	}

	/**
	 * 创建或更新卡片的请求
	 */

	private void getRequest() {
		// The save shows progress in the title bar rather than a modal dialog, so it is hidden
		// again in both listeners.
		showProgressBar(mTvTitle, mProgressBar);
		String url;
		if (isCreated) {
			url = "https://cards.example/v1_1_0/api/BusinessCard/CreateCard"; // 创建名片URL地址
		} else {
			url = "https://cards.example/v1_1_0/api/BusinessCard/UpdateMyCard"; // 更新名片URL地址
		}

		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		// The same StringUtil.setObject(mCard) result that is logged here is sent as the request
		// body.
		LogHelper.i(TAG, "<getRequest>--json:" + StringUtil.setObject(mCard).toString());
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(mContext, Request.Method.POST, url,
				StringUtil.setObject(mCard), type, false, new Response.Listener<BaseResult<String>>() {

					@Override
					public void onResponse(BaseResult<String> result) {
						dismissProgressBar(mTvTitle, mProgressBar);
						String data = result.getData();
						String msg = result.getMessage();
						String code = result.getCode();
						// Code "1" finishes with RESULT_OK, "2" shows the server's message, "3"
						// forces a new login, and any other code shows a generic error.
						if ("1".equals(code)) {
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							finish();
						} else if ("2".equals(code)) {
							complain(msg);
						} else if ("3".equals(code)) {
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On failure the title progress is hidden before volleyError handles the
						// error, so the user can retry.
						dismissProgressBar(mTvTitle, mProgressBar);
						volleyError(arg0);
					}
				});
		VolleyUtil.addRequest(request, this);
	}

}
