/*
 * Dialog with three buttons labelled from the constructor arguments; every click goes to one
 * listener, which must tell the buttons apart by the view it receives. The dialog does not close
 * itself.
 */
package com.fensano.zainar.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.fensano.zainar.R;

public class ThreeOptionDialog extends Dialog implements View.OnClickListener {

    private ThreeOptionDialogButtonListener mListener;
    private Button mBtnFirst;
    private Button mBtnSecond;
    private Button mBtnThrid;

    public ThreeOptionDialog(Context context, int theme, ThreeOptionDialogButtonListener listener, String first,
                             String second, String thrid) {
        super(context, theme);
        setContentView(R.layout.dialog_three_option);
        mListener = listener;
        mBtnFirst = (Button) findViewById(R.id.btn_first_option);
        mBtnSecond = (Button) findViewById(R.id.btn_second_option);
        mBtnThrid = (Button) findViewById(R.id.btn_third_option);
        // Labels are set as given with no empty check, so all three buttons stay visible.
        mBtnFirst.setText(first);
        mBtnSecond.setText(second);
        mBtnThrid.setText(thrid);
        mBtnFirst.setOnClickListener(this);
        mBtnSecond.setOnClickListener(this);
        mBtnThrid.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The same listener serves all three buttons; comparing the view's id with the layout's
        // button ids identifies which was pressed.
        mListener.onClick(v);
    }

    public interface ThreeOptionDialogButtonListener {
        public void onClick(View view);
    }

}
