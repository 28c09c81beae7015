/*
 * Lets the user change the tag of one card, passed in under the "card" extra, or delete that card,
 * each through a POST to the server. onCreate loads the layout and wires the views in initView,
 * then passes mCardTagList to getMyCardTag; checkIsExist later scans that list to reject a tag
 * another card already uses. Confirm trims the field, writes the tag into mCard and posts the
 * whole card in getRequest. Delete goes through a confirmation dialog to deleteRequest, which
 * posts mDeleteId. Both calls return RESULT_OK and finish on code "1", and on "3" clear data and
 * open the login screen with the back stack cleared.
 */
package com.fensano.zainar.activity.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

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
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.ClearEditText;
import com.fensano.zainar.widget.CustomDialog;
import com.fensano.zainar.widget.TwoButtonDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PictureEditActivity extends BaseActivity {
	private static String TAG = PictureEditActivity.class.getSimpleName();

	private Button mBtnConfirm;
	private ClearEditText mEtTag;
	private Button mBtnDelete;
	private Context mContext;
	private Card mCard;
	/**
	 * Holds only this card's id as a string, added once in initView; deleteRequest sends its
	 * toString(), so for id 12 the request body is "[12]".
	 */
	private List<String> mDeleteId = new ArrayList<String>();
	private CustomDialog mDeleteDlg;
	/**
	 * Scanned by checkIsExist; while it is empty, no tag counts as already taken.
	 */
	private List<CardTag> mCardTagList = new ArrayList<CardTag>();
	private TwoButtonDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_edit);
		mContext = this;
		initView();
		getMyCardTag(mCardTagList);
	}

	/**
	 * 页面初始化
	 */
	private void initView() {
		mEtTag = (ClearEditText) findViewById(R.id.et_tag);
		mEtTag.addTextChangedListener(new ChineseOrEnglishTextWatcher(mEtTag, 30));
		mBtnDelete = (Button) findViewById(R.id.btn_delete);
		// The "card" extra must be present, because every later step dereferences mCard.
		mCard = ((Card) getIntent().getSerializableExtra("card"));

		// Title and field are filled only when the card already has a non-blank tag; otherwise the
		// field starts empty.
		if (StringUtil.isNotBlank(mCard.getCardTag())) {
			setTitle(mCard.getCardTag() + "编辑");
			mEtTag.setText(mCard.getCardTag());
		}

		// Concatenating with "" turns the numeric card id into the string form the delete body
		// uses.
		mDeleteId.add("" + mCard.getCardId());

		enableConfirm();

		mBtnConfirm = (Button) findViewById(R.id.btn_title_confirm);
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A field that is blank after trimming shows an error on the field and sends
				// nothing.
				if (StringUtil.isNotBlank(mEtTag.getText().toString().trim())) {
					String tag = mEtTag.getText().toString().trim();

					if (checkIsExist(tag)) {
						complain(getString(R.string.toast_tag_exist));
					} else {
						// mCard is changed before the request is sent, so if the request fails,
						// the in-memory card keeps the new tag.
						mCard.setCardTag(tag);
						getRequest();
					}
				} else {
					mEtTag.requestFocus();
					mEtTag.setError(getString(R.string.error_card_tag_empty));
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
	 * 显示删除对话框
	 */
	private void showDeleteDlg() {
		// Built on the first tap only and reused after that, so its listeners are attached once.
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

	/**
	 * 删除我的名片 弹出Dialog
	 */
	private void getTwoButtonDialog() {
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = new TwoButtonDialog(mContext, R.style.NormalDialog, new TwoButtonDialog.TwoButtonDialogButtonListener() {

				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.btn_confirm:
						mDialog.dismiss();
						deleteRequest();
						break;

					case R.id.btn_cancel:
						mDialog.dismiss();
						break;
					}
				}
			}, getString(R.string.dialog_delete_card));
			mDialog.show();
		}
	}

	/**
	 * 删除我的名片请求
	 */
	protected void deleteRequest() {
		// The progress dialog shown here is dismissed in both the success and error listeners.
		showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));

		String url = "https://cards.example/v1_1_0/api/BusinessCard/DeleteFromMyCards";
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();

		final ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(mContext, Request.Method.POST, url, mDeleteId.toString(), type,
				false, new Response.Listener<BaseResult<String>>() {

			@Override
			public void onResponse(BaseResult<String> response) {
				LogHelper.i(TAG, "<deleteRequest>--<onResponse>--服务器返回的JSon数据： arg0 = " + response);
				dismissProgressDialog();
				String message = response.getMessage();
				String code = response.getCode();
				String data = response.getData();
				LogHelper.i(TAG, "<deleteRequest>--<onResponse>--服务器返回的JSon数据：  message = " + message);
				LogHelper.i(TAG, "<deleteRequest>--<onResponse>--服务器返回的JSon数据：  code = " + code);
				LogHelper.i(TAG, "<deleteRequest>--<onResponse>--服务器返回的JSon数据：  data = " + data);

				// "1" hands RESULT_OK back to the caller and closes the screen; "3" clears session
				// data and restarts at login; any other code only dismisses the progress dialog
				// again.
				if ("1".equals(code)) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				} else if ("2".equals(code)) {
				} else if ("3".equals(code)) {
					// 重新登陆
					cleanData();
					toActivityClearAll(LoginActivity.class, null);
				} else {
					dismissProgressDialog();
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

	/**
	 * 更改名片标签请求
	 */
	private void getRequest() {
		showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));

		String url = "https://cards.example/v1_1_0/api/BusinessCard/UpdateMyCard";
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();

		// The logged JSON is the body sent below: the whole card, already carrying the new tag.
		LogHelper.i(TAG, "<getRequest>--json:" + StringUtil.setObject(mCard).toString());

		final ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(mContext, Request.Method.POST, url, StringUtil.setObject(mCard), type, false, new Response.Listener<BaseResult<String>>() {

			@Override
			public void onResponse(BaseResult<String> response) {
				dismissProgressDialog();
				String data = response.getData();
				String message = response.getMessage();
				String code = response.getCode();
				LogHelper.i(TAG, "<getRequest>--<onResponse>--服务器返回的JSon数据：  message = " + message);
				LogHelper.i(TAG, "<getRequest>--<onResponse>--服务器返回的JSon数据：  code = " + code);
				LogHelper.i(TAG, "<getRequest>--<onResponse>--服务器返回的JSon数据：  data = " + data);

				// Same branching as deleteRequest, except that unmatched codes do nothing beyond
				// the dismiss above.
				if ("1".equals(code)) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				} else if ("2".equals(code)) {
				} else if ("3".equals(code)) {
					// 重新登录
					cleanData();
					toActivityClearAll(LoginActivity.class, null);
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

	/**
	 * 检查名片标签是否已被其他名片使用
	 */
	private boolean checkIsExist(String title) {
		boolean isExist = false;
		// Linear scan. A match needs an equal tag string (case-sensitive) and a different card id,
		// so keeping a card's own tag is allowed. For example, with (tag "Work", id 5) in the
		// list, card 5 may save "Work", while card 7 is rejected.
		for (int i = 0; i < mCardTagList.size(); i++) {
			CardTag cardTag = mCardTagList.get(i);
			if (cardTag.getCardTag().equals(title) && cardTag.getCardId() != mCard.getCardId()) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}
}
