/*
 * Renders one row per party from the list passed to the constructor. getView inflates a row, binds
 * a ViewHolder to it and fills it from the PartyInfo at that position. The row shows an optional
 * date heading, a poster, the name, a state badge and participant text chosen by the activity
 * state, and a place and a time range. The constructor calls initImageUtil before any row is
 * built, and getView uses the inherited imageLoader and userOptions for the poster.
 */
package com.fensano.zainar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.net.pojo.PartyInfo;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.RoundAngleImageView;

import java.util.List;

public class PartyUnfinishedAdapter extends BaseListAdapter<PartyInfo> {

	/**
	 * The same list reference that is handed to the superclass, read by position in getView.
	 */
	private List<PartyInfo> mPartyInfos;
	/**
	 * Overwritten on every getView call; it holds only the item currently being bound and means
	 * nothing between calls.
	 */
	private PartyInfo partyInfo;

	private LayoutInflater inflater;
	private Resources mResources;

	public PartyUnfinishedAdapter(Context mContext, List<PartyInfo> datas) {
		super(mContext, datas, 0);
		this.mContext = mContext;
		// Resources and the inflater are cached once here so getView can look up strings, colours
		// and drawables without going back to the context for each row.
		this.mResources = this.mContext.getResources();
		this.mPartyInfos = datas;
		inflater = LayoutInflater.from(this.mContext);
		this.initImageUtil();
	}

	@SuppressLint({ "ViewHolder", "NewApi" })
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		// The incoming convertView is ignored and a new row is inflated on each call. Because the
		// parent is null, the row is not attached and its root layout params are not applied
		// against the parent.
		convertView = inflater.inflate(R.layout.listitem_party_unfinished, null);
		ViewHolder holder = new ViewHolder();
		holder.init(convertView);
		// position must lie inside mPartyInfos, or List.get throws IndexOutOfBoundsException.
		partyInfo = mPartyInfos.get(position);
		// 获取该行表示的活动日期
		if (partyInfo.isIsShowDate()) {
			// The heading is shown only for items flagged by isIsShowDate. Unflagged rows use
			// GONE, so the heading takes no space.
			holder.mTvPartyDate.setVisibility(View.VISIBLE);
			// When the time title equals StringUtil.PARTY_TIME_STAMP, the row shows the "time not
			// decided" string instead of the raw title.
			if (StringUtil.PARTY_TIME_STAMP.equals(partyInfo.getTimeTitle())) {
				holder.mTvPartyDate.setText(R.string.text_time_not_decide);
			} else {
				holder.mTvPartyDate.setText(partyInfo.getTimeTitle());
			}
		} else {
			holder.mTvPartyDate.setVisibility(View.GONE);
		}

		// 活动海报
		if (partyInfo.getPoster() != null) {
			// The poster is requested only when non-null. Otherwise the freshly inflated image
			// view keeps whatever the layout defines.
			imageLoader.displayImage("https://app.example/v1_1_0/" + partyInfo.getPoster(),
					holder.mIvPoster, userOptions,null,null);
		}

		// 活动名字
		holder.mTvPartyName.setText(partyInfo.getActivityName());

		// Each case sets the badge's visibility, text, colour and background together. A state
		// outside 0..4 falls to default and leaves the badge and the participant text as the
		// layout defines them.
		switch (partyInfo.getActivityState()) {
		// 0=未开始 1=正在做，2=已结束，3=已撤销，4=已停止组织
		case 0:
			// getTimeTitle must be non-null here, or equals throws NullPointerException. The badge
			// shows only when the title is exactly the literal compared against.
			if (partyInfo.getTimeTitle().equals("今天")) {
				holder.mTvPartyState.setVisibility(View.VISIBLE);
			} else {
				holder.mTvPartyState.setVisibility(View.GONE);
			}
			holder.mTvPartyState.setText(mResources.getString(R.string.text_unstart));
			holder.mTvPartyState.setTextColor(mResources
					.getColor(R.color.bg_orange));
			holder.mTvPartyState.setBackground(mResources
					.getDrawable(R.drawable.bg_orange_stroke));
			// Only unstarted parties get the forecast prefix. For example, a count of 5 renders as
			// forecast text, then "5", then the "in" string; the other states show just the count
			// and the "in" string.
			holder.mTvPartyParticipantcount.setText(mResources.getString(R.string.text_party_status_forecast)+partyInfo
					.getParticipantCount()+ mResources.getString(R.string.text_party_status_in));
			break;
		case 1:
			holder.mTvPartyState.setVisibility(View.VISIBLE);
			holder.mTvPartyState.setText(mResources.getString(R.string.text_doing));
			holder.mTvPartyState.setTextColor(mResources
					.getColor(R.color.bg_green));
			holder.mTvPartyState.setBackground(mResources
					.getDrawable(R.drawable.bg_green_stroke));
			holder.mTvPartyParticipantcount.setText(partyInfo
					.getParticipantCount()+ mResources.getString(R.string.text_party_status_in));
			break;
		case 2:
			// Ended, cancelled and stopped states still style the badge but hide it, so only the
			// participant line is visible for them.
			holder.mTvPartyState.setVisibility(View.GONE);
			holder.mTvPartyState.setText(mResources
					.getString(R.string.text_party_end));
			holder.mTvPartyState.setTextColor(mResources
					.getColor(R.color.red));
			holder.mTvPartyState.setBackground(mResources
					.getDrawable(R.drawable.ic_bg_history_end));
			holder.mTvPartyParticipantcount.setText(partyInfo
					.getParticipantCount()+ mResources.getString(R.string.text_party_status_in));
			break;
		case 3:
			holder.mTvPartyState.setVisibility(View.GONE);
			holder.mTvPartyState.setText(mResources
					.getString(R.string.text_party_cancel));
			holder.mTvPartyState.setTextColor(mResources
					.getColor(R.color.text_grey));
			holder.mTvPartyState.setBackground(mResources
					.getDrawable(R.drawable.ic_bg_history_cancel));
			holder.mTvPartyParticipantcount.setText(partyInfo
					.getParticipantCount()+ mResources.getString(R.string.text_party_status_in));
			break;
		case 4:
			holder.mTvPartyState.setVisibility(View.GONE);
			holder.mTvPartyState.setText(mResources
					.getString(R.string.text_party_status_stop));
			holder.mTvPartyState.setTextColor(mResources
					.getColor(R.color.text_grey));
			holder.mTvPartyState.setBackground(mResources
					.getDrawable(R.drawable.ic_bg_history_cancel));
			holder.mTvPartyParticipantcount.setText(partyInfo
					.getParticipantCount()+ mResources.getString(R.string.text_party_status_in));
			break;
		default:
			break;
		}

		// 活动地点，优先取用地标，没有就取用地址描述
		if (!TextUtils.isEmpty(partyInfo.getLandMark())) {
			holder.mTvPartyPlace.setText(partyInfo.getLandMark());
		} else if (!TextUtils.isEmpty(partyInfo.getLocationDesc())) {
			holder.mTvPartyPlace.setText(partyInfo.getLocationDesc());
		} else {
			// Reached when the landmark and the location description are both null or empty,
			// because TextUtils.isEmpty treats null and "" alike.
			holder.mTvPartyPlace.setText(R.string.text_not_decide);
		}

		// 活动时间
		if (!TextUtils.isEmpty(partyInfo.getStartTime())
				&& !TextUtils.isEmpty(partyInfo.getEndTime())) {
			// The range is formatted only when both ends are non-empty. If either is missing, the
			// row shows the not-decided text rather than a half range.
			String textTime = StringUtil.getTimeFormatTextForPartyAdapter(
					partyInfo.getStartTime(), partyInfo.getEndTime());
			holder.mTvPartyTime.setText(textTime);
		} else {
			holder.mTvPartyTime.setText(R.string.text_not_decide);
		}
		return convertView;
	}

	/**
	 * Caches the seven view lookups for one freshly inflated row. It is not stored as a tag, so it
	 * lives only for the getView call that created it.
	 */
	class ViewHolder {
		public RoundAngleImageView mIvPoster;
		public TextView mTvPartyName;
		public TextView mTvPartyState;
		public TextView mTvPartyPlace;
		public TextView mTvPartyTime;
		public TextView mTvPartyDate;
		public TextView mTvPartyParticipantcount;

		/**
		 * Expects a view inflated from listitem_party_unfinished. The casts assume each id is that
		 * widget type, and an id missing from the layout leaves its field null.
		 */
		void init(View convertView) {
			mIvPoster = (RoundAngleImageView) convertView
					.findViewById(R.id.iv_party_poster);
			mTvPartyName = (TextView) convertView
					.findViewById(R.id.tv_party_name);
			mTvPartyState = (TextView) convertView
					.findViewById(R.id.tv_party_state);
			mTvPartyPlace = (TextView) convertView
					.findViewById(R.id.tv_party_place);
			mTvPartyTime = (TextView) convertView
					.findViewById(R.id.tv_party_time);
			mTvPartyDate = (TextView) convertView
					.findViewById(R.id.tv_party_date);
			mTvPartyParticipantcount = (TextView) convertView
					.findViewById(R.id.tv_party_participantcount);
		}
	}

}
