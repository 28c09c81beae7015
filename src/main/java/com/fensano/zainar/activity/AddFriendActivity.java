package com.fensano.zainar.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.ClearEditText;

/**
 * 添加好友：按用户名或手机号查找，或从手机通讯录、扫二维码添加
 */
public class AddFriendActivity extends BaseActivity implements TextView.OnEditorActionListener {

	private ClearEditText mEtSearchFriend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		setTitle(getString(R.string.title_add_friend));
		mEtSearchFriend = (ClearEditText) findViewById(R.id.et_search_friend);
		mEtSearchFriend.setOnEditorActionListener(this);
		findViewById(R.id.tv_phone_contact).setOnClickListener(this);
		findViewById(R.id.tv_scan).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_phone_contact:
				toActivity(PhoneContactActivity.class, null);
				break;
			case R.id.tv_scan:
				toActivity(CaptureActivity.class, null);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			String text = mEtSearchFriend.getText().toString().trim();
			if (!StringUtil.isBlank(text)) {
				searchFriendRequest(text, false);
			}
		}
		return false;
	}
}
