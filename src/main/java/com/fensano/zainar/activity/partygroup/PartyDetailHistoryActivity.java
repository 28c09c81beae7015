/*
 * Loads one past party's details from the server and fills the read-only detail views with the
 * name, organiser, times, place, contact, status and participants. The place coordinates and name
 * and the participant list are kept in fields, so the place, members and photo rows can open the
 * map, member and album screens with that data. Until the response arrives, those rows pass the
 * initial zero coordinates and an empty list.
 */
package com.fensano.zainar.activity.partygroup;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Participant;
import com.fensano.zainar.net.pojo.PartyDetail;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.NoScrollGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PartyDetailHistoryActivity extends BaseActivity implements View.OnClickListener {

	private NoScrollGridView mGvUsers;
	private RelativeLayout mRlPartyPlace;
	private RelativeLayout mRlPartyPhoto;
	private RelativeLayout mRlPartyMember;
	private TextView mTvPartyMembersNum;
	private TextView mTvPartyName;
	private TextView mTvPartyCreator;
	private TextView mTvPartyStartTime;
	private TextView mTvPartyEndTime;
	private TextView mTvPartyPlace;
	private TextView mTvPartyAddress;
	private TextView mTvPartyStatus;
	private TextView mTvPartyContact;
	private String mLandMark;
	/**
	 * Starts empty and is replaced only when the response has a non-null participant list, so the
	 * member screen and the count never get null.
	 */
	private List<Participant> participantList = new ArrayList<Participant>();
	/**
	 * Stays 0.0 until a successful response, so tapping the place row early opens the map at zero
	 * coordinates.
	 */
	private double mLatitude = 0.0;
	private double mLongitude = 0.0;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_party_detial_history);
		Bundle bundle = getBundle();
		if (bundle != null) {
			// Fills the inherited activity id and name used by the title and the detail request;
			// without a bundle they keep their prior values.
			mActivityId = bundle.getInt("activity_id");
			mActivityName = bundle.getString("activity_name");
		}
		// Views must be bound before the request is sent, because the response listener writes
		// straight into them.
		initView();
		getActivityDetail(mActivityId);
	}

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		switch (arg0.getId()) {
		case R.id.rl_party_place:
			Bundle bundlePlace=new Bundle();
			bundlePlace.putDouble("map_latitude", mLatitude);
			bundlePlace.putDouble("map_longitude", mLongitude);
			bundlePlace.putString("map_name", mLandMark);
			toActivity(PartyMapActivity.class, bundlePlace);
			break;
		case R.id.rl_group_members:
			toPartyUserActivity(participantList, mActivityId);
			break;
		case R.id.rl_party_photo:
			Intent intent=new Intent(PartyDetailHistoryActivity.this, PartyAlbumActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("activity_id", mActivityId);
			// Opens the album with has_right set to false for this past-party screen.
			bundle.putBoolean("has_right", false);
			intent.putExtras(bundle);
			PartyDetailHistoryActivity.this.startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void initView() {
		setTitle(mActivityName);
		mGvUsers = (NoScrollGridView) findViewById(R.id.gv_party_group_admin);
		// A transparent selector so grid taps show no highlight.
		mGvUsers.setSelector(new ColorDrawable(0));
		mTvPartyName = (TextView) findViewById(R.id.tv_party_name);
		mTvPartyCreator = (TextView) findViewById(R.id.tv_party_creator);
		mTvPartyStartTime = (TextView) findViewById(R.id.tv_party_start_time);
		mTvPartyEndTime = (TextView) findViewById(R.id.tv_party_end_time);
		mRlPartyPlace = (RelativeLayout) findViewById(R.id.rl_party_place);
		mRlPartyPlace.setOnClickListener(this);
		mTvPartyPlace = (TextView) findViewById(R.id.tv_party_place);
		mTvPartyAddress = (TextView) findViewById(R.id.tv_party_address);
		mTvPartyContact = (TextView) findViewById(R.id.tv_party_contact);
		mRlPartyPhoto = (RelativeLayout) findViewById(R.id.rl_party_photo);
		mRlPartyPhoto.setOnClickListener(this);
		mTvPartyStatus = (TextView) findViewById(R.id.tv_party_status);
		mRlPartyMember = (RelativeLayout) findViewById(R.id.rl_group_members);
		mRlPartyMember.setOnClickListener(this);
		mTvPartyMembersNum = (TextView) findViewById(R.id.tv_group_member_num);
	}

	private void getActivityDetail(int activityId) {
		String url = "https://api.example/v1_1_0/api/Activity/GetActivityDetail";
		JSONObject json = RequestJson.getActivityDetailJson(activityId);
		Type type = new TypeToken<BaseResult<PartyDetail>>() {
		}.getType();
		ZAINARRequest<BaseResult<PartyDetail>> versionRequest = new ZAINARRequest<BaseResult<PartyDetail>>(this, Method.POST, url, json.toString(),
				type,false, new Response.Listener<BaseResult<PartyDetail>>() {

					@Override
					public void onResponse(BaseResult<PartyDetail> response) {
						String message = response.getMessage();
						String code = response.getCode();
						PartyDetail data = response.getData();
						// Closed before the code is checked, so it is cleared on every server
						// reply as well as on network errors.
						dismissProgressDialog();
						if ("1".equals(code)) {
							if (data != null) {
								mLandMark=data.getLandmark();
								mLatitude = data.getLatitude();
								mLongitude = data.getLongitude();
								mTvPartyName.setText(data.getActivityName());
								mTvPartyCreator.setText(data.getSponsorNickName());
								// Both times are set only when a start time is present; the end
								// time is not checked on its own. Each is converted from UTC to
								// local time and given a suffix.
								if(StringUtil.isNotBlank(data.getStartTime())){
									mTvPartyStartTime.setText(StringUtil.changeTimeZoneUTCToLocal(data.getStartTime())+"起");
									mTvPartyEndTime.setText(StringUtil.changeTimeZoneUTCToLocal(data.getEndTime())+"止");
								}
								mTvPartyPlace.setText(mLandMark);
								mTvPartyAddress.setText(data.getLocationDesc());
								mTvPartyContact.setText(data.getContactsText());
								setPartyStatus(data.getActivityState(), mTvPartyStatus);
								if(data.getParticipants()!=null){
									participantList = data.getParticipants();
								}
								// The count uses the kept list, so a response without participants
								// shows the previous count, 0 on first load.
								mTvPartyMembersNum.setText(participantList.size()+"人");
								setUserPhotosForPartySee(mGvUsers, data.getParticipants());
							}
						} else if ("2".equals(code)) {
						} else if ("3".equals(code)) {
							cleanData();
							toActivityClearAll(LoginActivity.class, null);
						} else {
							complain(getString(R.string.toast_unknown_error));
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						volleyError(error);
					}
				});
		VolleyUtil.addRequest(versionRequest, this);
	}
}
