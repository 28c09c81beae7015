/*
 * Builds a focusable, wrap-sized popup menu of up to four text options. Each option is hidden when
 * its label is empty and can be given a left-side icon. A single click listener serves all four
 * views, so the handler must tell the options apart by the View it receives. The content, size,
 * focus and background are set at the end of the constructor, after the views are filled.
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

public class FourOptionMenuPopupWindow extends PopupWindow {

    private TextView mTvFirstOption, mTvSecondOption, mTvThirdOption, mTvFourthOption;
    private View mMenuView;
    private Context mContext;

    public FourOptionMenuPopupWindow(Context context, View.OnClickListener itemsOnClick, String first,
                                     String second, String third, String fourth,
                                     int firstDrawable, int secondDrawable,
                                     int thirdDrawable, int fourthDrawable) {
        super();
        mMenuView = LayoutInflater.from(context).inflate(R.layout.layout_four_option_popup, null);
        mContext = context;
        mTvFirstOption = (TextView) mMenuView.findViewById(R.id.first_option);
        mTvSecondOption = (TextView) mMenuView.findViewById(R.id.second_option);
        mTvThirdOption = (TextView) mMenuView.findViewById(R.id.third_option);
        mTvFourthOption = (TextView) mMenuView.findViewById(R.id.four_option);

        // An empty or null label hides that option, so a menu with only two labels shows two rows.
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
        if (!TextUtils.isEmpty(fourth)) {
            mTvFourthOption.setText(fourth);
        } else {
            mTvFourthOption.setVisibility(View.GONE);
        }
        // A value of 0 means no icon, because 0 is never a valid resource id.
        if (firstDrawable != 0) {
            setDrawable(firstDrawable, mTvFirstOption);
        }

        if (secondDrawable != 0) {
            setDrawable(secondDrawable, mTvSecondOption);
        }

        if (thirdDrawable != 0) {
            setDrawable(thirdDrawable, mTvThirdOption);
        }

        if (fourthDrawable != 0) {
            setDrawable(fourthDrawable, mTvFourthOption);
        }

        // Hidden options also get the listener, but gone views receive no clicks.
        mTvFirstOption.setOnClickListener(itemsOnClick);
        mTvSecondOption.setOnClickListener(itemsOnClick);
        mTvThirdOption.setOnClickListener(itemsOnClick);
        mTvFourthOption.setOnClickListener(itemsOnClick);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);

        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_guide_up_left));

    }

    /**
     * Empty arguments keep the current text, and visibility is never changed, so an option hidden
     * at construction stays hidden even when it is given a label here.
     */
    public void setText(String first, String second, String third, String fourth) {
        if (!TextUtils.isEmpty(first)) {
            mTvFirstOption.setText(first);
        }
        if (!TextUtils.isEmpty(second)) {
            mTvSecondOption.setText(second);
        }
        if (!TextUtils.isEmpty(third)) {
            mTvThirdOption.setText(third);
        }
        if (!TextUtils.isEmpty(fourth)) {
            mTvFourthOption.setText(fourth);
        }
    }

    private void setDrawable(int drawableRes, TextView tv) {
        Drawable d = mContext.getResources().getDrawable(drawableRes);
        // setCompoundDrawables draws a drawable only within its bounds, so they are set to its
        // minimum size; without bounds the icon would not appear.
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        // The icon goes on the left, and any drawables on the other three sides are cleared.
        tv.setCompoundDrawables(d, null, null, null);
    }
}
