package com.fensano.zainar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fensano.zainar.R;
import com.fensano.zainar.widget.ClearEditText;

/**
 * 找回密码：验证手机号后设置新密码，成功后自动登录
 */
public class FindPwdActivity extends BaseActivity {

	private ClearEditText mEtPassword;
	private ClearEditText mEtConfirmPWD;
	private int mUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		Bundle bundle = getBundle();
		if (bundle != null) {
			mUserId = bundle.getInt("id");
			// changePwdRequest 成功后用它登录
			userName = bundle.getString("user_name");
		}
		setTitle(getString(R.string.title_find_pwd));
		mEtPassword = (ClearEditText) findViewById(R.id.et_password);
		mEtConfirmPWD = (ClearEditText) findViewById(R.id.et_confirm_password);
		((Button) findViewById(R.id.btn_submit)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_submit) {
			// 旧密码为空表示忘记密码
			submitNewPassword("", mEtPassword, mEtConfirmPWD, mUserId);
		}
	}
}
