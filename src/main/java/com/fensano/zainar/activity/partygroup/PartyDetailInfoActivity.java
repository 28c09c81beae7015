/*
 * Edits a party's free-text remark and per-person fee, prefilled from the caller's bundle, and
 * returns both as trimmed strings. Confirm sends them back with result code 4035. Cancel finishes
 * without setting a result, so the caller gets the default canceled result.
 */
package com.fensano.zainar.activity.partygroup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.manager.ChineseOrEnglishTextWatcher;
import com.fensano.zainar.widget.ClearEditText;

public class PartyDetailInfoActivity extends BaseActivity implements View.OnClickListener {

	private ClearEditText mEtPartyDetailInfo;
	private ClearEditText mEtMoney;
	private String mRemark;
	private String mEstimatedFeePerPerson;
	private Button mBtnComfirm;
	private Button mBtnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_detail_info);
		Bundle bundle = getBundle();
		if(bundle != null){
			mRemark = bundle.getString("party_detail_info");
			mEstimatedFeePerPerson = bundle.getString("party_detail_money");
		}
		initView();
	}

	private void initView() {
		enableCancel();
		enableConfirm();
		setTitle(getString(R.string.title_party_detail_info));
		mEtPartyDetailInfo = (ClearEditText) findViewById(R.id.et_info);
		// The remark field is capped by the text watcher at 2000.
		mEtPartyDetailInfo.addTextChangedListener(new ChineseOrEnglishTextWatcher(mEtPartyDetailInfo, 2000));
		mEtMoney = (ClearEditText) findViewById(R.id.et_money);
		mBtnComfirm = (Button) findViewById(R.id.btn_title_confirm);
		mBtnCancel = (Button) findViewById(R.id.btn_title_left_cancel);
		mBtnCancel.setOnClickListener(this);
		mBtnComfirm.setOnClickListener(this);

		mEtPartyDetailInfo.setText(mRemark);
		// A non-empty fee must be an integer string, or Integer.valueOf throws; a negative fee
		// such as "-1" is not shown, so the field starts empty.
		if(!TextUtils.isEmpty(mEstimatedFeePerPerson)){
			if(Integer.valueOf(mEstimatedFeePerPerson) >= 0){
				mEtMoney.setText(mEstimatedFeePerPerson);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.btn_title_left_cancel:
			finish();
			break;
		case R.id.btn_title_confirm:
			savePartyInfo();
			break;
		}
	}

	private void savePartyInfo() {
		String partyInfo = mEtPartyDetailInfo.getText().toString().trim();
		// The fee is returned as raw text, not checked as a number, so an empty string is
		// possible.
		String momey = mEtMoney.getText().toString().trim();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("party_detail_info", partyInfo);
		bundle.putString("party_detail_money", momey);
		intent.putExtras(bundle);
		// Uses the same keys as the incoming bundle, so the caller can read the result the way it
		// wrote the extras.
		setResult(4035, intent);
		finish();
	}
}
