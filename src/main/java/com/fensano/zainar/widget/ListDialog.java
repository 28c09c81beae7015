package com.fensano.zainar.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog listing items with a title and one button that closes it. A tap on an item calls the
 * listener with the item's index; the dialog stays open until the listener dismisses it.
 */
public class ListDialog {

	private Context mContext;
	private DialogInterface.OnClickListener mListener;
	private AlertDialog mDialog;
	private CharSequence[] mItems;
	private String mTitle, mBtnMsg;

	public ListDialog(Context context, DialogInterface.OnClickListener listener) {
		mContext = context;
		mListener = listener;
	}

	public void setItems(CharSequence[] items) {
		mItems = items;
	}

	public void setBtnMsg(String msg) {
		mBtnMsg = msg;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void show() {
		// 每次显示时按当前的条目重新生成，按钮不回调监听，只关闭
		mDialog = new AlertDialog.Builder(mContext).setTitle(mTitle).setItems(mItems, mListener)
				.setNegativeButton(mBtnMsg, null).create();
		mDialog.show();
	}

	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
