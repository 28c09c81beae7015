package com.fensano.zainar.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress dialog: a spinner with an optional message below it.
 */
public class LoadingDialog extends Dialog {

	private TextView mTvMessage;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		mTvMessage = new TextView(context);
		mTvMessage.setVisibility(TextView.GONE);
		layout.addView(mTvMessage);
		setContentView(layout);
	}

	public void setMessage(CharSequence message) {
		mTvMessage.setText(message);
		mTvMessage.setVisibility(message == null || message.length() == 0 ? TextView.GONE : TextView.VISIBLE);
	}
}
