/*
 * Lets the user edit a party's total fee and saves it to the server. onCreate reads the current
 * total, the activity id and the per-person fee from the launching intent. initView fills the
 * input with the total and keeps the total field in step with every edit. The save click packs
 * total, activity id and fee into a Party that requestUpdateActivity posts. On a success code the
 * edited total is handed back to the caller as the result and the screen closes.
 */
package com.fensano.zainar.activity.partygroup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Party;
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.ClearEditText;

import java.lang.reflect.Type;

public class TotalFeeActivity extends BaseActivity {

	private static final String TAG = "ActivityTotalFee";

	private ClearEditText mEtTotal;

	private Button mBtnCancel;
	private Button mBtnSave;

	/**
	 * Holds the value last typed. An empty input is stored as -1 by the text watcher, and whatever
	 * is held here is both sent and returned.
	 */
	private int total;
	private int fee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_totalfee);
		total = getIntent().getIntExtra("extra_party_total", 0);
		mActivityId = getIntent().getIntExtra("activity_id", 0);
		// -1 is the default when the caller passes no per-person fee. The value is forwarded
		// unchanged in the update request.
		fee = getIntent().getIntExtra("party_detail_money", -1);
		initView();
	}

	private void initView() {
		setTitle(getString(R.string.text_total));
		enableCancel();
		enableSave();
		mBtnCancel = (Button) findViewById(R.id.btn_title_left_cancel);
		mBtnCancel.setOnClickListener(this);
		mBtnSave = (Button) findViewById(R.id.btn_title_save);
		mBtnSave.setOnClickListener(this);

		mEtTotal = (ClearEditText) findViewById(R.id.et_total);
		// Only a non-negative total is shown. A negative one, such as the -1 default of a blank
		// entry, leaves the field empty instead of showing "-1".
		if (total >= 0) {
			mEtTotal.setText(total + "");
		}
		int totalLength = mEtTotal.getText().toString().trim().length();
		// Puts the cursor after the prefilled digits, for example after "250", so typing appends
		// to them.
		mEtTotal.setSelection(totalLength);
		mEtTotal.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so total always mirrors the field. Clearing the field,
				// including through the clear button, sets total to -1.
				if (StringUtil.isTrimBlank(mEtTotal.getText().toString())) {
					total = -1;
				} else {
					total = Integer.valueOf(mEtTotal.getText().toString().trim());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_title_left_cancel:
				this.finish();
				break;
			case R.id.btn_title_save:
				// The request carries all three values, so the per-person fee read at start is
				// resent unchanged next to the new total.
				Party partyTotal = new Party();
				partyTotal.setTotalFee(total);
				partyTotal.setActivityId(mActivityId);
				partyTotal.setEstimatedFeePerPerson(fee);
				requestUpdateActivity(partyTotal);
				break;
			case R.id.ibtn_clear:
				mEtTotal.setText("");
				break;
		}
	}

	private void requestUpdateActivity(final Party party) {
		showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
		String url = "https://service.example/v1_1_0/api/Activity/UpdateActivity";

		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		LogHelper.i(TAG, "<requestUpdateActivity>--json:" + StringUtil.setObject(party).toString());
		ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(this, Request.Method.POST, url,
				StringUtil.setObject(party), type, false,
				new Response.Listener<BaseResult<String>>() {
					@Override
					public void onResponse(BaseResult<String> response) {
						String data = response.getData();
						String message = response.getMessage();
						String code = response.getCode();
						LogHelper.i(TAG,
								"<getActivityDetail>--<onResponse>--服务器返回的JSon数据： "
										+ " message = "
										+ message);
						LogHelper.i(TAG,
								"<getActivityDetail>--<onResponse>--服务器返回的JSon数据： "
										+ " code = "
										+ code);
						LogHelper.i(TAG,
								"<getActivityDetail>--<onResponse>--服务器返回的JSon数据： "
										+ " data = "
										+ data);
						// Code 1 hands the saved total back under the same extra key it arrived
						// with. Code 2 shows the server's own message. Code 3 clears local data
						// and opens LoginActivity through toActivityClearAll.
						if ("1".equals(code)) {
							Intent intent = new Intent();
							intent.putExtra("extra_party_total", total);
							setResult(RESULT_OK, intent);
							TotalFeeActivity.this.finish();
						} else if ("2".equals(code)) {
							complain(message);

						} else if ("3".equals(code)) {
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
						// The dialog closes after every response code. On a network failure the
						// error listener closes it before volleyError handles the error.
						dismissProgressDialog();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						volleyError(error);

					}
				});
		VolleyUtil.addRequest(request, this);

	}
}
