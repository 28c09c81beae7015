/*
 * Confirm-and-cancel dialog with a title, on its own layout; both buttons report to the one
 * listener passed in, which tells them apart by the clicked view and handles any dismissal.
 */
package com.fensano.zainar.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fensano.zainar.R;

public class TwoButtonCheckMSGDialog extends Dialog implements View.OnClickListener {

	private TwoButtonCheckMsgDialogButtonListener mListener;
	private Button mBtnConfirm;
	private Button mBtnCancel;
	private TextView mTvTitle;

	public TwoButtonCheckMSGDialog(Context context, int theme,
			TwoButtonCheckMsgDialogButtonListener listener, String title) {
		super(context, theme);
		setContentView(R.layout.dialog_two_button_check_msg);
		mListener = listener;
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mTvTitle = (TextView) findViewById(R.id.tv_dialog_title);
		// The title is set only here; no method changes it afterwards.
		mTvTitle.setText(title);
		mBtnConfirm.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons arrive here, so the listener must check which view was clicked.
		mListener.onClick(v);
	}

	public interface TwoButtonCheckMsgDialogButtonListener {
		public void onClick(View view);
	}

}
