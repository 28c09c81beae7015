/*
 * Binds a list of ValidationMsg entries to rows of the listitem_validation_msg layout, one row per
 * list index. getView reuses a row through its ViewHolder tag and fills the photo, source and tip
 * from the entry's Body. It then uses the message type to decide whether setButtonState shows the
 * action button, and setButtonState uses the request state to pick the button's text, colours and
 * click handling. Row taps, long presses and taps on an actionable button all go to the one
 * ValidationListener, carrying the row position.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.net.pojo.Body;
import com.fensano.zainar.net.pojo.ValidationMsg;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

public class ValidationAdapter extends BaseListAdapter<ValidationMsg> {

    private Resources mResources;
    /**
     * Holds the caller's list reference itself, and getView reads each row from it by position.
     */
    private List<ValidationMsg> mValidationMsgList;
    /**
     * May stay null, and every callback checks for that before calling it.
     */
    ValidationListener mListener;

    public ValidationAdapter(Context context, List<ValidationMsg> lists) {
        super(context, lists, 0);
        mContext = context;
        mResources = mContext.getResources();
        mValidationMsgList = lists;
        inflater = LayoutInflater.from(mContext);
        // Resolved once here, so setButtonState does no colour lookups per row.
        whiteColor = mResources.getColorStateList(R.color.white);
        greyColor = mResources.getColorStateList(R.color.text_grey);
        initImageUtil();
    }

    /**
     * Overwritten by each getView call with the entry being bound, so it carries no state between
     * rows.
     */
    private ValidationMsg validationMsg;
    private LayoutInflater inflater;
    public ColorStateList whiteColor;
    public ColorStateList greyColor;

    /**
     * Every view is set again on each call, because a recycled row still shows whatever the
     * previous entry put into it.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.listitem_validation_msg, null);
            holder.init(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        validationMsg = mValidationMsgList.get(position);
        Body body = validationMsg.getBody();
        // A non-blank photo is treated as a path and appended to the fixed base address. A blank
        // one still goes to the loader with a null URI rather than leaving the ImageView untouched
        // with the previous entry's photo.
        if (StringUtil.isNotBlank(body.getPhoto())) {
            imageLoader.displayImage("https://api.example/v1_1_0/" + body.getPhoto(), holder.mIvPhoto, groupOptions, null, null);
        } else {
            imageLoader.displayImage(null, holder.mIvPhoto, groupOptions, null, null);
        }
        holder.mTvSource.setText(body.getSource());
        // A null tip becomes an empty string, so a recycled row does not keep the previous entry's
        // tip.
        if (body.getTip() != null) {
            holder.mTvTip.setText(body.getTip());
        } else {
            holder.mTvTip.setText("");
        }
        // Types 0, 1, 3, 14 and 15 all hide the group type label and show the button for the
        // request state. Type 2 hides both. Any other type touches neither view, so both keep the
        // visibility left by the entry that last used the row.
        switch (validationMsg.getMsgType()) {
            case 0:
            case 3:
            case 14:
            case 15:
                holder.mTvGroupType.setVisibility(View.GONE);
                setButtonState(holder.mBtnAccept, body.getRequestState(), position);
                break;
            case 1:
                holder.mTvGroupType.setVisibility(View.GONE);
                setButtonState(holder.mBtnAccept, body.getRequestState(), position);
                break;
            case 2:
                holder.mTvGroupType.setVisibility(View.GONE);
                holder.mBtnAccept.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // New listeners are attached on every bind so that each one captures the current position,
        // not the position the recycled row was first bound to.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onItenLongClick(position);
                }
                // Returning true consumes the long press, so releasing the touch does not
                // also deliver onClick.
                return true;
            }
        });
        return view;
    }

    /**
     * Makes the button visible first, because type 2 rows hide it and the same Button can come
     * back through recycling. State 0 is the only actionable case: white text on the blue drawable
     * and a click that reports the position. States 1 to 4 show a grey, non-clickable label on
     * white, with the listener removed. Any other value leaves the text, colours and listener as
     * the recycled button last had them.
     */
    private void setButtonState(Button btn, int RequestState, final int position) {
        btn.setVisibility(View.VISIBLE);
        switch (RequestState) {
            case 0:
                btn.setTextColor(whiteColor);
                btn.setText(R.string.text_accept);
                btn.setClickable(true);
                btn.setBackgroundResource(R.drawable.bg_blue);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onButtonClick(position);
                        }
                    }
                });
                break;
            case 1:
                btn.setClickable(false);
                btn.setOnClickListener(null);
                btn.setText(R.string.text_has_accepted);
                btn.setTextColor(greyColor);
                btn.setBackgroundResource(R.color.white);
                break;
            case 2:
                btn.setClickable(false);
                btn.setOnClickListener(null);
                btn.setText(R.string.text_revoked);
                btn.setTextColor(greyColor);
                btn.setBackgroundResource(R.color.white);
                break;
            case 3:
                btn.setClickable(false);
                btn.setOnClickListener(null);
                btn.setText(R.string.text_expired);
                btn.setTextColor(greyColor);
                btn.setBackgroundResource(R.color.white);
                break;
            case 4:
                btn.setClickable(false);
                btn.setOnClickListener(null);
                btn.setText(R.string.text_refused);
                btn.setTextColor(greyColor);
                btn.setBackgroundResource(R.color.white);
                break;
        }
    }

    /**
     * Caches the row's child views once at inflation, so later binds skip findViewById.
     */
    class ViewHolder {
        ImageView mIvPhoto;
        TextView mTvSource;
        TextView mTvGroupType;
        TextView mTvTip;
        Button mBtnAccept;

        void init(View view) {
            mTvSource = (TextView) view.findViewById(R.id.tv_new_friend_nickname);
            mTvGroupType = (TextView) view.findViewById(R.id.tv_group_group_type);
            mIvPhoto = (ImageView) view.findViewById(R.id.iv_new_friend_photo);
            mTvTip = (TextView) view.findViewById(R.id.tv_new_friend_reason);
            mBtnAccept = (Button) view.findViewById(R.id.btn_new_friend_is_accepted);
        }
    }

    /**
     * Each callback receives the adapter position of the touched row, and onButtonClick fires only
     * for rows in request state 0.
     */
    public interface ValidationListener {

        void onItemClick(int position);

        void onItenLongClick(int position);

        void onButtonClick(int position);
    }

    /**
     * Replaces any earlier listener, and passing null silences all three callbacks.
     */
    public void setAdapterListener(ValidationListener listener) {
        this.mListener = listener;
    }


}
