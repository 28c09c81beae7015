package com.fensano.zainar.widget;

import android.content.Context;

import com.fensano.zainar.R;

/**
 * Progress dialog with a message, made and shown by show().
 */
public class CustomProgress extends LoadingDialog {

	public CustomProgress(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * indeterminate is kept for callers: the spinner always turns.
	 */
	public static CustomProgress show(Context context, CharSequence message, boolean indeterminate, boolean cancelable) {
		CustomProgress dialog = new CustomProgress(context, R.style.LoadingDialog);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
}
