/*
 * Renders the card-exchange list, drawing each Card either as a picture card or as a formative
 * card with contact details, each from its own layout. getView picks the layout from the card
 * type, then picks the header styling from the exchange-card type. Values 1 and 2 put a tag strip
 * and a dashed line above the card, and any other value marks it as the last card, with the
 * exchange time and remark shown beneath it. The selection state sets the checkbox, and a tap on
 * the card body reports the row position to the listener registered through setAdapterListener.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.net.pojo.Card;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

public class ExchangeCardAdapter extends BaseListAdapter<Card> {
	/**
	 * Same list handed to the base class, assigned here without copying; getItem and getView index
	 * into it directly, so rows reflect the caller's list as it stands when getView runs.
	 */
	private List<Card> mCards;
	private LayoutInflater inflater;
	private Resources mResources;
	/**
	 * Overwritten at the start of each getView call and read only inside that call; it holds the
	 * card of the row most recently drawn.
	 */
	private Card card;
	/**
	 * Stays null until setAdapterListener is called; both click handlers check for null, so taps
	 * before then do nothing.
	 */
	onExchangeCardListener mListener;

	/**
	 * Passes 0 as the base class's third argument, then sets up resources and the inflater from
	 * the given context and calls initImageUtil, all before any row is drawn.
	 */
	public ExchangeCardAdapter(Context context, List<Card> cards) {
		super(context, cards, 0);
		// Assigned here because the next two lines read resources and the inflater from it.
		mContext = context;
		mResources = mContext.getResources();
		mCards = cards;
		inflater = LayoutInflater.from(mContext);
		initImageUtil();
	}

	public void setAdapterListener(onExchangeCardListener listener) {
		this.mListener = listener;
	}

	@Override
	public Card getItem(int positon) {
		// No bounds check: a position outside 0 to size-1 makes List.get throw
		// IndexOutOfBoundsException.
		return mCards.get(positon);
	}

	/**
	 * Holds the views of one picture-card row; init must run on a freshly inflated
	 * listitem_picture_card_all before any field is used, as every field starts null.
	 */
	class PictureCard {
		LinearLayout mLlCard;
		TextView mTvCardTitle, mTvTag, mTvRemark, mTvExchangeTime;
		RelativeLayout mRlTag, mRlCard, mRlCardDown;
		ImageView mIvCard;
		CheckBox mCb;
		View mDashedUp, mDashedDown;

		void init(View v) {
			mLlCard = (LinearLayout) v.findViewById(R.id.ll_card);
			mTvCardTitle = (TextView) v.findViewById(R.id.tv_card_title);
			mTvTag = (TextView) v.findViewById(R.id.tv_card_tag);
			mRlTag = (RelativeLayout) v.findViewById(R.id.rl_card_tag);
			mDashedUp = v.findViewById(R.id.dashed_up);
			mDashedDown = v.findViewById(R.id.dashed_down);
			mRlCard = (RelativeLayout) v.findViewById(R.id.rl_card);
			mIvCard = (ImageView) v.findViewById(R.id.iv_card_picture);
			mCb = (CheckBox) v.findViewById(R.id.cb_select_change_card);
			mRlCardDown = (RelativeLayout) v.findViewById(R.id.rl_card_tag_down);
			mTvRemark = (TextView) v.findViewById(R.id.tv_remark);
			mTvExchangeTime = (TextView) v.findViewById(R.id.tv_exchange_time);
		}
	}

	/**
	 * Holds the views of one formative-card row from listitem_formative_card_all, adding the
	 * contact text fields, the colour strip and the divider line to the picture-card set.
	 */
	class FormativeCard {
		LinearLayout mLlCard;
		TextView mTvCardTitle, mTvTag, mTvName, mTvPosition, mTvCompany, mTvAddress, mTvPhone, mTvTel, mTvEmail, mTvRemark, mTvExchangeTime;
		RelativeLayout mRlTag, mRlCard, mRlCardDown;
		View mDashedUp, mDashedDown, mLine;
		CheckBox mCb;
		LinearLayout mLlColor;

		void init(View v) {
			mRlCardDown = (RelativeLayout) v.findViewById(R.id.rl_card_tag_down);
			mDashedDown = v.findViewById(R.id.dashed_down);
			mCb = (CheckBox) v.findViewById(R.id.cb_select_change_card);
			mDashedUp = v.findViewById(R.id.dashed_up);
			mRlCard = (RelativeLayout) v.findViewById(R.id.rl_card);
			mLlCard = (LinearLayout) v.findViewById(R.id.ll_card);
			mTvCardTitle = (TextView) v.findViewById(R.id.tv_card_title);
			mTvTag = (TextView) v.findViewById(R.id.tv_card_tag);
			mRlTag = (RelativeLayout) v.findViewById(R.id.rl_card_tag);
			mTvName = (TextView) v.findViewById(R.id.tv_card_name);
			mTvPosition = (TextView) v.findViewById(R.id.tv_card_position);
			mTvCompany = (TextView) v.findViewById(R.id.tv_card_company);
			mTvAddress = (TextView) v.findViewById(R.id.tv_card_address);
			mTvPhone = (TextView) v.findViewById(R.id.tv_card_phone);
			mTvTel = (TextView) v.findViewById(R.id.tv_card_tel);
			mTvEmail = (TextView) v.findViewById(R.id.tv_card_email);
			mTvRemark = (TextView) v.findViewById(R.id.tv_remark);
			mTvExchangeTime = (TextView) v.findViewById(R.id.tv_exchange_time);
			mLlColor = (LinearLayout) v.findViewById(R.id.ll_card_color);
			mLine = v.findViewById(R.id.view_line);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PictureCard holderPicture = null;
		FormativeCard holderFormative = null;
		card = mCards.get(position);

		if (card.getCardType() == 0) {// 图片名片
			holderPicture = new PictureCard();
			convertView = inflater.inflate(R.layout.listitem_picture_card_all, null);
			holderPicture.init(convertView);
			// Types 1 and 2 share the top-tag styling and differ only in the title: 1 shows the
			// choose-card text and 2 clears it.
			if (card.getExchangeCardType() == 1) {// 选名片的图片tag不一样
				holderPicture.mTvCardTitle.setText(R.string.text_choose_card);
				holderPicture.mRlTag.setVisibility(View.VISIBLE);
				holderPicture.mTvTag.setText(card.getCardTag());
				holderPicture.mDashedUp.setVisibility(View.VISIBLE);
				holderPicture.mRlCard.setBackgroundResource(R.drawable.bg_card_tag_down);
				holderPicture.mDashedDown.setVisibility(View.GONE);
				holderPicture.mRlCardDown.setVisibility(View.GONE);
			} else if (card.getExchangeCardType() == 2) {

				holderPicture.mTvCardTitle.setText("");
				holderPicture.mRlTag.setVisibility(View.VISIBLE);
				holderPicture.mTvTag.setText(card.getCardTag());
				holderPicture.mDashedUp.setVisibility(View.VISIBLE);
				holderPicture.mRlCard.setBackgroundResource(R.drawable.bg_card_tag_down);
				holderPicture.mDashedDown.setVisibility(View.GONE);
				holderPicture.mRlCardDown.setVisibility(View.GONE);
			} else {// 最后一张名片
				// Reached for every exchange-card type other than 1 and 2, such as 0; the tag
				// moves to the strip below the card, and only this branch fills in the exchange
				// time and remark.
				holderPicture.mTvCardTitle.setText(R.string.text_last_card);
				holderPicture.mRlTag.setVisibility(View.GONE);
				holderPicture.mDashedUp.setVisibility(View.GONE);
				holderPicture.mRlCard.setBackgroundResource(R.drawable.bg_card_tag_up);
				holderPicture.mDashedDown.setVisibility(View.VISIBLE);
				holderPicture.mRlCardDown.setVisibility(View.VISIBLE);
				holderPicture.mTvExchangeTime.setText(card.getExchangeTime());
				holderPicture.mTvRemark.setText(card.getRemark());
			}

			// isSelected 2 makes the box INVISIBLE, which keeps its space; 0 shows it
			// unchecked; every other value shows it checked.
			if (card.getIsSelected() == 2) {
				holderPicture.mCb.setVisibility(View.INVISIBLE);
			} else if (card.getIsSelected() == 0) {
				holderPicture.mCb.setVisibility(View.VISIBLE);
				holderPicture.mCb.setChecked(false);
			} else {
				holderPicture.mCb.setVisibility(View.VISIBLE);
				holderPicture.mCb.setChecked(true);
			}

			// The picture is requested only when its name is non-blank; otherwise the image view
			// keeps what the freshly inflated layout gives it.
			if (StringUtil.isNotBlank(card.getPictureCard().getPicture())) {
				imageLoader.displayImage("https://cards.example/v1_1_0/" + card.getPictureCard().getPicture(), holderPicture.mIvCard, photoOptions, null, null);
			}

			// mListener is read when the tap happens, not when the row is built, so a listener set
			// after drawing still receives taps; position is the final parameter captured by the
			// handler.
			holderPicture.mLlCard.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItemnClick(position);
					}
				}
			});

		} else {// 形象名片
			// Any non-zero card type lands here.
			holderFormative = new FormativeCard();
			convertView = inflater.inflate(R.layout.listitem_formative_card_all, null);
			holderFormative.init(convertView);

			if (card.getExchangeCardType() == 1) {
				holderFormative.mTvCardTitle.setText(R.string.text_choose_card);
				holderFormative.mRlTag.setVisibility(View.VISIBLE);
				holderFormative.mTvTag.setText(card.getCardTag());
				holderFormative.mDashedUp.setVisibility(View.VISIBLE);
				holderFormative.mRlCard.setBackgroundResource(R.drawable.bg_card_tag_down);
				holderFormative.mDashedDown.setVisibility(View.GONE);
				holderFormative.mRlCardDown.setVisibility(View.GONE);
				// The blue strip marks top-tag cards; the last-card branch below turns it grey.
				holderFormative.mLlColor.setBackgroundResource(R.drawable.bg_card_blue);
			} else if (card.getExchangeCardType() == 2) {
				holderFormative.mTvCardTitle.setText("");
				holderFormative.mRlTag.setVisibility(View.VISIBLE);
				holderFormative.mTvTag.setText(card.getCardTag());
				holderFormative.mDashedUp.setVisibility(View.VISIBLE);
				holderFormative.mRlCard.setBackgroundResource(R.drawable.bg_card_tag_down);
				holderFormative.mDashedDown.setVisibility(View.GONE);
				holderFormative.mRlCardDown.setVisibility(View.GONE);
				holderFormative.mLlColor.setBackgroundResource(R.drawable.bg_card_blue);
			} else {// 最后一张名片
				// Beyond the last-card styling shared with the picture branch, this branch greys
				// the strip, hides the divider and swaps the four contact icons for grey ones.
				holderFormative.mTvCardTitle.setText(R.string.text_last_card);
				holderFormative.mRlTag.setVisibility(View.GONE);
				holderFormative.mDashedUp.setVisibility(View.GONE);
				holderFormative.mRlCard.setBackgroundResource(R.drawable.bg_card_tag_up);
				holderFormative.mDashedDown.setVisibility(View.VISIBLE);
				holderFormative.mRlCardDown.setVisibility(View.VISIBLE);
				holderFormative.mTvExchangeTime.setText(card.getExchangeTime());
				holderFormative.mTvRemark.setText(card.getRemark());
				holderFormative.mLlColor.setBackgroundResource(R.drawable.bg_card_grey);
				holderFormative.mLine.setVisibility(View.GONE);
				// setCompoundDrawables draws each icon at the bounds it already has, so setting
				// them to the drawable's minimum size first is what gives the icon a visible size.
				Drawable address = mResources.getDrawable(R.drawable.ic_card_address_grey);
				address.setBounds(0, 0, address.getMinimumWidth(), address.getMinimumHeight());
				holderFormative.mTvAddress.setCompoundDrawables(address, null, null, null);
				Drawable phone = mResources.getDrawable(R.drawable.ic_card_phone_grey);
				phone.setBounds(0, 0, phone.getMinimumWidth(), phone.getMinimumHeight());
				holderFormative.mTvPhone.setCompoundDrawables(phone, null, null, null);

				Drawable tel = mResources.getDrawable(R.drawable.ic_card_tel_grey);
				tel.setBounds(0, 0, tel.getMinimumWidth(), tel.getMinimumHeight());
				holderFormative.mTvTel.setCompoundDrawables(tel, null, null, null);
				Drawable email = mResources.getDrawable(R.drawable.ic_card_email_grey);
				email.setBounds(0, 0, email.getMinimumWidth(), email.getMinimumHeight());
				holderFormative.mTvEmail.setCompoundDrawables(email, null, null, null);
			}

			// Same mapping of isSelected to checkbox visibility and state as in the picture
			// branch.
			if (card.getIsSelected() == 2) {
				holderFormative.mCb.setVisibility(View.INVISIBLE);
			} else if (card.getIsSelected() == 0) {
				holderFormative.mCb.setVisibility(View.VISIBLE);
				holderFormative.mCb.setChecked(false);
			} else {
				holderFormative.mCb.setVisibility(View.VISIBLE);
				holderFormative.mCb.setChecked(true);
			}

			// Contact fields are filled for every formative card, whatever its exchange type.
			holderFormative.mTvName.setText(card.getFormativeCard().getName());
			holderFormative.mTvPosition.setText(card.getFormativeCard().getPosition());
			holderFormative.mTvCompany.setText(card.getFormativeCard().getCompany());
			// Each line is a localized label followed by the value; Java string concatenation
			// turns a null value into the text "null".
			holderFormative.mTvAddress.setText(mResources.getString(R.string.text_party_location_with_colon) + card.getFormativeCard().getAddress());
			holderFormative.mTvPhone.setText(mResources.getString(R.string.text_party_cellphone_with_colon) + card.getFormativeCard().getCellphone());
			holderFormative.mTvTel.setText(mResources.getString(R.string.text_party_telphone_with_colon) + card.getFormativeCard().getTelephone());
			holderFormative.mTvEmail.setText(mResources.getString(R.string.text_party_mail_with_colon) + card.getFormativeCard().getEMail());
			holderFormative.mLlCard.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItemnClick(position);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Implemented by the screen that uses this adapter; onItemnClick receives the adapter position
	 * of the tapped card.
	 */
	public interface onExchangeCardListener {
		void onItemnClick(int position);

	}

}
