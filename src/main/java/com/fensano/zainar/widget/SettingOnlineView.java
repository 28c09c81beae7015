/*
 * Compound row that inflates a fixed layout into itself and exposes its two time labels, which
 * callers fill through setFromTime and setToTime or through the public fields. Both constructors
 * run init, so the labels exist as soon as the view is built.
 */
package com.fensano.zainar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensano.zainar.R;

public class SettingOnlineView extends LinearLayout {

    private Context mContext;
    public TextView mTvStartTime;
    public TextView mTvEndTime;

    public SettingOnlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public SettingOnlineView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout's children directly to this
        // LinearLayout, which is why findViewById on this finds the two labels on the next lines.
        inflater.inflate(R.layout.view_setting_online, this);
        mTvStartTime = (TextView) findViewById(R.id.tv_time_from);
        mTvEndTime = (TextView) findViewById(R.id.tv_time_to);
    }

    public void setFromTime(String str) {
        mTvStartTime.setText(str);
    }

    public void setToTime(String str) {
        mTvEndTime.setText(str);
    }

}
