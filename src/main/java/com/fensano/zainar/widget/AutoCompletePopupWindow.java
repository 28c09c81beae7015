/*
 * Shows a ListView inflated from a layout inside a popup of caller-given width that wraps its
 * height and is dismissed by touches outside it; callers supply the rows through setAdapter.
 */
package com.fensano.zainar.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fensano.zainar.R;
import com.fensano.zainar.adapter.PopupWindowAdapter;

public class AutoCompletePopupWindow extends PopupWindow {

    private ListView listView;
    private LayoutInflater mInflater;

    public AutoCompletePopupWindow(Context context, int pW) {
        super(context);
        mInflater = LayoutInflater.from(context);
        View container = mInflater.inflate(R.layout.listview_pop_window, null);
        listView = (ListView) container.findViewById(R.id.auto_complete_list);
        // pW is taken as a width in pixels.
        setWidth(pW);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // A fully transparent ColorDrawable is set because, on older platform versions,
        // PopupWindow reacts to outside touches only when it has a non-null background.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setContentView(container);
    }

    public void setAdapter(PopupWindowAdapter adapter) {
        listView.setAdapter(adapter);
    }
}
