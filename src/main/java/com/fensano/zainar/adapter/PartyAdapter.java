/*
 * Renders a list of parties, one row per PartyDao, inflating a new row for each position and
 * filling it from that object. Each row shows a poster, falling back to a bundled drawable when
 * none is set. It also shows the name, a joined or not-joined badge, a colored state label with a
 * participant count chosen by activity state, a place with fallbacks and a time range. A divider
 * line is shown only on the first row.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.fensano.zainar.R;
import com.fensano.zainar.db.dao.PartyDao;
import com.fensano.zainar.imagefetcher.ImageHelper;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

public class PartyAdapter extends BaseListAdapter<PartyDao> {
    private Resources mResources;
    private List<PartyDao> mPartyDaos;
    /**
     * This field shares its name with the PartyDao type, so calls such as PartyDao.getPoster() in
     * getView go to this field rather than to static methods. It holds the row being bound and
     * keeps the last bound row between calls.
     */
    private PartyDao PartyDao;
    private LayoutInflater inflater;
    public PartyAdapter(Context context, List<PartyDao> list) {
        super(context, list, 0);
        mContext = context;
        mResources = mContext.getResources();
        mPartyDaos = list;
        inflater = LayoutInflater.from(mContext);
        initImageUtil();
    }

    /**
     * The lint suppressions cover inflating without reusing convertView and the setBackground
     * calls below, which need API 16.
     */
    @SuppressLint({ "ViewHolder", "NewApi" })
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated for every position, so no text, color or visibility carries over
        // from an earlier row.
        View view = inflater.inflate(R.layout.listitem_party, null);
        ViewHolder holder = new ViewHolder();
        holder.init(view);
        // Only the first row shows the line view.
        if (position == 0) {
            holder.mLine.setVisibility(View.VISIBLE);
        } else
            holder.mLine.setVisibility(View.GONE);
        PartyDao = mPartyDaos.get(position);
        // Only a null poster falls back to the bundled default; an empty string still builds a URL
        // from the base path.
        if(PartyDao.getPoster() != null) {
            ImageHelper.loadPhoto(mContext, "https://photos.example/v1_1_0/" + PartyDao.getPoster(), holder.mIvPoster);
        } else {
            ImageHelper.loadResource(R.drawable.ic_bg_poster_default, holder.mIvPoster);
        }

        holder.mTvPartyName.setText(PartyDao.getActivityName());
        // Joined parties get blue text and the joined background; all others get grey text and the
        // cancel background.
        if (PartyDao.isIsParticipated()) {
            holder.mTvJoin.setText(R.string.text_is_join);
            holder.mTvJoin.setTextColor(mResources.getColor(R.color.blue));
            holder.mTvJoin.setBackgroundResource(R.drawable.ic_bg_history_joined);
        } else {
            holder.mTvJoin.setText(R.string.text_not_join);
            holder.mTvJoin.setTextColor(mResources.getColor(R.color.text_grey));
            holder.mTvJoin.setBackgroundResource(R.drawable.ic_bg_history_cancel);
        }

        // Each of states 0 to 4 sets its own text, color and background: 0 orange, 1 green, 2 red,
        // 3 and 4 grey. Any other value leaves the state label and count at the layout defaults.
        // Only state 0 puts the forecast string before the count, so a count of 12 shows forecast
        // text, then 12, then the suffix string. The other states show just the count and suffix.
        switch (PartyDao.getActivityState()) {
            case 0:
                holder.mTvPartyState.setText(mResources.getString(R.string.text_unstart));
                holder.mTvPartyState.setTextColor(mResources.getColor(R.color.bg_orange));
                holder.mTvPartyState.setBackground(mResources.getDrawable(R.drawable.bg_orange_stroke));
                holder.mTvPartyParticipantcount.setText(mResources.getString(R.string.text_party_status_forecast) + PartyDao.getParticipantCount()
                        + mResources.getString(R.string.text_party_status_in));
                break;
            case 1:
                holder.mTvPartyState.setText(mResources.getString(R.string.text_doing));
                holder.mTvPartyState.setTextColor(mResources.getColor(R.color.bg_green));
                holder.mTvPartyState.setBackground(mResources.getDrawable(R.drawable.bg_green_stroke));
                holder.mTvPartyParticipantcount
                        .setText(PartyDao.getParticipantCount() + mResources.getString(R.string.text_party_status_in));
                break;
            case 2:
                holder.mTvPartyState.setText(mResources.getString(R.string.text_party_end));
                holder.mTvPartyState.setTextColor(mResources.getColor(R.color.red));
                holder.mTvPartyState.setBackground(mResources.getDrawable(R.drawable.ic_bg_history_end));
                holder.mTvPartyParticipantcount
                        .setText(PartyDao.getParticipantCount() + mResources.getString(R.string.text_party_status_in));
                break;
            case 3:
                holder.mTvPartyState.setText(mResources.getString(R.string.text_party_cancel));
                holder.mTvPartyState.setTextColor(mResources.getColor(R.color.text_grey));
                holder.mTvPartyState.setBackground(mResources.getDrawable(R.drawable.ic_bg_history_cancel));
                holder.mTvPartyParticipantcount
                        .setText(PartyDao.getParticipantCount() + mResources.getString(R.string.text_party_status_in));
                break;
            case 4:
                holder.mTvPartyState.setText(mResources.getString(R.string.text_party_status_stop));
                holder.mTvPartyState.setTextColor(mResources.getColor(R.color.text_grey));
                holder.mTvPartyState.setBackground(mResources.getDrawable(R.drawable.ic_bg_history_cancel));
                holder.mTvPartyParticipantcount
                        .setText(PartyDao.getParticipantCount() + mResources.getString(R.string.text_party_status_in));
                break;
        }
        // The place prefers the landmark, then the location description, then the not-decided
        // text; TextUtils.isEmpty treats null and empty strings alike.
        if( TextUtils.isEmpty(PartyDao.getLandmark()) ){
            if(TextUtils.isEmpty(PartyDao.getLocationDesc())) {
                holder.mTvPartyPlace.setText(R.string.text_loc_not_decide);
            } else {
                holder.mTvPartyPlace.setText(PartyDao.getLocationDesc());
            }
        } else {
            holder.mTvPartyPlace.setText(PartyDao.getLandmark());
        }
         // Start and end times are formatted together only when both are non-empty; if either is
         // missing, the not-decided text is shown instead.
         if (TextUtils.isEmpty(PartyDao.getStartTime()) || TextUtils.isEmpty(PartyDao.getEndTime()))
            holder.mTvPartyTime.setText(R.string.text_time_not_decide);
        else
            holder.mTvPartyTime.setText(StringUtil.getTimeFormatTextForPartyAdapter(PartyDao.getStartTime(),PartyDao.getEndTime()));
        return view;
    }

    /**
     * Holds the views of one freshly inflated row; it is never stored as a tag because rows are
     * not reused.
     */
    class ViewHolder {
        public SimpleDraweeView mIvPoster;
        public TextView mTvPartyName;
        public TextView mTvPartyState;
        public TextView mTvPartyTime;
        public TextView mTvPartyPlace;
        public TextView mTvJoin;
        public View mLine;
        public TextView mTvPartyParticipantcount;

        void init(View view) {
            mLine = view.findViewById(R.id.line_party_list);
            mIvPoster = (SimpleDraweeView) view.findViewById(R.id.iv_party_poster);
            mTvPartyName = (TextView) view.findViewById(R.id.tv_party_name);
            mTvPartyState = (TextView) view.findViewById(R.id.tv_party_state);
            mTvJoin = (TextView) view.findViewById(R.id.tv_party_join);
            mTvPartyPlace = (TextView) view.findViewById(R.id.tv_party_place);
            mTvPartyTime = (TextView) view.findViewById(R.id.tv_party_time);
            mTvPartyParticipantcount = (TextView) view.findViewById(R.id.tv_party_participantcount);
        }
    }
}
