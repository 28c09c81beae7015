/*
 * Builds one list row per exchanged card and picks the layout by card type: type 0 gets a picture
 * layout with a remote image, and any other type gets a text layout filled from the card's detail
 * fields. getView inflates a fresh row and a fresh holder on every call, so rows are never reused
 * and nothing is stored with setTag. Both layouts apply the same checkbox rule from the selection
 * flag. Both report taps on the card area to one listener by row position.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.net.pojo.Card;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

/**
 * 名片列表适配器（图片名片与意向名片）
 */
public class SomeoneCardAdapter extends BaseListAdapter<Card>{
	private List<Card> mCards;
	private LayoutInflater inflater;
	/**
	 * Overwritten by each getView call with the row being drawn; it holds no state between calls.
	 */
	private Card card;
	private Resources mResources;
	/**
	 * Callback for taps on a row's card area; it receives only the row position, so the receiver
	 * must look the card up in the same list.
	 */
	public interface onDeleteCardListener{    
		void onDeleteClick(int position);
		}    
	  onDeleteCardListener mListener;    
	    
	  /**
	   * May be set or replaced at any time; the click handlers read mListener when tapped, so rows
	   * already shown use the newest listener, and a null listener makes taps do nothing.
	   */
	  public void setAdapterListener(onDeleteCardListener l){    
	        mListener = l;    
	    }
	public SomeoneCardAdapter(Context context, List<Card> cards) {
		super(context, cards, 0);
		mContext = context;
		mResources = mContext.getResources();
		// Same list object passed to the base adapter; getItem and getView read it directly, so
		// changes to it show once the list is redrawn.
		mCards = cards;
		inflater = LayoutInflater.from(mContext);
		// Runs in the constructor, before any row can be drawn, so the inherited imageLoader and
		// photoOptions used in getView are set up first.
		initImageUtil();
	}

	@Override
	public Card getItem(int positon) {
		return mCards.get(positon);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		card = mCards.get(position);
		if (card.getCardType() == 0) {// 图片名片
			PictureCard holder = new PictureCard();
			view = inflater.inflate(R.layout.listitem_someone_picture_card, null);
			holder.init(view);
			holder.mTvRemark.setText(card.getRemark());
			holder.mTvExchangeTime.setText(card.getExchangeTime());
			// 选择状态
			if(card.getIsSelected() == 2){
				// Selection flag 2 hides the checkbox but keeps its space; below, 0 shows it
				// unchecked and any other value shows it checked.
				holder.mCb.setVisibility(View.INVISIBLE);
			}else{
			if (card.getIsSelected() == 0) {
				holder.mCb.setVisibility(View.VISIBLE);
				holder.mCb.setChecked(false);
			} else {
				holder.mCb.setVisibility(View.VISIBLE);
				holder.mCb.setChecked(true);
			}
			}
			// The image is requested only for a non-blank path, appended to the fixed base URL; a
			// blank path leaves the image view as inflated.
			if (StringUtil.isNotBlank(card.getPictureCard().getPicture())) {
				imageLoader.displayImage("https://api.example/v1_1_0/"
						+ card.getPictureCard().getPicture(), holder.mIvCard,
						photoOptions, null, null);
			}
			// position is final, so the handler reports the row it was built for; the card itself
			// is not passed.
			holder.mllPicture.setOnClickListener(new View.OnClickListener(){    
	    	    @Override    
	    	    public void onClick(View v) {    
	    	        if(mListener != null){    
	    	            mListener.onDeleteClick(position);    
	    	        }    
	    	    }    
	    	}); 
		} else {// 意向名片
			FormativeCard holder = new FormativeCard();
			view = inflater.inflate(R.layout.listitem_someone_card, null);
			holder.init(view);
			// Unlike the picture layout, remark and exchange time are written only when non-blank,
			// otherwise the layout's own text stays.
			if (StringUtil.isNotBlank(card.getRemark())) {
				holder.mTvRemark.setText(card.getRemark());
			}
			if (StringUtil.isNotBlank(card.getExchangeTime())) {
				holder.mTvExchangeTime.setText(card.getExchangeTime());
			}
			// 选择状态
			if(card.getIsSelected() == 2){
				holder.mCb.setVisibility(View.INVISIBLE);
			}else{
			if (card.getIsSelected() == 0) {
				holder.mCb.setVisibility(View.VISIBLE);
				holder.mCb.setChecked(false);
			} else {
				holder.mCb.setVisibility(View.VISIBLE);
				holder.mCb.setChecked(true);
			}
			}
			
			
			
			holder.mTvName.setText(card.getFormativeCard().getName());
			holder.mTvPosition.setText(card.getFormativeCard().getPosition());
			holder.mTvCompany.setText(card.getFormativeCard().getCompany());
			// Each contact line is a localized label ending in a colon followed by the raw value,
			// e.g. the location label plus the address.
			holder.mTvAddress
					.setText(mResources
							.getString(R.string.text_party_location_with_colon)
							+ card.getFormativeCard().getAddress());
			holder.mTvPhone
					.setText(mResources
							.getString(R.string.text_party_cellphone_with_colon)
							+ card.getFormativeCard().getCellphone());
			holder.mTvTel
					.setText(mResources
							.getString(R.string.text_party_telphone_with_colon)
							+ card.getFormativeCard().getTelephone());
			holder.mTvEmail
					.setText(mResources
							.getString(R.string.text_party_mail_with_colon)
							+ card.getFormativeCard().getEMail());
			holder.mllFormative.setOnClickListener(new View.OnClickListener(){    
	    	    @Override    
	    	    public void onClick(View v) {    
	    	                	    
	    	        if(mListener != null){    
	    	            mListener.onDeleteClick(position);    
	    	        }    
	    	    }    
	    	}); 
		}
		
		return view;
	}

	
	
	/**
	 * Holder for the picture layout; init must run on the inflated view before any field is used,
	 * because all fields start null.
	 */
	class PictureCard {

		void init(View convertView) {
			mTvRemark = (TextView) convertView
					.findViewById(R.id.tv_remark_picture);
			mTvExchangeTime = (TextView) convertView
					.findViewById(R.id.tv_exchange_time_picture);
			mllPicture = (LinearLayout) convertView.findViewById(R.id.ll_card);
			mIvCard = (ImageView) convertView.findViewById(R.id.iv_card_picture);
			mCb = (CheckBox) convertView.findViewById(R.id.cb_select_change_card);
		}

		TextView mTvRemark, mTvExchangeTime;
		LinearLayout mllPicture;
		ImageView mIvCard;
		CheckBox mCb;
	}

	/**
	 * Holder for the text layout; both holders look up the same ll_card and cb_select_change_card
	 * ids, which each layout must therefore contain.
	 */
	class FormativeCard {

		void init(View convertView) {
			mTvRemark = (TextView) convertView.findViewById(R.id.tv_remark);
			mTvExchangeTime = (TextView) convertView
					.findViewById(R.id.tv_exchange_time);
			mllFormative = (LinearLayout) convertView.findViewById(R.id.ll_card);
			mCb = (CheckBox) convertView
					.findViewById(R.id.cb_select_change_card);
			mTvName = (TextView) convertView.findViewById(R.id.tv_card_name);
			mTvPosition = (TextView) convertView
					.findViewById(R.id.tv_card_position);
			mTvCompany = (TextView) convertView.findViewById(R.id.tv_card_company);
			mTvAddress = (TextView) convertView.findViewById(R.id.tv_card_address);
			mTvPhone = (TextView) convertView.findViewById(R.id.tv_card_phone);
			mTvTel = (TextView) convertView.findViewById(R.id.tv_card_tel);
			mTvEmail = (TextView) convertView.findViewById(R.id.tv_card_email);
		}

		TextView mTvRemark, mTvExchangeTime, mTvName, mTvPosition, mTvCompany,
				mTvAddress, mTvPhone, mTvTel, mTvEmail;
		LinearLayout mllFormative;
		CheckBox mCb;
	}
}
