/*
 * Compound view that inflates a layout into itself and shows a place name and its address in two
 * text fields.
 */
package com.fensano.zainar.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensano.zainar.R;

public class MapAddressView extends LinearLayout {

    private TextView mTvName;
    private TextView mTvAddress;

    public MapAddressView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_map_address, this);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
    }

    /**
     * Both fields are overwritten on every call, including with null or empty text.
     */
    public void setText(String name, String address) {
        mTvName.setText(name);
        mTvAddress.setText(address);
    }

}
