/*
 * Shows a popup with a grid of labelled icons over a semi-transparent backdrop. The constructor
 * builds the grid with a private adapter over the caller's FormLogo list and sends item clicks
 * straight to the caller's listener. A touch listener on the root view dismisses the popup when a
 * finger lifts above the options container.
 */
package com.fensano.zainar.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.share.FormLogo;

import java.util.List;

public class GridViewDialog extends PopupWindow {

    private View mView;
    private GridView mGrid;

    public GridViewDialog(Context context, List<FormLogo> list, AdapterView.OnItemClickListener itemClickListener){
        super(context);
        mView = LayoutInflater.from(context).inflate(R.layout.gridview_dialog, null);
        mGrid = (GridView) mView.findViewById(R.id.gv_content);
        // The adapter keeps the caller's list reference and reads it at draw time, so its size and
        // order decide the grid's cells and the positions passed to the listener.
        mGrid.setAdapter(new GridViewAdapter(context, list));
        // Item clicks only reach the caller's listener; the popup stays open unless that listener
        // dismisses it.
        mGrid.setOnItemClickListener(itemClickListener);

        // 设置弹出窗体的View
        setContentView(mView);
        // 设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获得焦点
        setFocusable(true);
        // 设置弹出窗体动画效果
        setAnimationStyle(R.style.PopupAnimation);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);

        // 点击选项区域以上时关闭弹窗
        mView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // An up event whose y lies above the container's top, for example 300 against a
                // top of 700, dismisses the popup; returning true consumes every event that
                // reaches the root.
                int height = mView.findViewById(R.id.ll_select_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    private class GridViewAdapter extends BaseAdapter {

        private Context context;
        private List<FormLogo> data;

        public GridViewAdapter(Context context, List<FormLogo> data){
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it changes whenever the list order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FormLogo logo = data.get(position);
            // Recycled cells skip inflation: the label view is stored as the tag on first creation
            // and read back from the tag on each later bind.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout
                        .item_grid_logo, null);
                TextView tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
                convertView.setTag(tvLabel);
            }
            TextView tvLabel = (TextView) convertView.getTag();
            tvLabel.setText(logo.label);
            // Draws the logo resource above the label; zeros leave the other three sides without a
            // drawable.
            tvLabel.setCompoundDrawablesWithIntrinsicBounds(0, logo.logoRes, 0, 0);
            return convertView;
        }

    }
}
