/*
 * Renders the user's own cards, choosing one of two row layouts per card. Card type 0 is drawn as
 * a picture card with its tag and image. Any other type is drawn as a text card listing name,
 * position, company, address, mobile, telephone and e-mail, each with a fallback string when
 * blank. Each row's edit area forwards the row index to the onEditCardListener only when one is
 * set, so taps before setAdapterListener do nothing.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.net.pojo.Card;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

public class MyCardAdapter extends BaseListAdapter<Card> {
	
	private List<Card> mCards;
	private Resources mResources;
	private LayoutInflater inflater;
	/**
	 * Card bound by the latest getView call; overwritten on every row.
	 */
	private Card card;
	
	onEditCardListener mListener;
	
	public MyCardAdapter(Context context, List<Card> cards) {
		super(context, cards, 0);
		mContext = context;
		mResources = mContext.getResources();
		this.mCards = cards;
		inflater = LayoutInflater.from(mContext);
		
		initImageUtil();
	}
	
	public void setAdapterListener(onEditCardListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * Direct list lookup; an out-of-range index throws from the list.
	 */
	public Card getItem(int positon){
		return mCards.get(positon);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View btnView;
		card = mCards.get(position);
		// Type 0 uses the picture layout; every other value, not only 1, falls to the text layout.
		if (card.getCardType() == 0) {
			PictureCard holder = new PictureCard();
			btnView = inflater.inflate(R.layout.listitem_picture_card_my, null);
			holder.init(btnView);
			
			// A blank tag leaves the layout's default tag text.
			if (StringUtil.isNotBlank(card.getCardTag())) {
				holder.mTvTag.setText(card.getCardTag());
			}
			
			// The image loads only when the picture path is not blank.
			if (StringUtil.isNotBlank(card.getPictureCard().getPicture())) {
				imageLoader.displayImage("https://api.example/v1_1_0/" + card.getPictureCard().getPicture(), holder.mIvCard, photoOptions, null, null);
			}
			
			holder.mRlEdit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The null check lets rows render and be tapped before a listener is attached.
					if (mListener != null) {
						mListener.onEditClick(position);
					}
				}
			});
		
		} else {
			FormativeCard holder = new FormativeCard();
			btnView = inflater.inflate(R.layout.listitem_formative_card_my, null);
			holder.init(btnView);
			
			// Unlike the picture layout, the tag is set here even when blank.
			holder.mTvTag.setText(card.getCardTag());
			holder.mTvName.setText(card.getFormativeCard().getName());
			holder.mTvPosition.setText(card.getFormativeCard().getPosition());
			holder.mTvCompany.setText(card.getFormativeCard().getCompany());
			
			// Each contact field shows its "no" string when blank, otherwise the labelled prefix
			// followed by the value, e.g. the location label plus the stored address.
			if (StringUtil.isBlank(card.getFormativeCard().getAddress())) {
				holder.mTvAddress.setText(R.string.text_party_location_with_colon_no);
			} else {
				holder.mTvAddress.setText(mResources.getString(R.string.text_party_location_with_colon) + card.getFormativeCard().getAddress());
			}
			
			if (StringUtil.isBlank(card.getFormativeCard().getCellphone())) {
				holder.mTvPhone.setText(R.string.text_party_cellphone_with_colon_no);
			} else {
				holder.mTvPhone.setText(mResources.getString(R.string.text_party_cellphone_with_colon) + card.getFormativeCard().getCellphone());
			}
			
			if (StringUtil.isBlank(card.getFormativeCard().getTelephone())) {
				holder.mTvTel.setText(R.string.text_party_telphone_with_colon_no);
			} else {
				holder.mTvTel.setText(mResources.getString(R.string.text_party_telphone_with_colon) + card.getFormativeCard().getTelephone());
			}
			
			if (StringUtil.isBlank(card.getFormativeCard().getEMail())) {
				holder.mTvEmail.setText(R.string.text_party_mail_with_colon_no);
			} else {
				holder.mTvEmail.setText(mResources.getString(R.string.text_party_mail_with_colon) + card.getFormativeCard().getEMail());
			}
			holder.mRlEdit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same guard as the picture row: without a listener, the tap is ignored.
					if (mListener != null) {
						mListener.onEditClick(position);
					}
				}
			});
				
		}
		return btnView;
	}
	
	public interface onEditCardListener {
		public void onEditClick(int position);
	}
	
	/**
	 * Child views of a picture-card row; mRlEdit is the tag area that receives edit taps.
	 */
	class PictureCard {
		TextView mTvTag;// 标签
		ImageView mIvCard; // 图片
		RelativeLayout mRlEdit;// 编辑按钮
		
		void init(View item){
			mTvTag = (TextView) item.findViewById(R.id.tv_card_tag);
			mRlEdit = (RelativeLayout) item.findViewById(R.id.rl_card_tag);
			mIvCard = (ImageView) item.findViewById(R.id.iv_card_picture);
		}
	}
	
	/**
	 * Child views of a text-card row, filled field by field in getView.
	 */
	class FormativeCard {
		TextView mTvTag;// 标签
		RelativeLayout mRlEdit;// 编辑按钮
		TextView mTvName; //名字
		TextView mTvPosition; //职位
		TextView mTvCompany; // 公司
		TextView mTvAddress; // 地址
		TextView mTvPhone; // mobile
		TextView mTvTel; // tel
		TextView mTvEmail; // email
		
		void init(View item){
			mTvTag = (TextView) item.findViewById(R.id.tv_card_tag);
			mRlEdit = (RelativeLayout) item.findViewById(R.id.rl_card_tag);
			mTvName = (TextView) item.findViewById(R.id.tv_card_name);
			mTvPosition = (TextView) item.findViewById(R.id.tv_card_position);
			mTvCompany = (TextView) item.findViewById(R.id.tv_card_company);
			mTvAddress = (TextView) item.findViewById(R.id.tv_card_address);
			mTvPhone = (TextView) item.findViewById(R.id.tv_card_phone);
			mTvTel = (TextView) item.findViewById(R.id.tv_card_tel);
			mTvEmail = (TextView) item.findViewById(R.id.tv_card_email);
		}
		
	}
}
