package com.fensano.zainar.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fensano.zainar.net.pojo.ListContent;

import java.util.List;

/**
 * Dialog with a single-choice list of ListContent, checked as their isChecked says. Picking an item
 * moves the check; the positive button passes the checked item (null when none) to the listener.
 */
public class ListRadioDialog {

	private Context mContext;
	private OnPositiveClickListener mListener;
	private AlertDialog mDialog;
	private List<ListContent> mItems;
	private String mTitle, mNegative, mPositive;

	public interface OnPositiveClickListener {
		void onPositiveClick(ListContent content);
	}

	public ListRadioDialog(Context context, OnPositiveClickListener listener) {
		mContext = context;
		mListener = listener;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setButton(String negative, String positive) {
		mNegative = negative;
		mPositive = positive;
	}

	public void setItems(List<ListContent> items) {
		mItems = items;
	}

	public boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}

	public void show() {
		CharSequence[] texts = new CharSequence[mItems.size()];
		int checked = -1;
		for (int i = 0; i < mItems.size(); i++) {
			texts[i] = mItems.get(i).text;
			if (mItems.get(i).isChecked) {
				checked = i;
			}
		}
		mDialog = new AlertDialog.Builder(mContext).setTitle(mTitle)
				.setSingleChoiceItems(texts, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (int i = 0; i < mItems.size(); i++) {
							mItems.get(i).isChecked = i == which;
						}
					}
				}).setNegativeButton(mNegative, null)
				.setPositiveButton(mPositive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ListContent content = null;
						for (ListContent item : mItems) {
							if (item.isChecked) {
								content = item;
							}
						}
						mListener.onPositiveClick(content);
					}
				}).create();
		mDialog.show();
	}
}
