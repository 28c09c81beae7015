package com.fensano.zainar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fensano.zainar.R;
import com.fensano.zainar.manager.ChineseOrEnglishTextWatcher;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.ClearEditText;

/**
 * 修改名称，新名称通过 "new_name" 返回给调用者，由调用者提交
 * change_name_type：0 昵称，1 聚会小组名称，2 通话小组名称
 */
public class ChangeNameActivity extends BaseActivity {

	private ClearEditText mEtName;
	private int mChangeNameType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_name);
		String oldName = null;
		Bundle bundle = getBundle();
		if (bundle != null) {
			mChangeNameType = bundle.getInt("change_name_type");
			oldName = bundle.getString("old_name");
		}
		setTitle(getString(mChangeNameType == 0 ? R.string.hint_input_nickname : R.string.hint_input_group_name));
		enableSave();
		((Button) findViewById(R.id.btn_title_save)).setOnClickListener(this);
		mEtName = (ClearEditText) findViewById(R.id.et_name);
		mEtName.addTextChangedListener(new ChineseOrEnglishTextWatcher(mEtName, mInputNameNum));
		mEtName.setText(oldName);
		mEtName.setSelection(mEtName.getText().length());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_title_save) {
			String name = mEtName.getText().toString().trim();
			if (!StringUtil.isNotBlank(name)) {
				mEtName.requestFocus();
				mEtName.setError(getString(mChangeNameType == 0 ? R.string.error_name_empty : R.string.error_groupname_empty));
			} else {
				Intent intent = new Intent();
				intent.putExtra("new_name", name);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
}
