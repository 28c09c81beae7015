/*
 * Offers two ways to find a group: typing a group number or opening the QR scanner. A text watcher
 * shows or hides the clear button based on the input length. The editor action fires the search
 * with dashes removed, shows a progress dialog and calls searchGroupRequest.
 */
package com.fensano.zainar.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.ClearEditText;

public class SearchGroupActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener{
	
	private ClearEditText mEtSearchGroupByGroupNumber;
	private ImageButton mIbtnClear;
	private RelativeLayout mRlSearchGroupByQRCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_group);
		initView();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
        switch (v.getId()) {
            // Emptying the field also fires the text watcher, which updates the clear button.
            case R.id.ibtn_clear:
            	mEtSearchGroupByGroupNumber.setText("");
                break;
            case R.id.rlyt_search_group_by_qr_code:
            	// The QR option opens CaptureActivity without extras.
            	toActivity(CaptureActivity.class,null);
                break;
            default:
                break;
        }
	}

	/**
	 * Description:初始化视图
	 */
	private void initView() {
		setTitle(getString(R.string.title_search_group));
		
		mEtSearchGroupByGroupNumber = (ClearEditText) findViewById(R.id.et_search_group_by_group_number);
		mEtSearchGroupByGroupNumber.setOnEditorActionListener(this);

		mRlSearchGroupByQRCode = (RelativeLayout) findViewById(R.id.rlyt_search_group_by_qr_code);
		mRlSearchGroupByQRCode.setOnClickListener(this);

		mIbtnClear = (ImageButton) findViewById(R.id.ibtn_clear);
		mIbtnClear.setOnClickListener(this);
		mEtSearchGroupByGroupNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Visibility is driven only by the new text length passed to setClearVisiable.
				setClearVisiable(mIbtnClear, s.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}	

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The event is null when the keyboard's action button sends the action. A hardware Enter
		// is accepted only on key down, so its key-up event cannot trigger a second search.
		if (event == null || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (!StringUtil.isBlank(mEtSearchGroupByGroupNumber.getText().toString().trim())) {
				// Dashes are removed after trimming, so input like "123-456" is searched as
				// "123456".
				String groupNumber = mEtSearchGroupByGroupNumber.getText().toString().trim().replace("-", "");
				showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
				searchGroupRequest(groupNumber, false);
			}
		}
		// Returning false leaves the event unconsumed, so the default editor handling still runs.
		return false;
	}
}
