/*
 * Shows a popup with four text options over a semi-transparent backdrop. The constructor inflates
 * the layout, sets the fourth text and passes the first three texts to setItem, which hides empty
 * options and the separators next to them. A single listener from the caller receives clicks on
 * all four options, so it has to tell them apart by view id. A touch listener on the root view
 * dismisses the popup when a finger lifts above the options container.
 */
package com.fensano.zainar.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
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

public class FourthSelectPopupWindow extends PopupWindow {

    private TextView mTvFirstOption;
    private TextView mTvSecondOption;
    private TextView mTvThirdOption;
    private TextView mTvFourthOption;
    /**
     * Root of the inflated layout; it is both the popup's content view and the view whose touch
     * listener handles dismissal.
     */
    private View mMenuView;
    /**
     * Separators below the first and second options; setItem toggles them along with the options
     * so that no divider sits next to a hidden option.
     */
    private View mLineFirst;
    private View mLineSecond;


    public FourthSelectPopupWindow(Activity context, View.OnClickListener itemsOnClick,
                                   String firstText, String secondText, String thirdText, String fourthText) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.dialog_select_four_option, null);

        mTvFirstOption = (TextView) mMenuView.findViewById(R.id.tv_first_option);
        mTvSecondOption = (TextView) mMenuView.findViewById(R.id.tv_second_option);
        mTvThirdOption = (TextView) mMenuView.findViewById(R.id.tv_third_option);
        mTvFourthOption = (TextView) mMenuView.findViewById(R.id.tv_fourth_option);
        // The fourth option gets its text here and setItem never touches it, so it keeps its
        // layout visibility even when its text is empty.
        mTvFourthOption.setText(fourthText);
        mLineFirst = mMenuView.findViewById(R.id.line_first);
        mLineSecond = mMenuView.findViewById(R.id.line_second);
        // This call must come after both separators are looked up, because setItem changes their
        // visibility.
        this.setItem(firstText, secondText, thirdText);

        // The same listener handles every option and nothing here dismisses the popup on a click,
        // so the listener must call dismiss itself if it wants the popup closed.
        mTvFirstOption.setOnClickListener(itemsOnClick);
        mTvSecondOption.setOnClickListener(itemsOnClick);
        mTvThirdOption.setOnClickListener(itemsOnClick);
        mTvFourthOption.setOnClickListener(itemsOnClick);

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

                // Compares the lift point's y inside the root view with the top of the options
                // container. For example, with the container top at 900, lifting at y 400
                // dismisses and lifting at y 1000 does not.
                int height = mMenuView.findViewById(R.id.ll_select_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every event that reaches the root, so touches below the
                // container top that miss an option are simply swallowed.
                return true;
            }
        });

    }

    /**
     * 设置按钮显示文字
     *
     * @param firstText
     * @param secondText
     * @param thirdText
     */
    public void setItem(String firstText, String secondText, String thirdText) {

        // Texts are set before visibility is decided, so a hidden option still carries its text if
        // a later call shows it again.
        mTvFirstOption.setText(firstText);
        mTvSecondOption.setText(secondText);
        mTvThirdOption.setText(thirdText);

        // Each of the three options is shown only when its text is non-empty. The first line shows
        // when the first option and any later option are shown, and the second line only when the
        // second and third both are. For example, ("A", "", "C") shows first, first line and
        // third. When all three are empty no branch changes visibility, so the views keep their
        // layout or previous state.
        if (TextUtils.isEmpty(firstText)) {
            if (TextUtils.isEmpty(secondText)) {
                if (!TextUtils.isEmpty(thirdText)) {
                    mTvFirstOption.setVisibility(View.GONE);
                    mLineFirst.setVisibility(View.GONE);
                    mTvSecondOption.setVisibility(View.GONE);
                    mLineSecond.setVisibility(View.GONE);
                    mTvThirdOption.setVisibility(View.VISIBLE);
                }
            } else {
                if (TextUtils.isEmpty(thirdText)) {
                    mTvFirstOption.setVisibility(View.GONE);
                    mLineFirst.setVisibility(View.GONE);
                    mTvSecondOption.setVisibility(View.VISIBLE);
                    mLineSecond.setVisibility(View.GONE);
                    mTvThirdOption.setVisibility(View.GONE);
                } else {
                    mTvFirstOption.setVisibility(View.GONE);
                    mLineFirst.setVisibility(View.GONE);
                    mTvSecondOption.setVisibility(View.VISIBLE);
                    mLineSecond.setVisibility(View.VISIBLE);
                    mTvThirdOption.setVisibility(View.VISIBLE);
                }

            }
        } else {
            if (TextUtils.isEmpty(secondText)) {
                if (TextUtils.isEmpty(thirdText)) {
                    mTvFirstOption.setVisibility(View.VISIBLE);
                    mLineFirst.setVisibility(View.GONE);
                    mTvSecondOption.setVisibility(View.GONE);
                    mLineSecond.setVisibility(View.GONE);
                    mTvThirdOption.setVisibility(View.GONE);
                } else {
                    mTvFirstOption.setVisibility(View.VISIBLE);
                    mLineFirst.setVisibility(View.VISIBLE);
                    mTvSecondOption.setVisibility(View.GONE);
                    mLineSecond.setVisibility(View.GONE);
                    mTvThirdOption.setVisibility(View.VISIBLE);
                }
            } else {
                if (TextUtils.isEmpty(thirdText)) {
                    mTvFirstOption.setVisibility(View.VISIBLE);
                    mLineFirst.setVisibility(View.VISIBLE);
                    mTvSecondOption.setVisibility(View.VISIBLE);
                    mLineSecond.setVisibility(View.GONE);
                    mTvThirdOption.setVisibility(View.GONE);
                } else {
                    mTvFirstOption.setVisibility(View.VISIBLE);
                    mLineFirst.setVisibility(View.VISIBLE);
                    mTvSecondOption.setVisibility(View.VISIBLE);
                    mLineSecond.setVisibility(View.VISIBLE);
                    mTvThirdOption.setVisibility(View.VISIBLE);
                }
            }

        }
    }

}
