/*
 * Fills the rows of an event list of PartyInfo items and recycles row views through a holder
 * stored with setTag. For each row, getView sets the date header, poster, state label, location,
 * group, up to two contact names and the time range. It also tags the navigation button and
 * contact area with the row's PartyInfo. The adapter is the click handler for those two views:
 * onClick reads the tagged PartyInfo back and hands it to the PartyClickListener given to the
 * constructor, so clicks act on the item last bound to that view.
 */
package com.fensano.zainar.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fensano.zainar.R;
import com.fensano.zainar.imagefetcher.ImageHelper;
import com.fensano.zainar.net.pojo.PartyInfo;
import com.fensano.zainar.net.pojo.UserInfo;
import com.fensano.zainar.util.ComUtilities;
import com.fensano.zainar.util.StringUtil;

import java.util.List;

public class TripAdapter extends BaseListAdapter<PartyInfo> implements
		View.OnClickListener {
	private Resources mResources;
	private List<PartyInfo> mPartyDaos;
	private LayoutInflater inflater;
	/**
	 * Poster width in pixels: screen width minus 20 dp, applied once to each newly inflated row.
	 */
	private int mWidth;
	private PartyClickListener mListener;

	public TripAdapter(Context context, List<PartyInfo> partyDaos,
			PartyClickListener listener) {
		super(context, partyDaos, 0);
		mContext = context;
		mResources = mContext.getResources();
		mPartyDaos = partyDaos;
		inflater = LayoutInflater.from(mContext);
		// E.g. a 1080 px wide screen where 20 dp converts to 60 px gives 1020.
		mWidth = ComUtilities.getWinSize(context).x
				- ComUtilities.dp2px(context, 20);
		mListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PartyInfo partyDao = mPartyDaos.get(position);
		ViewHolder holder;
		View view = null;
		// A new row is inflated and its holder built only when there is no view to recycle; a
		// recycled view keeps its holder, poster size and any listeners from its last binding.
		if (convertView == null) {
			view = inflater.inflate(R.layout.listitem_party_list, null);
			holder = new ViewHolder();
			holder.mRlyDate = (RelativeLayout) view
					.findViewById(R.id.rly_trip_date);
			holder.mIvDate = (ImageView) view.findViewById(R.id.iv_date_tag);
			holder.mTvDate = (TextView) view.findViewById(R.id.tv_party_date);
			holder.mSDVPoster = (SimpleDraweeView) view
					.findViewById(R.id.sdv_party_poster);
			holder.mTvState = (TextView) view.findViewById(R.id.tv_party_state);
			holder.mTvPartyName = (TextView) view
					.findViewById(R.id.tv_party_partyname);
			holder.mTvLocation = (TextView) view
					.findViewById(R.id.tv_party_location);
			holder.mTvGroupName = (TextView) view
					.findViewById(R.id.tv_party_groupname);
			holder.mLlContact = (LinearLayout) view
					.findViewById(R.id.ll_contact);
			holder.mTvContact1 = (TextView) view.findViewById(R.id.tv_contact1);
			holder.mTvContact2 = (TextView) view.findViewById(R.id.tv_contact2);
			holder.mTvPartyParticipantcount = (TextView) view
					.findViewById(R.id.tv_party_participantcount);
			holder.mTvStartTime = (TextView) view
					.findViewById(R.id.tv_start_time);
			holder.mTvEndTime = (TextView) view.findViewById(R.id.tv_end_time);
			holder.mBtnGPS = (Button) view.findViewById(R.id.btn_party_gps);
			ViewGroup.LayoutParams parm = holder.mSDVPoster.getLayoutParams();
			parm.width = mWidth;
			// The poster keeps a 2:1 ratio, so with mWidth 1020 it is 1020 by 510.
			parm.height = mWidth / 2;
			holder.mSDVPoster.setLayoutParams(parm);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// 显示日期
		if (partyDao.isIsShowDate()) {
			holder.mRlyDate.setVisibility(View.VISIBLE);
			// A time title equal to StringUtil.PARTY_TIME_STAMP means no time is set: the header
			// shows the not-decided text in blue instead of the title.
			if ((StringUtil.PARTY_TIME_STAMP).equals(partyDao.getTimeTitle())) {// 时间未定
				holder.mTvDate.setText(R.string.text_time_not_decide);
				holder.mTvDate.setTextColor(mContext.getResources().getColor(
						R.color.blue));
				holder.mIvDate.setBackgroundColor(mContext.getResources()
						.getColor(R.color.blue));
			} else {
				holder.mTvDate.setText(partyDao.getTimeTitle());
				// Titles containing the localized word for today are shown in green, all others in
				// blue.
				if (partyDao.getTimeTitle().contains(
						mContext.getString(R.string.text_time_today))) {// 日期包含了“今天”
					holder.mTvDate.setTextColor(mResources
							.getColor(R.color.green));
					holder.mIvDate.setBackgroundColor(mResources
							.getColor(R.color.green));
				} else {
					holder.mTvDate.setTextColor(mContext.getResources()
							.getColor(R.color.blue));
					holder.mIvDate.setBackgroundColor(mContext.getResources()
							.getColor(R.color.blue));
				}

			}
		} else {
			holder.mRlyDate.setVisibility(View.GONE);
		}
		// 海报可以为空
		if (partyDao.getPoster() != null) {
			// Only a null poster falls back to the default drawable; any other value, an empty one
			// included, is appended to the base URL and loaded.
			ImageHelper
					.loadPhoto(
							mContext,
							"https://api.example/v1_1_0/"
									+ partyDao.getPoster(), holder.mSDVPoster);

		} else {
			ImageHelper.loadResource(R.drawable.ic_bg_poster_default,
					holder.mSDVPoster);
		}

		// 活动状态
		switch (partyDao.getActivityState()) {
		// State 0 shows its label only when the time title contains the literal 今天, while the date
		// check above uses the string resource; state 2 falls through to default, so only states 0
		// and 1 can show a label.
		case 0:
			if (partyDao.getTimeTitle().contains("今天")) {
				holder.mTvState.setVisibility(View.VISIBLE);
			} else {
				holder.mTvState.setVisibility(View.GONE);
			}

			holder.mTvState.setText(R.string.text_unstart);
			holder.mTvState.setBackgroundResource(R.drawable.ic_bg_unstart);
			break;
		case 1:
			holder.mTvState.setVisibility(View.VISIBLE);

			holder.mTvState.setText(R.string.text_doing);
			holder.mTvState.setBackgroundResource(R.drawable.ic_bg_doing);
			break;
		case 2:
			// 不需要
		default:
			holder.mTvState.setVisibility(View.GONE);
			break;
		}
		holder.mTvPartyName.setText(partyDao.getActivityName());
		// Location text prefers the landmark, then the location description, then the not-decided
		// text.
		if (StringUtil.isBlank(partyDao.getLandMark())) {
			if (StringUtil.isBlank(partyDao.getLocationDesc())) {
				holder.mTvLocation.setText(R.string.text_loc_not_decide);
			} else {
				holder.mTvLocation.setText(partyDao.getLocationDesc());
			}
		} else {
			holder.mTvLocation.setText(partyDao.getLandMark());
		}
		// 如果经纬度均为0，则不能查询导航了，并且按钮显示灰色
		if (0.00 == partyDao.getLatitude() && 0.00 == partyDao.getLongitude()) {
			// Exactly 0,0 marks an event without a place, so the button is greyed and this branch
			// attaches no listener.
			holder.mBtnGPS.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.ic_bg_navi_disable, 0, 0);
			holder.mBtnGPS.setTextColor(Color.LTGRAY);
		} else {
			holder.mBtnGPS.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.ic_bg_navi, 0, 0);
			holder.mBtnGPS.setTextColor(mResources.getColor(R.color.blue));
			holder.mBtnGPS.setOnClickListener(this);
		}
		// Tagged in both branches, so a recycled button that still has this adapter as listener
		// from an earlier row carries the current PartyInfo; onClick repeats the 0,0 check for
		// that case.
		holder.mBtnGPS.setTag(R.id.party_list_tag_info, partyDao);
		holder.mTvGroupName.setText(String.format(
				mContext.getString(R.string.text_from_group),
				partyDao.getGroupName()));
		// Only list sizes 1 and 2 set the second contact view; the first name is shown whenever
		// the list is non-empty.
		if (partyDao.getContacts().size() != 0) {
			List<UserInfo> users = partyDao.getContacts();
			if (users != null) {
				String contact1 = users.get(0).getNickName();
				holder.mTvContact1.setText(contact1);
				holder.mTvContact1.setVisibility(View.VISIBLE);
				if (2 == users.size()) {
					String contact2 = users.get(1).getNickName();
					holder.mTvContact2.setText(contact2);
					holder.mTvContact2.setVisibility(View.VISIBLE);
				}
				if (1 == users.size()) {
					holder.mTvContact2.setVisibility(View.GONE);
				}

			}

		} else {
			holder.mTvContact1.setVisibility(View.GONE);
			holder.mTvContact2.setVisibility(View.GONE);
		}
		// The contact area is tagged and wired on every bind, so its click reports this row's
		// PartyInfo.
		holder.mLlContact.setTag(R.id.party_list_tag_contact_info, partyDao);
		holder.mLlContact.setOnClickListener(this);
		holder.mTvPartyParticipantcount.setText(partyDao
				.getParticipantCount());// 参与人数

		// Both times must be non-empty to show the range; otherwise the start field shows the
		// not-decided text and the end field is hidden.
		if (!TextUtils.isEmpty(partyDao.getStartTime())
				&& !TextUtils.isEmpty(partyDao.getEndTime())) {
			holder.mTvStartTime.setText(StringUtil
					.getTimeFormatTextForTripAdapter(partyDao.getStartTime()));
			holder.mTvEndTime.setText(StringUtil
					.getTimeFormatTextForTripAdapter(partyDao.getEndTime()));
			holder.mTvStartTime.setVisibility(View.VISIBLE);
			holder.mTvEndTime.setVisibility(View.VISIBLE);
		} else {
			holder.mTvStartTime.setText(R.string.text_not_decide);
			holder.mTvStartTime.setVisibility(View.VISIBLE);
			holder.mTvEndTime.setVisibility(View.GONE);
		}

		// Sets name and location a second time after the block above, reading getLandmark; the
		// text from this block is what the row ends up showing.
		holder.mTvPartyName.setText(partyDao.getActivityName());
		if (TextUtils.isEmpty(partyDao.getLandmark())) {
			if (TextUtils.isEmpty(partyDao.getLocationDesc())) {

				holder.mTvLocation.setText(R.string.text_loc_not_decide);
			} else {
				holder.mTvLocation.setText(partyDao.getLocationDesc());
			}
		} else {
			holder.mTvLocation.setText(partyDao.getLandmark());
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id to the two views this adapter registers itself on; other ids are
		// ignored.
		switch (v.getId()) {
		case R.id.ll_contact:
			PartyInfo infoContact = (PartyInfo) v
					.getTag(R.id.party_list_tag_contact_info);
			mListener.onContact(infoContact);
			break;
		case R.id.btn_party_gps:
			PartyInfo info = (PartyInfo) v.getTag(R.id.party_list_tag_info);
			// 如果经纬度均为0，则不能查询导航
			if (0.00 == info.getLongitude() && 0.00 == info.getLatitude()) {
				// Stops before the listener for a recycled button that still has this adapter
				// attached although the current event sits at 0,0.
				return;
			}
			mListener.onNavigation(info);
			break;
		}
	}

	/**
	 * Built once per inflated row and stored as the view's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	class ViewHolder {
		private RelativeLayout mRlyDate;
		private ImageView mIvDate;
		private TextView mTvDate;
		private SimpleDraweeView mSDVPoster;
		private TextView mTvState;
		private TextView mTvGroupName;
		private TextView mTvPartyName;
		private LinearLayout mLlContact;
		private TextView mTvContact1;
		private TextView mTvContact2;
		private TextView mTvLocation;
		private TextView mTvPartyParticipantcount;
		private Button mBtnGPS;
		private TextView mTvStartTime;
		private TextView mTvEndTime;
	}

	/**
	 * Receives the PartyInfo of the clicked row: onContact for the contact area, onNavigation for
	 * the button when the coordinates are not both 0.
	 */
	public interface PartyClickListener {
		public void onContact(PartyInfo info);

		public void onNavigation(PartyInfo info);
	}

}
