/*
 * Shows a wrap-sized popup that lists card tags with a cancel entry. The caller supplies the
 * list's adapter through setAdapter after construction. The window closes on cancel or on a tap
 * outside it.
 */
package com.fensano.zainar.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.adapter.MyCardTagAdapter;

public class MyCardTagListPopWindow extends PopupWindow {
    private ListView listView;
    private TextView mTvCancel;

    public MyCardTagListPopWindow(Context context) {
        super(context);
        // mInflater is declared at the bottom of the class; Java lets a field be assigned in the
        // constructor wherever it is declared.
        mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.view_pop_window, null);
        listView = (ListView) view.findViewById(R.id.option_list);
        mTvCancel = (TextView) view.findViewById(R.id.tv_cancel_option);
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCardTagListPopWindow.this.dismiss();
            }
        });

        // 设置弹出窗体的View
        this.setContentView(view);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A zero colour is fully transparent, so no backdrop is drawn around the list.
        this.setBackgroundDrawable(new ColorDrawable(0x0000));
        this.setOutsideTouchable(true);
    }

    public void setAdapter(MyCardTagAdapter adapter) {
        // The list stays empty until this is called, because the constructor sets no adapter.
        listView.setAdapter(adapter);
    }

    private LayoutInflater mInflater;


}
