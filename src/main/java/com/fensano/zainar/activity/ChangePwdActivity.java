package com.fensano.zainar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fensano.zainar.R;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.ClearEditText;

/**
 * 修改密码：输入旧密码和新密码，成功后关闭
 */
public class ChangePwdActivity extends BaseActivity {

	private ClearEditText mEtOldPassword;
	private ClearEditText mEtPassword;
	private ClearEditText mEtConfirmPWD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		setTitle(getString(R.string.title_change_pwd));
		mEtOldPassword = (ClearEditText) findViewById(R.id.et_old_password);
		mEtPassword = (ClearEditText) findViewById(R.id.et_password);
		mEtConfirmPWD = (ClearEditText) findViewById(R.id.et_confirm_password);
		((Button) findViewById(R.id.btn_submit)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_submit) {
			String strOldPWD = mEtOldPassword.getText().toString().trim();
			if (!StringUtil.isNotBlank(strOldPWD)) {
				mEtOldPassword.requestFocus();
				mEtOldPassword.setError(getString(R.string.error_pwd_empty));
			} else {
				// 有旧密码时，成功后 changePwdRequest 关闭本页
				submitNewPassword(strOldPWD, mEtPassword, mEtConfirmPWD, -1);
			}
		}
	}
}
