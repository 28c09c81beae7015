/*
 * Shows a dialog with one option button and a cancel button, both of which forward their clicks to
 * the caller's listener.
 */
package com.fensano.zainar.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.fensano.zainar.R;

/**
 * @ClassName: OneOptionDialog
 * @Description: 一个按钮dialog
 */
public class OneOptionDialog extends Dialog implements View.OnClickListener{

    private Button mBtnFirst;
    private Button mBtnCancel;
    private OneOptionDialogButtonListener mListener;

    public interface OneOptionDialogButtonListener {
        void onClick(View v);
    }

    public OneOptionDialog(Context context, int theme, OneOptionDialogButtonListener listener, String text1) {
        super(context, theme);
        setContentView(R.layout.dialog_group_call);
        mListener = listener;
        mBtnFirst = (Button) findViewById(R.id.btn_first_option);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        // Only the option button's text comes from the caller; the cancel text is whatever the
        // layout defines.
        mBtnFirst.setText(text1);
        mBtnFirst.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons arrive here, so the listener must check the view id and dismiss the dialog
        // itself.
        mListener.onClick(v);
    }
}
