/*
 * Popup menu with up to two text rows and a divider line, each row with an optional left icon. The
 * constructor hides rows whose text is blank, attaches icons and sends both rows' clicks to one
 * caller-supplied listener. Hiding the first row also hides the divider. The popup is focusable
 * and sized to its content.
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
import com.fensano.zainar.util.StringUtil;

public class TwoOptionsMenuPopupWindow extends PopupWindow {

	private Context mContext;
	private View mMenuView;
	private TextView mTvFirstOption;
	private TextView mTvSecondOption;
	private View mViewLine;

	/**
	 * Empty first text hides the first row and divider, but nothing here shows them again; empty
	 * second text only keeps the current label and never hides that row.
	 */
	public void setText(String first, String second) {
		if (!TextUtils.isEmpty(first)) {
			mTvFirstOption.setText(first);
		} else {
			mTvFirstOption.setVisibility(View.GONE);
			mViewLine.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(second)) {
			mTvSecondOption.setText(second);
		}
	}

	public TwoOptionsMenuPopupWindow(Context context,
			View.OnClickListener itemsOnClick, String first, String second,
			int firstDrawable, int secondDrawable) {
		// Unlike the three-option popup, this one passes the context to PopupWindow's constructor.
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.view_two_options_menu, null);

		mTvFirstOption = (TextView) mMenuView.findViewById(R.id.tv_first_option);
		mTvSecondOption = (TextView) mMenuView
				.findViewById(R.id.tv_second_option);
		mViewLine = mMenuView
				.findViewById(R.id.view_line_padding_1x);

		// The divider is hidden together with the first row, so it is never left showing without
		// it.
		if (StringUtil.isNotBlank(first)) {
			mTvFirstOption.setText(first);
		} else {
			mTvFirstOption.setVisibility(View.GONE);
			mViewLine.setVisibility(View.GONE);
		}

		if (StringUtil.isNotBlank(second)) {
			mTvSecondOption.setText(second);
		} else {
			mTvSecondOption.setVisibility(View.GONE);
		}

		// Resource id 0 means no icon; a nonzero id is loaded even for a hidden row.
		if (firstDrawable != 0) {
			setDrawable(firstDrawable, mTvFirstOption);
		}

		if (secondDrawable != 0) {
			setDrawable(secondDrawable, mTvSecondOption);
		}

		mTvFirstOption.setOnClickListener(itemsOnClick);
		mTvSecondOption.setOnClickListener(itemsOnClick);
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
