/*
 * Shows a popup with a horizontal row of labelled icons over a semi-transparent backdrop and a
 * cancel text that dismisses it. A private RecyclerView adapter reads the caller's FormLogo list
 * on each bind. It reports taps through DlgOnItemClickListener, which must be set with
 * setOnItemClickListener before rows are bound. A touch listener on the root view dismisses the
 * popup when a finger lifts above the options container.
 */
package com.fensano.zainar.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.share.FormLogo;

import java.util.List;

public class RecyclerviewDialog extends PopupWindow {

    private Context mContext;
    private RecyclerView mRv;
    private View mView;
    private TextView mTv;
    /**
     * Holds the caller's list reference, not a copy; the adapter reads its size and items whenever
     * it binds.
     */
    private List<FormLogo> mList;
    private RVAdapter mAdapter;
    private DlgOnItemClickListener mOnItemClickListener;

    /**
     * The adapter checks this listener only while binding, so rows bound before the call have no
     * click handler until they are bound again.
     */
    public void setOnItemClickListener(DlgOnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public RecyclerviewDialog(Context context, List<FormLogo> list){
        super(context);
        mContext = context;
        mList = list;
        mView = LayoutInflater.from(context).inflate(R.layout.layout_recycler_dlg,
                null);
        mRv = (RecyclerView) mView.findViewById(R.id.rv_dlg);
        mTv = (TextView) mView.findViewById(R.id.tv_cancel);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Items run left to right in a single row that scrolls sideways.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRv.setLayoutManager(layoutManager);
        mTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mAdapter = new RVAdapter();
        mRv.setAdapter(mAdapter);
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

                // An up event whose y is above the container's top dismisses the popup; for
                // example, y 250 against a top of 600. Returning true consumes every event that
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

    private class RVAdapter extends RecyclerView.Adapter<RVAdapter.RVHolder> {

        @Override
        public RVAdapter.RVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the item layout's own layout params are not
            // applied.
            View view = LayoutInflater.from(mContext).inflate(R.layout
                    .item_rv_dlg, null);
            RVHolder holder = new RVHolder(view);
            // The label view is looked up once here and kept in the holder, so binding does not
            // search the view tree again.
            holder.tv = (TextView) view.findViewById(R.id.tv_logo);
            return holder;
        }

        @Override
        public void onBindViewHolder(final RVAdapter.RVHolder holder, final int position) {
            // Each bind sets the label and puts the logo above it; zeros mean the other sides have
            // no drawable.
            FormLogo fl = mList.get(position);
            holder.tv.setText(fl.label);
            holder.tv.setCompoundDrawablesWithIntrinsicBounds(0, fl.logoRes, 0, 0);
            if (mOnItemClickListener != null) {
                // The listener is attached only if present at bind time. The position is the one
                // captured at that bind, so it stays stale if items move without a rebind.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onDlgItemClick(holder.itemView,
                                position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The count is read from the shared list each time the adapter asks.
            return mList.size();
        }

        class RVHolder extends RecyclerView.ViewHolder{
            TextView tv;

            public RVHolder(View itemView) {
                super(itemView);
            }
        }

    }

    public interface DlgOnItemClickListener {
        void onDlgItemClick(View view, int position);
    }
}
