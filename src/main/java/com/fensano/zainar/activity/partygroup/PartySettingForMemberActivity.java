/*
 * Shows one party's details to a member and lets them switch whether they take part and whether
 * their distance is shown. onCreate builds the views, then posts GetActivityDetail when the bundle
 * carries activity_id. The response fills the text views and switches and copies the participants
 * into memberList with the current user moved to the front. A capped subset of memberList goes
 * into contacts, the list the grid adapter wraps. Switch changes post UpdateSettingsInActivity and
 * at once add or remove the user's own entry and adjust the member count. Both requests treat code
 * "1" as success, "2" as a message to show, and "3" as a signal to clear data and go to
 * LoginActivity. Any other code shows an unknown-error toast.
 */
package com.fensano.zainar.activity.partygroup;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.adapter.NoScrollGridForPartySeeAdapter;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Participant;
import com.fensano.zainar.net.pojo.PartyDetail;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.NoScrollGridView;
import com.fensano.zainar.widget.SwitchView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class  PartySettingForMemberActivity extends BaseActivity implements View.OnClickListener ,SwitchView.OnStateChangedListener{

    private static String TAG = PartySettingForMemberActivity.class.getSimpleName();
    private TextView mTvPartyName;
    private SwitchView mSvIsParticipated;
    private SwitchView mSvShowDistance;
    private NoScrollGridView mGvUsers;

    private NoScrollGridForPartySeeAdapter mAdapter;
    private RelativeLayout mRlPartyPlace;
    private RelativeLayout mRlGroupMembers;

    private int mActivityId;
	private TextView mTvPartyStartTime;
    private TextView mTvPartyEndTime;
    private TextView mTvPartyCreator;
    private TextView mTvPartyPlace;
    private TextView mTvPartyAddress;
    private TextView mTvPartyContact;
    private TextView mTvPartyStatus;

    private TextView mTvGroupMembersNum;

    /**
     * Full participant list from the server; it drives the member count and is what the members
     * row opens.
     */
    private List<Participant> participantList = new ArrayList<Participant>();
    /**
     * Backing list of mAdapter, rebuilt in place by setGvData; assigning a new list here would
     * leave the adapter showing the old one.
     */
    private List<Participant> contacts = new ArrayList<Participant>();
    /**
     * Copy of the participants with the current user first; the switch handlers edit it and then
     * rebuild contacts from it.
     */
    private List<Participant> memberList = new ArrayList<>();

    /**
     * Stay 0.0 until the detail arrives; a tap on the place row sends them to PartyMapActivity.
     */
    private double mLatitude = 0.0;
    private double mLongitude = 0.0;
    private String mLandMark;
    private int mMemberNum ;
    /**
     * The current user's entry, either found in the response or built from the config when
     * participation is switched on; null means it was not found.
     */
    private Participant participant = null;
    private int mUserId;

    private ColorStateList statusColor;

    private ScrollView mSl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_detial_for_member);
	    // Views must exist before the request is queued, since the response writes into them.
	    initView();
	    Bundle bundle = getBundle();
	    if(bundle!=null){
			mActivityId = bundle.getInt("activity_id");

		    getActivityDetail();
		}

        // The response handler reads this; Volley delivers the response after onCreate has
        // returned, so assigning it after the request is queued still works.
        mUserId = getConfig().getId();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.rl_party_place:
                Bundle bundlePlace = new Bundle();
                bundlePlace.putDouble("map_latitude", mLatitude);
                bundlePlace.putDouble("map_longitude",mLongitude);
                bundlePlace.putString("map_name",mLandMark);

                toActivity(PartyMapActivity.class, bundlePlace);
            break;
	        case R.id.rl_group_members:
		        // Gets the full participant list, not the capped grid subset.
		        toPartyUserActivity(participantList,mActivityId);

			break;

        }
    }

    private void getActivityDetail() {

        String url = "https://party.example/v1_1_0/api/Activity/GetActivityDetail";

        JSONObject param = RequestJson.getActivityDetailJson(mActivityId);

        Type type = new TypeToken<BaseResult<PartyDetail>>() {
        }.getType();
        ZAINARRequest<BaseResult<PartyDetail>> request = new ZAINARRequest(this, Request.Method.POST, url,param.toString(),
                type, false, new Response.Listener<BaseResult<PartyDetail>>() {
            @Override
            public void onResponse(BaseResult<PartyDetail> baseResult) {

	            String message = baseResult.getMessage();
	            String code = baseResult.getCode();
                PartyDetail data = baseResult.getData();


	            dismissProgressDialog();

                // Only code "1" with non-null data updates the screen; null data leaves every view
                // as it was.
                if("1".equals(code)){

                    if (data!=null){
                        mLatitude = data.getLatitude();
                        mLongitude = data.getLongitude();
                        mSvIsParticipated.setState(data.isIsParticipated());
                        mSvShowDistance.setState(data.isShowDistance());
                        mTvPartyName.setText(data.getActivityName());
                        // Both times are converted only when the start time is non-blank, with "起"
                        // and "止" appended.
                        if (StringUtil.isNotBlank(data.getStartTime())) {
                            mTvPartyStartTime.setText(StringUtil.changeTimeZoneUTCToLocal(data.getStartTime()) + "起");
                            mTvPartyEndTime.setText(StringUtil.changeTimeZoneUTCToLocal(data.getEndTime()) + "止");
                        }
                        mTvPartyCreator.setText(data.getSponsorNickName());
                        mLandMark = data.getLandmark();
                        mTvPartyPlace.setText(data.getLandmark());
                        mTvPartyAddress.setText(data.getLocationDesc());
                        mTvPartyContact.setText(data.getContactsText());
                        // State 1 shows green "进行中" and state 0 shows grey "未开始"; any other value
                        // leaves the status view untouched.
                        if(data.getActivityState() ==1){
                            statusColor = getResources().getColorStateList(R.color.green);
                            mTvPartyStatus.setText("进行中");
                            mTvPartyStatus.setTextColor(statusColor);

                        }else if(data.getActivityState() == 0){
                            statusColor = getResources().getColorStateList(R.color.text_grey);
                            mTvPartyStatus.setText("未开始");
                            mTvPartyStatus.setTextColor(statusColor);
                        }
	                    // A null participant list keeps the previous one, which starts empty.
	                    if (data.getParticipants()!=null){
		                    participantList = data.getParticipants();
	                    }

                        if(participantList.size() != 0) {
                            memberList.addAll(participantList);
                            Participant per;
                            // Breaking right after the remove and re-add matters: the next call on
                            // this iterator would throw ConcurrentModificationException. Example:
                            // ids [7, 3, 9] with mUserId 9 give [9, 7, 3].
                            for(Iterator<Participant> it= memberList.iterator(); it.hasNext();){
                                per = it.next();
                                if (mUserId == per.getId()){
                                    participant = per;
                                    memberList.remove(participant);
                                    memberList.add(0,participant);
                                    break;
                                }

                            }

                        }
                        // Counted from the full list, so it can exceed the six cells the grid
                        // shows.
                        mMemberNum = participantList.size();
                        mTvGroupMembersNum.setText(mMemberNum+"人");

                        setUserPhotosForPartySee2(mGvUsers, memberList);

                        mSl.smoothScrollTo(0,10);

                    }
                }else if ("2".equals(code)) {
                    complain(message);
                } else if ("3".equals(code)) {
                    cleanData();
                    toActivityClearAll(LoginActivity.class, null);
                } else {
                    complain(getString(R.string.toast_unknown_error));
                }

            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
	            dismissProgressDialog();

	            volleyError(volleyError);

            }
        });
        VolleyUtil.addRequest(request, this);
    }


    /**
     * Callers pass (1,1) or (0,0) when participation changes and -1 as the first argument when
     * only distance changes.
     */
    private void updateActivityDetail(int IsParticipated, int ShowDistance) {

        String url = "https://party.example/v1_1_0/api/Activity/UpdateSettingsInActivity";
        JSONObject param = RequestJson.updateActivityDetailJson(mActivityId,IsParticipated,ShowDistance);

        Type type = new TypeToken<BaseResult<String>>() {
        }.getType();
        ZAINARRequest<BaseResult<String>> request = new ZAINARRequest(this, Request.Method.POST, url,param.toString(),
                type, false, new Response.Listener<BaseResult<String>>() {
            @Override
            public void onResponse(BaseResult<String> baseResult) {

                String message = baseResult.getMessage();
                String code = baseResult.getCode();
                String data = baseResult.getData();


                dismissProgressDialog();

                // Success needs no work here, because the switch handlers update the screen
                // without waiting for this response.
                if ("1".equals(code)) {


                } else if ("2".equals(code)) {
                    complain(message);
                } else if ("3".equals(code)) {
                    cleanData();
                    toActivityClearAll(LoginActivity.class, null);
                } else {
                    complain(getString(R.string.toast_unknown_error));
                }

            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
	            dismissProgressDialog();
                volleyError(volleyError);

            }
        });
        VolleyUtil.addRequest(request, this);
    }


    private void initView() {
	    setTitle(getString(R.string.title_activity_setting));

	    mGvUsers = (NoScrollGridView)findViewById(R.id.gv_party_detail_member);
        mGvUsers.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The grid has its adapter before the detail arrives, since the switches refresh it.
        mAdapter = new NoScrollGridForPartySeeAdapter(this,contacts,getConfig().getId());
        mGvUsers.setAdapter(mAdapter);

        mSvIsParticipated = (SwitchView)findViewById(R.id.sv_is_participated);
        // Both switches start on; the detail response then sets their real state.
        mSvIsParticipated.setState(true);
        mSvIsParticipated.setOnStateChangedListener(this);

         mSvShowDistance = (SwitchView)findViewById(R.id.sv_show_distance);
           mSvShowDistance.setState(true);
        mSvShowDistance.setOnStateChangedListener(this);

        mTvPartyName =(TextView) findViewById(R.id.tv_party_name);
        mTvPartyCreator =(TextView) findViewById(R.id.tv_party_cretor);
        mTvPartyStartTime =(TextView) findViewById(R.id.tv_party_start_time);
        mTvPartyEndTime =(TextView) findViewById(R.id.tv_party_end_time);

        mRlPartyPlace = (RelativeLayout) findViewById(R.id.rl_party_place);
        mRlPartyPlace.setOnClickListener(this);
        mTvPartyPlace = (TextView)findViewById(R.id.tv_party_place);

        mTvPartyAddress = (TextView)findViewById(R.id.tv_party_address);
        mTvPartyContact = (TextView)findViewById(R.id.tv_party_contact);

        mTvPartyStatus = (TextView)findViewById(R.id.tv_party_status);

	    mRlGroupMembers = (RelativeLayout) findViewById(R.id.rl_group_members);
	    mRlGroupMembers.setOnClickListener(this);
	    mTvGroupMembersNum = (TextView)findViewById(R.id.tv_group_member_num);
        mSl = (ScrollView) findViewById(R.id.sl_member);
    }

 	private void setUserPhotosForPartySee2(NoScrollGridView gv,List<Participant> users){

		setGvData(users);

		// The adapter made in initView wraps contacts, so setGvData plus notifyDataSetChanged
		// refreshes the grid without a new adapter.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds contacts from users: more than 6 users give the first 5 plus one blank Participant,
	 * e.g. 8 users give 6 entries; 6 or fewer are copied whole, and an empty list leaves contacts
	 * empty.
	 */
	private void setGvData(List<Participant> users) {
		contacts.clear();

			if (users.size() != 0 && users != null) {
				Participant userInfo = new Participant();
				if (users.size() > 6) {
					for (int i = 0; i < 5; i++) {
						contacts.add(users.get(i));
					}
					contacts.add(userInfo);
				} else {
					contacts.addAll(users);
				}

		}
	}


    @Override
    public void toggleToOn(View view) {
        // Turning participation on also turns distance on and posts (1,1). It builds the user's
        // entry from the config if none was found, then puts it first and raises the count by one.
        if(view.getId() == R.id.sv_is_participated){

            mSvIsParticipated.setState(true);
            mSvShowDistance.setState(true);

            updateActivityDetail(1,1);

            if (participant == null) {

				participant = new Participant();

				participant.cloneParticipant(participant,getConfig());

            }
            mMemberNum ++;
            mTvGroupMembersNum.setText(mMemberNum+"");
	        memberList.add(0,participant);

            setGvData(memberList);

            mAdapter.notifyDataSetChanged();


        }else if (view.getId() == R.id.sv_show_distance){
            // Changing distance alone leaves participation as it is and posts -1 for it.
            mSvShowDistance.setState(true);
            updateActivityDetail(-1,1);

        }
    }

    @Override
    public void toggleToOff(View view) {
        // Turning participation off also turns distance off and posts (0,0). The count and the
        // list change only when the user's entry is known.
        if(view.getId() == R.id.sv_is_participated){

            mSvIsParticipated.setState(false);
            mSvShowDistance.setState(false);

            updateActivityDetail(0,0);

            if (participant != null){
                memberList.remove(participant);
                setGvData(memberList);
                mAdapter.notifyDataSetChanged();
                mMemberNum --;
                mTvGroupMembersNum.setText(mMemberNum+"");

            }


        }else if (view.getId() == R.id.sv_show_distance){
            mSvShowDistance.setState(false);
            updateActivityDetail(-1,0);

        }
    }



}
