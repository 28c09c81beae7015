/*
 * Variant of the three-button dialog on the same layout: the first button takes its label from the
 * argument, the second is shown only when its text is not blank, and the third always carries
 * fixed text in red. All visible buttons report to one listener.
 */
package com.fensano.zainar.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.fensano.zainar.R;
import com.fensano.zainar.util.StringUtil;

public class ThreeOptionForCallDialog extends Dialog implements View.OnClickListener {

	private ThreeOptionDialogButtonListener mListener;
	private Button mBtnFirst;
	private Button mBtnSecond;
	private Button mBtnThrid;

	public ThreeOptionForCallDialog(Context context, int theme,
			ThreeOptionDialogButtonListener listener, String first,
			String second) {
		super(context, theme);
		setContentView(R.layout.dialog_three_option);
		mListener = listener;
		mBtnFirst = (Button) findViewById(R.id.btn_first_option);
		mBtnSecond = (Button) findViewById(R.id.btn_second_option);
		mBtnThrid = (Button) findViewById(R.id.btn_third_option);
		mBtnFirst.setText(first);
		// Blank second text hides the button with GONE, so it takes no space and gets no click
		// listener.
		if (StringUtil.isNotBlank(second)) {
			mBtnSecond.setText(second);
			mBtnSecond.setOnClickListener(this);
		} else {
			mBtnSecond.setVisibility(View.GONE);
		}
		// The third label ignores any caller text; it is fixed here.
		mBtnThrid.setText("取消");
		mBtnThrid.setTextColor(Color.RED);
		mBtnFirst.setOnClickListener(this);
		mBtnThrid.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The listener receives the clicked button and tells the buttons apart by its id.
		mListener.onClick(v);
	}

	public interface ThreeOptionDialogButtonListener {
		public void onClick(View view);
	}

}
