/*
 * Lists parties stored as PartyDao records, one row each with poster, name, place, time range and
 * participant count. getView inflates a fresh row on every call and fills it from the record at
 * that position. Only the first row gets the list title text. A missing place or start time falls
 * back to a shared "not decided" string.
 */
package com.fensano.zainar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.db.dao.PartyDao;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.RoundAngleImageView;

import java.util.List;

public class PartyQuitedAdapter extends BaseListAdapter<PartyDao> {

	private List<PartyDao> mPartyDaos;
	private LayoutInflater inflater;
	/**
	 * This field shares its type's name, so inside getView "PartyDao" refers to it, not to the
	 * class. It holds the record of the row built last.
	 */
	private PartyDao PartyDao;
	private Resources mResources;

	public PartyQuitedAdapter(Context mContext, List<PartyDao> data) {
		super(mContext, data, 0);
		this.mContext = mContext;
		this.mPartyDaos = data;
		mResources = mContext.getResources();
		inflater = LayoutInflater.from(mContext);
		initImageUtil();
	}

	@SuppressLint({ "ViewHolder", "NewApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = inflater.inflate(R.layout.listitem_party_quited_detail,
				null);
		ViewHolder holder = new ViewHolder();
		holder.init(view);

		PartyDao = mPartyDaos.get(position);

		// Only a null poster is skipped; any other value is appended to the base URL and handed to
		// the loader.
		if (PartyDao.getPoster() != null) {
			String url = "https://pictures.example/v1_1_0/" + PartyDao.getPoster();
			imageLoader.displayImage(url, holder.mIvPartyPoster, userOptions,null, null);
		}

		holder.mTvPartyName.setText(PartyDao.getActivityName());

		// Every row has the title view, but only row 0 gets text; other rows clear it.
		if (position == 0) {
			holder.mTvTitle.setText(R.string.text_party_list);
		} else {
			holder.mTvTitle.setText("");
		}

		if (StringUtil.isNotTrimBlank(PartyDao.getLocationDesc())) {
			holder.mTvPartyPlace.setText(PartyDao.getLocationDesc());
		} else {
			holder.mTvPartyPlace.setText(R.string.text_not_decide);
		}

		// The end time is read only when a start time exists. Without a start time the whole range
		// is replaced by the fallback text.
		if (StringUtil.isNotBlank(PartyDao.getStartTime())) {
			holder.mTvPartyTime.setText(StringUtil.getTimeFormatTextForPartyAdapter(
					PartyDao.getStartTime(), PartyDao.getEndTime()));
		} else {
			holder.mTvPartyTime.setText(R.string.text_not_decide);
		}

		// The count is joined directly to a resource suffix with no separator. Example: 5 becomes
		// "5" followed by that text.
		holder.mTvPartyParticipantcount.setText(PartyDao
				.getParticipantCount() + mResources.getString(R.string.text_party_status_in));

		return view;
	}

	class ViewHolder {

		public TextView mTvTitle;
		public RoundAngleImageView mIvPartyPoster;
		public TextView mTvPartyName;
		public TextView mTvPartyPlace;
		public TextView mTvPartyTime;
		public TextView mTvPartyParticipantcount;

		void init(View view) {
			mTvTitle = (TextView) view.findViewById(R.id.tv_title);
			mIvPartyPoster = (RoundAngleImageView) view
					.findViewById(R.id.iv_party_poster);
			mTvPartyName = (TextView) view.findViewById(R.id.tv_party_name);
			mTvPartyPlace = (TextView) view.findViewById(R.id.tv_party_place);
			mTvPartyTime = (TextView) view.findViewById(R.id.tv_party_time);
			mTvPartyParticipantcount = (TextView) view
					.findViewById(R.id.tv_party_participantcount);
		}
	}
}
