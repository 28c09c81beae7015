/*
 * Shows a member-action dialog with two option buttons and a cancel button. Its flags decide which
 * option buttons are visible. Every button click, cancel included, goes to the caller's listener,
 * which decides what happens and whether to dismiss.
 */
package com.fensano.zainar.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.fensano.zainar.R;

/**
 * @ClassName: GroupUserOptionsDialog
 * @Description: 成员操作弹出框
 */
public class GroupUserOptionsDialog extends Dialog implements View.OnClickListener {

    private Button mBtnFirst;
    private Button mBtnSecond;
    private Button mBtnCancel;
    private GroupUserOptionsDialogButtonListener mListener;

    public interface GroupUserOptionsDialogButtonListener {
        void onClick(View v);
    }

    public GroupUserOptionsDialog(Context context, int theme, GroupUserOptionsDialogButtonListener listener, String text1,
                                  String text2, boolean isMySelf, boolean isAdmin, boolean isMember
                                  ) {
        super(context, theme);
        setContentView(R.layout.dialog_three_option);
        mListener = listener;
        mBtnFirst = (Button) findViewById(R.id.btn_first_option);
        mBtnSecond = (Button) findViewById(R.id.btn_second_option);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnFirst.setText(text1);
        mBtnSecond.setText(text2);
        mBtnSecond.setText(text2);
        // The first button ends up hidden when the user is both admin and member, or when this is
        // the user themselves and a member; otherwise it is shown. The second button is set only
        // when this is the user themselves: shown for a member and hidden for a non-member. For
        // other users it keeps the layout's visibility.
        if(isMySelf){
            if(isMember){
                mBtnFirst.setVisibility(View.GONE);
                mBtnSecond.setVisibility(View.VISIBLE);
            } else {
                mBtnFirst.setVisibility(View.VISIBLE);
                mBtnSecond.setVisibility(View.GONE);
            }
        } else {
            if (isMember && isAdmin) {
                mBtnFirst.setVisibility(View.GONE);
            } else {
                mBtnFirst.setVisibility(View.VISIBLE);
            }
        }
        // Runs after the branches above, so this case always wins for the first button.
        if(isAdmin && isMember) {
            mBtnFirst.setVisibility(View.GONE);
        }
        mBtnFirst.setOnClickListener(this);
        mBtnSecond.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog does not dismiss itself here, so the listener must check the view id and
        // close the dialog.
        mListener.onClick(v);
    }
}
