/*
 * Shows a popup with three text options over a semi-transparent backdrop. One click listener from
 * the caller handles all three options, so it must tell them apart by view id. A touch listener on
 * the root view dismisses the popup when a finger lifts above the options container. Callers with
 * only two choices call setOneOption after construction to hide the middle option.
 */
package com.fensano.zainar.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fensano.zainar.R;

/**
 * 类描述: 选择dialog
 */

public class SelectPopupWindow extends PopupWindow {

    private TextView mTvFirstOption;
    private TextView mTvSecondOption;
    private TextView mTvThirdOption;
    private View mMenuView;
    /**
     * Divider that setOneOption hides together with the second option.
     */
    private View line;

    public SelectPopupWindow(Activity context, View.OnClickListener itemsOnClick,
                             String firstText, String secondText, String thirdText) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.dialog_select_options, null);

        mTvFirstOption = (TextView) mMenuView.findViewById(R.id.tv_first_option);
        mTvSecondOption = (TextView) mMenuView.findViewById(R.id.tv_second_option);
        mTvThirdOption = (TextView) mMenuView.findViewById(R.id.tv_third_option);
        mTvFirstOption.setText(firstText);
        mTvSecondOption.setText(secondText);
        mTvThirdOption.setText(thirdText);

        // The popup does not dismiss itself on an option click, so the shared listener must do it
        // if needed.
        mTvFirstOption.setOnClickListener(itemsOnClick);
        mTvSecondOption.setOnClickListener(itemsOnClick);
        mTvThirdOption.setOnClickListener(itemsOnClick);
        line = mMenuView.findViewById(R.id.view_line_padding_1x);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // 点击选项区域以上时关闭弹窗
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Lifting at y 200 with the container top at 500 dismisses the popup. Lifting at
                // or below 500 leaves it open, and returning true swallows events that miss every
                // option.
                int height = mMenuView.findViewById(R.id.ll_select_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    /**
     * 当只有一项可选时候调用
     */
    public void setOneOption(){
        // Only the second option and the divider go away and nothing here shows them again, so the
        // first and third options remain.
        line.setVisibility(View.GONE);
        mTvSecondOption.setVisibility(View.GONE);
    }



}
