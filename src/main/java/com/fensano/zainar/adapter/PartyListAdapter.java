/*
 * Lists parties as cards, each with a poster, a state badge, place, time, participant count and
 * one button whose role depends on the party's state. Rows are recycled through a ViewHolder kept
 * as the row's tag, so each state branch in getView sets the visibility, text and look of the
 * views it uses. The button carries the row's PartyDao and position as view tags. The adapter is
 * the button's click handler: it reads the tags back and calls onJoin for a party not yet started,
 * or onNavigation for one in progress that has a place.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fensano.zainar.R;
import com.fensano.zainar.db.dao.PartyDao;
import com.fensano.zainar.imagefetcher.ImageHelper;
import com.fensano.zainar.util.ComUtilities;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

public class PartyListAdapter extends BaseListAdapter<PartyDao> implements View.OnClickListener {
    private LayoutInflater inflater;
    private List<PartyDao> mPartyDaos;
    private int mWidth;
    /**
     * Required, because onClick calls it directly for both join and navigation.
     */
    private PartyClickListener mListener;

    public interface PartyClickListener {
        void onJoin(PartyDao info, int position);

        void onNavigation(PartyDao info);
    }

    public PartyListAdapter(Context context, List<PartyDao> list, PartyClickListener listener) {
        super(context, list, 0);
        mContext = context;
        mPartyDaos = list;
        inflater = LayoutInflater.from(mContext);
        // The poster is the screen width less 20 dp and is half that high. For example, on a 1080
        // px screen where 20 dp is 60 px, the poster is 1020 by 510.
        mWidth = ComUtilities.getWinSize(context).x - ComUtilities.dp2px(context, 20);
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        PartyDao info = mPartyDaos.get(position);
        // A new row is inflated only when there is nothing to recycle. The poster size is set once
        // here because it is the same for every row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_party_list, null);
            holder = new ViewHolder();
            holder.ivPoster = (SimpleDraweeView) convertView.findViewById(R.id.iv_party_list);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_state_party_list);
            holder.tvJoin = (TextView) convertView.findViewById(R.id.tv_join_party_list);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_party_list);
            holder.tvLocation = (TextView) convertView.findViewById(R.id.tv_loc_party_list);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time_party_list);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num_party_list);
            holder.btn = (Button) convertView.findViewById(R.id.btn_join_party_list);
            holder.line = convertView.findViewById(R.id.line_item_party_list);
            ViewGroup.LayoutParams parm = holder.ivPoster.getLayoutParams();
            parm.width = mWidth;
            parm.height = mWidth / 2;
            holder.ivPoster.setLayoutParams(parm);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Tags are rewritten on every bind, so a recycled button always refers to the party its
        // row now shows.
        holder.btn.setTag(R.id.party_list_tag_info, info);
        holder.btn.setTag(R.id.party_list_tag_position, position);
        holder.btn.setOnClickListener(this);

        // A null poster shows the bundled default image. Otherwise the path is appended to the
        // server base URL.
        if (info.getPoster() != null) {
            ImageHelper.loadPhoto(mContext, "https://api.example/v1_1_0/" + info.getPoster(), holder.ivPoster);
        } else {
            ImageHelper.loadResource(R.drawable.ic_bg_poster_default, holder.ivPoster);
        }
        holder.tvName.setText(info.getActivityName());

        // Place text falls back in order: landmark, then location description, then the
        // not-decided text.
        if (TextUtils.isEmpty(info.getLandmark())) {
            if (TextUtils.isEmpty(info.getLocationDesc())) {
                holder.tvLocation.setText(R.string.text_loc_not_decide);
            } else {
                holder.tvLocation.setText(info.getLocationDesc());
            }
        } else {
            holder.tvLocation.setText(info.getLandmark());
        }

        // A time range needs both start and end. If either is empty, the not-decided text is
        // shown.
        if (TextUtils.isEmpty(info.getStartTime()) || TextUtils.isEmpty(info.getEndTime())) {
            holder.tvTime.setText(R.string.text_time_not_decide);
        } else {
            holder.tvTime.setText(StringUtil.getTimeFormatTextForPartyAdapter(info.getStartTime(), info.getEndTime()));
        }

        // 0 - not started, 1 - in progress
        switch (info.getActivityState()) {
            case 0:
                holder.tvState.setText(R.string.text_unstart);
                holder.tvState.setBackgroundResource(R.drawable.ic_bg_unstart);
                // State 0 uses the forecast count string and state 1 the current count string.
                // Both are filled with the participant count.
                holder.tvNum.setText(String.format(mContext.getString(R.string.text_party_person_forecast_num), info.getParticipantCount()));
                // A joined party that hasn't started shows the joined badge and hides the button
                // and divider. Otherwise the button becomes a plain join button.
                if (info.isIsParticipated()) {
                    holder.tvJoin.setVisibility(View.VISIBLE);
                    holder.tvJoin.setText(R.string.text_is_join);
                    holder.tvJoin.setBackgroundResource(R.drawable.ic_bg_joined);
                    holder.btn.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);
                } else {
                    holder.tvJoin.setVisibility(View.GONE);
                    holder.btn.setText(R.string.text_to_join);
                    // Clears any navigation icon a recycled button may still carry from an
                    // in-progress row.
                    holder.btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.btn.setTextColor(mContext.getResources().getColor(R.color.black));
                    holder.btn.setVisibility(View.VISIBLE);
                    holder.btn.setBackgroundResource(R.drawable.ic_bg_join);
                    holder.line.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                holder.tvState.setText(R.string.text_doing);
                holder.tvState.setBackgroundResource(R.drawable.ic_bg_doing);
                holder.tvNum.setText(String.format(mContext.getString(R.string.text_party_person_num), info.getParticipantCount()));
                holder.tvJoin.setVisibility(View.VISIBLE);
                if (info.isIsParticipated()) {
                    holder.tvJoin.setText(R.string.text_is_join);
                    holder.tvJoin.setBackgroundResource(R.drawable.ic_bg_joined);
                } else {
                    holder.tvJoin.setText(R.string.text_not_join);
                    holder.tvJoin.setBackgroundResource(R.drawable.ic_bg_unjoin);
                }
                // For a party in progress, the button becomes a navigation button with no
                // background. It is greyed when there is neither a landmark nor a location
                // description, the same test onClick uses.
                holder.btn.setBackgroundResource(0);
                holder.btn.setVisibility(View.VISIBLE);
                holder.btn.setText(R.string.text_navi);
                if (TextUtils.isEmpty(info.getLandmark()) && TextUtils.isEmpty(info.getLocationDesc())) {
                    holder.btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bg_navi_disable, 0, 0);
                    holder.btn.setTextColor(mContext.getResources().getColor(R.color.grey_navi_disable));
                } else {
                    holder.btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bg_navi, 0, 0);
                    holder.btn.setTextColor(mContext.getResources().getColor(R.color.blue));
                }
                break;
            default:
                break;
        }
        return convertView;
    }

    class ViewHolder {
        SimpleDraweeView ivPoster;
        TextView tvState;
        TextView tvJoin;
        TextView tvName;
        TextView tvLocation;
        TextView tvTime;
        TextView tvNum;
        Button btn;
        View line;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_join_party_list:
                PartyDao info = (PartyDao) v.getTag(R.id.party_list_tag_info);
                // Unboxes the Integer tag set in getView.
                int position = (int) v.getTag(R.id.party_list_tag_position);
                // State 0 asks to join. State 1 navigates only when a landmark or description is
                // known, so the greyed button does nothing. Other states are ignored.
                if (info.getActivityState() == 0) {
                    mListener.onJoin(info, position);
                } else if (info.getActivityState() == 1) {
                    if (!TextUtils.isEmpty(info.getLandmark()) || !TextUtils.isEmpty(info.getLocationDesc())) {
                        mListener.onNavigation(info);
                    }
                }
                break;
        }
    }
}
