/*
 * Builds each row of a party's member status list: photo, nickname, last update time, arrival
 * state, location hint, contact mark and, on some rows, a group title. What a row shows depends on
 * the member's flags and on the party status code in mStatus. setStatus replaces that code and
 * redraws every row. Clicks and long clicks are passed, with the row position, to the listener
 * given to setAdapterListener. getPartyStatusDesc turns codes 0 to 3 into text, and getView also
 * uses it for participating members when the code is neither 1 nor 2.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.net.pojo.PartyMember;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

public class PartyMemberStatusAdapter extends BaseListAdapter<PartyMember> {

	private int userId;
	private List<PartyMember> partyMemberList;
	/**
	 * Holds the member of the row built last; each getView call overwrites it.
	 */
	private PartyMember member;
	private Resources mResources;
	private LayoutInflater inflater;
	/**
	 * Party status code read by getView's branches; getPartyStatusDesc shows the text each value
	 * maps to.
	 */
	private int mStatus;
	OnPartyDetailAdminAdapterListener mListener;

	public PartyMemberStatusAdapter(Context context,
			List<PartyMember> partyMemberList, int userId, int status) {
		super(context, partyMemberList, 0);
		this.mContext = context;
		mResources = mContext.getResources();
		this.partyMemberList = partyMemberList;
		this.userId = userId;
		mStatus = status;
		inflater = LayoutInflater.from(mContext);
		initImageUtil();
	}

	public void setStatus(int status) {
		mStatus = status;
		notifyDataSetChanged();
	}

	public void setAdapterListener(OnPartyDetailAdminAdapterListener listener) {
		this.mListener = listener;
	}

	public interface OnPartyDetailAdminAdapterListener {
		void onItemClick(int position);
		void onLongTimeClick(int position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Every call inflates and binds a new row and ignores convertView, so nothing carries over
		// from a row shown earlier.
		View view = inflater.inflate(R.layout.listitem_party_group_detail,null);
		
		ViewHolder holder = new ViewHolder();
		holder.init(view);
		
		member = partyMemberList.get(position);

		// With no photo, the image view keeps what the freshly inflated layout gives it.
		if (StringUtil.isNotBlank(member.getPhoto())) {
			String url = "https://pictures.example/v1_1_0/" + member.getPhoto();
			imageLoader.displayImage(url, holder.mIvPhoto, userOptions, null, null);
		}

		if (StringUtil.isNotBlank(member.getLastUpdateTime())) {
			holder.mTvLastUpdateTime.setText(StringUtil.getTimeFormatText(member.getLastUpdateTime()));
		} else {
			holder.mTvLastUpdateTime.setText("");
		}

		// For a participating member the status text is picked in order: arrived comes first, then
		// "not arrived" while the code is 1 or 2, and otherwise the party's own status text.
		// Example: code 3 and not arrived gives the code-3 text from getPartyStatusDesc.
		if (member.isIsParticipated()) {
			String statu = "";
			if (member.isIsArrived()) {
				statu = mResources.getString(R.string.text_arrived);
			} else if (mStatus == 1 || mStatus == 2) {
				statu = mResources.getString(R.string.text_not_arrived);
			} else {
				statu = getPartyStatusDesc(mStatus);
			}
			holder.mTvStatu.setText(statu);

			// Icon and colour follow the same order, but only code 1 counts as pending. A member
			// who has not arrived under code 2 gets the "not arrived" text with the grey icon and
			// grey colour.
			int img = 0;
			if (member.isIsArrived()) {
				img = R.drawable.ic_online;
			} else if (mStatus == 1) {
				img = R.drawable.ic_red_point;
			} else {
				img = R.drawable.ic_offline_grey;
			}
			holder.mIvState.setBackgroundResource(img);

			int textColor = 0;
			if (member.isIsArrived()) {
				textColor = Color.GREEN;
			} else if (mStatus == 1) {
				textColor = Color.RED;
			} else {
				textColor = mResources.getColor(R.color.text_grey);
			}
			holder.mTvStatu.setTextColor(textColor);

			// The location hint shows for members who have not arrived while the code is 1, and
			// for every participating member while the code is 2.
			if ((mStatus == 1 && !member.isIsArrived()) || mStatus == 2) {
				holder.mTvLocationTip.setText(member.getLocationTip());
			} else {
				holder.mTvLocationTip.setText("");
			}

			// Row 0 carries the group title with the arrived and participant counts, read from the
			// member at position 0. The title only appears there if that member is participating.
			if (position == 0) {
				holder.mLlTitle.setVisibility(View.VISIBLE);
				holder.mTvTitleNotArrived.setVisibility(View.VISIBLE);
				holder.mTvTitleArrived.setVisibility(View.VISIBLE);
				holder.mTvTitleArrived.setText(member.getShowArrivedNum());
				holder.mTvTitleNotArrived.setText(member.getShowParticiantNum());
			} else {
				holder.mLlTitle.setVisibility(View.GONE);
			}
		} else {
			// A member who is not participating shows the title, with only the not-participant
			// text, when its isShowUnarrived flag is set. That flag, not the position, picks the
			// row.
			if (member.isShowUnarrived()) {
				holder.mLlTitle.setVisibility(View.VISIBLE);
				holder.mTvTitleArrived.setVisibility(View.GONE);
				holder.mTvTitleNotArrived.setVisibility(View.VISIBLE);
				holder.mTvTitleNotArrived
						.setText(R.string.text_not_particiopant);
			} else {
				holder.mLlTitle.setVisibility(View.GONE);
			}

			holder.mIvState.setBackgroundResource(R.drawable.ic_offline_grey);
			holder.mTvStatu.setText(mResources
					.getString(R.string.text_not_paricipate));
			holder.mTvStatu.setTextColor(Color.GRAY);
			holder.mTvLocationTip.setText("");
		}

		if (member.isIsContact()) {
			holder.mTvContact.setVisibility(View.VISIBLE);
		} else {
			holder.mTvContact.setVisibility(View.GONE);
		}

		// The viewing user's own row gets a bracketed "me" suffix after the nickname.
		if (userId == member.getId()) {
			holder.mTvNickName.setText(member.getNickName()
					+ mResources.getString(R.string.text_brackets_me));
		} else {
			holder.mTvNickName.setText(member.getNickName());
		}

		// Both listeners capture the final position, so callbacks report the row index and not the
		// member. mListener is called without a null check, so setAdapterListener must be called
		// before rows are tapped.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mListener.onItemClick(position);
			}
		});

		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				mListener.onLongTimeClick(position);
				// Returning true consumes the long press, so the plain click handler does not also
				// run.
				return true;
			}
		});

		return view;
	}

	/**
	 * Any code outside 0 to 3 gives an empty string.
	 */
	public String getPartyStatusDesc(int intStatus) {
		String statusDesc = "";
		switch (intStatus) {
		case 0:
			statusDesc = mResources.getString(R.string.text_status_unstart);
			break;
		case 1:
			statusDesc = mResources.getString(R.string.text_party_status_doing);
			break;
		case 2:
			statusDesc = mResources.getString(R.string.text_status_end);
			break;
		case 3:
			statusDesc = mResources.getString(R.string.text_status_cancel);
			break;

		default:
			break;
		}
		return statusDesc;
	}

	@Override
	public PartyMember getItem(int positon) {
		// Reads straight from the list passed to the constructor, which is the same list getView
		// draws from.
		return partyMemberList.get(positon);
	}

	class ViewHolder {
		public LinearLayout mLlTitle;
		public TextView mTvTitleNotArrived;
		public TextView mTvTitleArrived;

		public ImageView mIvState;
		public ImageView mIvPhoto;
		public TextView mTvNickName;
		public TextView mTvContact;
		public TextView mTvStatu;
		public TextView mTvLocationTip;
		public TextView mTvLastUpdateTime;

		void init(View view) {
			mLlTitle = (LinearLayout) view.findViewById(R.id.ll_title);
			mTvTitleNotArrived = (TextView) view
					.findViewById(R.id.tv_not_arrived);
			mTvTitleArrived = (TextView) view.findViewById(R.id.tv_particant);

			mIvState = (ImageView) view.findViewById(R.id.iv_state);
			mIvPhoto = (ImageView) view.findViewById(R.id.iv_photo);
			mTvNickName = (TextView) view.findViewById(R.id.tv_nick_name);
			mTvContact = (TextView) view.findViewById(R.id.tv_is_contact);
			mTvStatu = (TextView) view.findViewById(R.id.tv_state);
			mTvLocationTip = (TextView) view.findViewById(R.id.tv_location_tip);
			mTvLastUpdateTime = (TextView) view.findViewById(R.id.tv_time);
		}
	}
}
