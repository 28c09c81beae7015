/*
 * Adapts two parallel arrays, member names and drawable ids, into list rows that each show a name
 * and an icon. The row count comes from the names array, so the drawable array must be at least as
 * long or getView fails with an index error.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensano.zainar.R;

public class AddMemberAdapter extends BaseAdapter {

    private Context context;
    private String[] mMemberName;
    private int[] mMemberDrawables;

    public AddMemberAdapter(Context context,String[] memberName,int[] drawables) {
        this.context = context;
        this.mMemberName =  memberName;
        mMemberDrawables = drawables;
    }

    @Override
    public int getCount() {
        return mMemberName.length;
    }

    @Override
    public Object getItem(int position) {
        return mMemberName[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, but both child views are looked up again on every bind because
        // no holder is kept; inflating with a null parent ignores the root's layout params from
        // XML.
        if(convertView == null){
            convertView= LayoutInflater.from(context).inflate(R.layout.listitem_add_member, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tv_member_name);
        tv.setText(mMemberName[position]);
        ImageView imageview =  (ImageView) convertView.findViewById(R.id.iv_member);
        imageview.setImageResource(mMemberDrawables[position]);
        return convertView;
    }
}
