/*
 * Member row that inflates its layout into itself and exposes the nickname text and photo image so
 * callers can fill them directly or through the two setters. Both constructors store the context
 * before init, which needs it for the inflater.
 */
package com.fensano.zainar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensano.zainar.R;

/**
 * @ClassName: MemberWithPic
 * @Description: 带头像的成员列表项
 */
public class MemberWithPic extends LinearLayout {


    public TextView mTvNickName;
    public ImageView mIvPhoto;
    private Context mContext;


    public MemberWithPic(Context context,AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        init();
    }

    public MemberWithPic(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * Inflates with this view as the parent, so the layout's views become children of this
     * LinearLayout and findViewById works right after.
     */
    private void init() {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.listitem_add_member, this);
        mTvNickName = (TextView) findViewById(R.id.tv_member_name);
        mIvPhoto = (ImageView) findViewById(R.id.iv_member);

        // Keeps long nicknames on one line.
        mTvNickName.setSingleLine();
        // Registering a listener makes the row clickable, so it consumes taps itself; the handler
        // does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }

        });
    }

    public void setImage(int resid) {
        mIvPhoto.setImageResource(resid);
    }

    public void setText(String nickname) {
        mTvNickName.setText(nickname);
    }

}
