/*
 * Popup menu with up to three text rows, each with an optional left icon. The constructor inflates
 * a layout, hides rows whose text is empty, attaches icons and wires every row to one
 * caller-supplied click listener. setText can relabel rows later but never hides or reshows them.
 * The popup is focusable and sized to its content.
 */
package com.fensano.zainar.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fensano.zainar.R;

public class ThreeOptionMenuPopupWindow extends PopupWindow {

	private Context mContext;
	private View mMenuView;
	private TextView mTvFirstOption;
	private TextView mTvSecondOption;
	private TextView mTvThirdOption;

	/**
	 * Only non-empty strings replace labels; null or empty leaves the current text and visibility,
	 * so a row hidden at construction stays hidden.
	 */
	public void setText(String first, String second, String third) {
		if (!TextUtils.isEmpty(first)) {
			mTvFirstOption.setText(first);
		}
		if (!TextUtils.isEmpty(second)) {
			mTvSecondOption.setText(second);
		}
		if (!TextUtils.isEmpty(third)) {
			mTvThirdOption.setText(third);
		}
	}

	/**
	 * There is no explicit super call, so PopupWindow's no-argument constructor runs; the context
	 * is used only for inflation and resources.
	 */
	public ThreeOptionMenuPopupWindow(Context context,
			View.OnClickListener itemsOnClick, String first, String second,
			String third, int firstDrawable, int secondDrawable,
			int thirdDrawable) {

		LayoutInflater inflater = LayoutInflater.from(context);
		mMenuView = inflater.inflate(R.layout.layout_three_option_popup, null);

		mContext = context;

		mTvFirstOption = (TextView) mMenuView.findViewById(R.id.first_option);
		mTvSecondOption = (TextView) mMenuView.findViewById(R.id.second_option);
		mTvThirdOption = (TextView) mMenuView.findViewById(R.id.third_option);

		// TextUtils.isEmpty treats both null and "" as empty; a string of spaces still shows the
		// row.
		if (!TextUtils.isEmpty(first)) {
			mTvFirstOption.setText(first);
		} else {
			mTvFirstOption.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(second)) {
			mTvSecondOption.setText(second);
		} else {
			mTvSecondOption.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(third)) {
			mTvThirdOption.setText(third);
		} else {
			mTvThirdOption.setVisibility(View.GONE);
		}

		// Resource id 0 means no icon; a nonzero id is loaded even for a hidden row.
		if (firstDrawable != 0) {
			setDrawable(firstDrawable, mTvFirstOption);
		}

		if (secondDrawable != 0) {
			setDrawable(secondDrawable, mTvSecondOption);
		}

		if (thirdDrawable != 0) {
			setDrawable(thirdDrawable, mTvThirdOption);
		}

		// Hidden rows also get the listener, but a GONE view receives no touches.
		mTvFirstOption.setOnClickListener(itemsOnClick);
		mTvSecondOption.setOnClickListener(itemsOnClick);
		mTvThirdOption.setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.bg_guide_up_left));

	}

	/**
	 * Compound drawables need explicit bounds; here they are the drawable's minimum size, placed
	 * left of the text.
	 */
	private void setDrawable(int drawable, TextView tv) {
		Drawable d = mContext.getResources().getDrawable(drawable);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		tv.setCompoundDrawables(d, null, null, null);
	}
}
