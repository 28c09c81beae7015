/*
 * Confirm-and-cancel dialog on its own layout, with a method to relabel the confirm button after
 * construction; both buttons report to one listener that receives the clicked view.
 */
package com.fensano.zainar.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fensano.zainar.R;

public class TwoButtonDialog extends Dialog implements View.OnClickListener {

	private TwoButtonDialogButtonListener mListener;
	private Button mBtnConfirm;
	private Button mBtnCancel;
	private TextView mTvTitle;

	public TwoButtonDialog(Context context, int theme,
			TwoButtonDialogButtonListener listener, String title) {
		super(context, theme);
		setContentView(R.layout.dialog_two_button);
		mListener = listener;
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mTvTitle = (TextView) findViewById(R.id.tv_dialog_title);
		// The title is set once; only the confirm label can change later.
		mTvTitle.setText(title);
		mBtnConfirm.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		mListener.onClick(v);
	}

	/**
	 * Only the confirm button's text can be changed; the cancel button keeps the layout's text.
	 */
	public void setConfirmButtonText(String str) {
		mBtnConfirm.setText(str);
	}

	public interface TwoButtonDialogButtonListener {
		public void onClick(View view);
	}

}
