/*
 * Lists incoming exchanged-card requests, one row per ExchangedCard, showing avatar, nickname,
 * optional remark and an action button whose look depends on whether the request is accepted.
 * getView inflates a new row on each call, so nothing set on one row can carry over to another.
 * Taps go to OnNewExchangedAdapterListener by position: the button and the row only while the
 * request is pending, and a long press always. Image loading comes from BaseListAdapter, and the
 * constructor calls initImageUtil before any getView call uses the inherited imageLoader.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.net.pojo.ExchangedCard;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

public class NewExchangedRequestAdapter extends BaseListAdapter<ExchangedCard> {

	private Context mContext;
	private List<ExchangedCard> mList;
	private LayoutInflater mInflater;
	OnNewExchangedAdapterListener mListener;
	private Resources mResources;
	// Button文字
	ColorStateList whiteColor, greyColor;

	public NewExchangedRequestAdapter(Context mContext, List<ExchangedCard> mList) {
		super(mContext, mList, 0);
		this.mContext = mContext;
		mResources = this.mContext.getResources();
		this.mList = mList;
		mInflater = LayoutInflater.from(this.mContext);
		// Both text colours are resolved once here and reused for every row: white text on the
		// blue pending button, grey text on the plain accepted label.
		whiteColor = mResources.getColorStateList(R.color.white);
		greyColor = mResources.getColorStateList(R.color.text_grey);
		
		initImageUtil();
	}


	public void setAdapterListener(OnNewExchangedAdapterListener listener) {
		mListener = listener;
	}

	@Override
	public ExchangedCard getItem(int positon) {
		return mList.get(positon);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.listitem_new_friend, null);
		viewHolder.init(convertView);

		final ExchangedCard item = mList.get(position);
		
		// 设置用户头像
		String photo = item.getPhoto();
		// A blank photo skips the loader, so the row keeps whatever image the freshly inflated
		// layout starts with.
		if (StringUtil.isNotBlank(photo)) {
			imageLoader.displayImage("https://img-host.example/v1_1_0/" + photo, viewHolder.mIvPhoto, userOptions, null, null);
		}
		// 设置用户昵称
		String userNick = item.getUserNick();
		viewHolder.mTvNickname.setText(userNick);
		// 设置用户申请信息
		String remark = item.getRemark();
		if (StringUtil.isNotBlank(remark)) {
			viewHolder.mTMessage.setText(remark);
		} else {
			// Without a remark, the message line is removed and the nickname is centred
			// vertically; since rows are never reused, other rows keep their message line.
			viewHolder.mTMessage.setVisibility(View.GONE);
			viewHolder.mTvNickname.setGravity(Gravity.CENTER_VERTICAL);
		}
		// 是否接受
		if (!Boolean.valueOf(item.isIsAccepted())) {
			viewHolder.mBtnIsAccepted.setTextColor(whiteColor);
			viewHolder.mBtnIsAccepted.setText(item.getStateTip());
			viewHolder.mBtnIsAccepted.setClickable(true);
			viewHolder.mBtnIsAccepted.setBackgroundResource(R.drawable.bg_blue);
			viewHolder.mBtnIsAccepted.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onButtonClick(position);
					}
				}
			});
		} else {
			// Accepted request: the same state tip in grey on white, not clickable, with any click
			// handler cleared and padding of 10 by 3 pixels.
			viewHolder.mBtnIsAccepted.setClickable(false);
			viewHolder.mBtnIsAccepted.setOnClickListener(null);
			viewHolder.mBtnIsAccepted.setText(item.getStateTip());
			viewHolder.mBtnIsAccepted.setTextColor(greyColor);
			viewHolder.mBtnIsAccepted.setBackgroundResource(R.color.white);
			viewHolder.mBtnIsAccepted.setPadding(10, 3, 10, 3);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Row taps are ignored once the request is accepted, so onItemClick only reports
				// pending requests.
				if (mListener != null && !item.isIsAccepted()) {
					mListener.onItemClick(position);
				}
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mListener != null) {
					mListener.onItenLongClick(position);
				}
				// Returning true consumes the long press, so the row tap does not also fire.
				return true;
			}
		});
		return convertView;
	}

	/**
	 * ViewHolder
	 * 
	 */
	public final class ViewHolder {
		TextView mTvNickname;
		ImageView mIvPhoto;
		TextView mTMessage;
		Button mBtnIsAccepted;

		void init(View view) {
			mTvNickname = (TextView) view.findViewById(R.id.tv_new_friend_nickname);
			mIvPhoto = (ImageView) view.findViewById(R.id.iv_new_friend_photo);
			mTMessage = (TextView) view.findViewById(R.id.tv_new_friend_reason);
			mBtnIsAccepted = (Button) view.findViewById(R.id.btn_new_friend_is_accepted);
		}
	}

	public interface OnNewExchangedAdapterListener {
		void onItemClick(int position);
		void onButtonClick(int position);
		void onItenLongClick(int position);
	}
}
