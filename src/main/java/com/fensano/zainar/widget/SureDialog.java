/*
 * Single-button dialog: the constructor sets a fixed layout, shows the given message and routes
 * the confirm button's click to the caller's listener. The dialog does not dismiss itself on
 * click, so the listener decides what happens.
 */
package com.fensano.zainar.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fensano.zainar.R;

public class SureDialog extends Dialog implements View.OnClickListener {

    private sureDialogButtonListener mListener;
    private Button mBtnConfirm;
    private TextView mTvMsg;

    public SureDialog(Context context, int theme, String msg, sureDialogButtonListener listener) {
        super(context, theme);
        setContentView(R.layout.dialog_sure);
        mListener = listener;
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mTvMsg = (TextView) findViewById(R.id.tv_title);
        mTvMsg.setText(msg);
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The constructor's listener is called here with no null check, so a listener must be
        // supplied.
        mListener.onClick(v);
    }

    public interface sureDialogButtonListener {
        public void onClick(View v);
    }

}
