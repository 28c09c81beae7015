/*
 * Shows a styled dialog with an optional title, a message and positive and negative buttons, each
 * hidden when its text is empty. The setters store values in fields, and onCreate, which runs when
 * the dialog is first shown, copies those fields into the views. Some setters also update the
 * views directly once they exist. Both listeners are attached exactly as given.
 */
package com.fensano.zainar.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fensano.zainar.R;

public class CustomDialog extends Dialog {

    private TextView mTvTitle, mTvMsg;
    private Button mBtnNegative, mBtnPositive;
    private String mMsg, mTitle, mNegative, mPositive;
    private Context mContext;
    private View.OnClickListener mNListener, mPListener;

    public CustomDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_custom_dialog);

        mTvTitle = (TextView) findViewById(R.id.title);
        mTvMsg = (TextView) findViewById(R.id.message);
        mBtnNegative = (Button) findViewById(R.id.btn_n);
        mBtnPositive = (Button) findViewById(R.id.btn_p);

        // The title view stays gone when no title was set before creation.
        if (TextUtils.isEmpty(mTitle)) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setText(mTitle);
            mTvTitle.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(mMsg)) {
            mTvMsg.setText(mMsg);
        }

        if (!TextUtils.isEmpty(mPositive)) {
            mBtnPositive.setText(mPositive);
        } else {
            mBtnPositive.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden, and a null listener leaves the
        // button without click handling.
        mBtnPositive.setOnClickListener(mPListener);
        if (!TextUtils.isEmpty(mNegative)) {
            mBtnNegative.setText(mNegative);
        } else {
            mBtnNegative.setVisibility(View.GONE);
        }
        mBtnNegative.setOnClickListener(mNListener);
    }

    /**
     * Only stores the text, so a title set after the dialog is created is not displayed; the same
     * holds for setTitle(String).
     */
    @Override
    public void setTitle(int resId) {
        mTitle = mContext.getString(resId);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Only stores the resolved string; unlike setMessage(String), it leaves an already-created
     * view unchanged.
     */
    public void setMessage(int resId) {
        mMsg = mContext.getString(resId);
    }

    public void setMessage(String msg) {
        mMsg = msg;
        if (mTvMsg != null) {
            mTvMsg.setText(msg);
        }
    }

    public void setPositiveButton(String positive, View.OnClickListener p) {
        mPositive = positive;
        mPListener = p;
        if (mBtnPositive != null) {
            mBtnPositive.setOnClickListener(p);
            mBtnPositive.setText(mPositive);
        }
    }

    /**
     * Once the views exist, this updates both the text and the listener, but it never shows a
     * button that onCreate hid.
     */
    public void setPositiveButton(int resId, View.OnClickListener p) {
        mPositive = mContext.getString(resId);
        mPListener = p;
        if (mBtnPositive != null) {
            mBtnPositive.setOnClickListener(p);
            mBtnPositive.setText(resId);
        }
    }

    /**
     * The only setter that hides its button after creation when given empty text.
     */
    public void setNegativeButton(String negative, View.OnClickListener n) {
        mNegative = negative;
        mNListener = n;
        if (mBtnNegative != null) {
            mBtnNegative.setOnClickListener(n);
            if (!TextUtils.isEmpty(negative)) {
                mBtnNegative.setText(negative);
            } else {
                mBtnNegative.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Like the positive variants, this never changes the button's visibility after creation.
     */
    public void setNegativeButton(int resId, View.OnClickListener n) {
        mNegative = mContext.getString(resId);
        mNListener = n;
        if (mBtnNegative != null) {
            mBtnNegative.setOnClickListener(n);
            mBtnNegative.setText(resId);
        }
    }
}
