/*
 * Shows a started group activity: its members with arrival state, a chat entry with an unread
 * badge and a button that asks the server to push the latest positions of members who have not
 * arrived. onCreate reads the launch extras, seeds the member list and calls
 * getAllParticipantStatus. That call's response rebuilds the list, counts participants and
 * arrivals, and may start a single location fix. The fix's listener works out the distance to the
 * target and calls updateMyLocation, whose response marks the current user arrived or not. A
 * broadcast receiver, live between onStart and onStop, refreshes the unread badge when a message
 * for this group comes in.
 */
package com.fensano.zainar.activity.partygroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.reflect.TypeToken;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.activity.UserDetailInfoActivity;
import com.fensano.zainar.adapter.PartyMemberStatusAdapter;
import com.fensano.zainar.db.dao.MyGroupsDao;
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.net.pojo.Participant;
import com.fensano.zainar.net.pojo.PartyMember;
import com.fensano.zainar.net.pojo.PartyMemberStatus;
import com.fensano.zainar.util.ComUtilities;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.ListDialog;
import com.fensano.zainar.widget.OneOptionDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// 群组详情-活动开始时
public class PartyDetailStartActivity extends BaseActivity implements
        View.OnClickListener,DialogInterface.OnClickListener{

    private static String TAG = "GroupDetailAdminActivity";
    /**
     * Activity state from the extras: 2 and 3 disable the arrive button in initView, and
     * getAllParticipantStatus moves 0 to 1 once the pre-start window opens.
     */
    private int mStatus;
    private String mStartTime;
    /**
     * Length of the pre-start window, checked against mStartTime by StringUtil.withinTimeSpan.
     */
    private long mPrestartInterval;
    /**
     * Backing list of the adapter; it is mutated in place and followed by notifyDataSetChanged, so
     * it must not be replaced by a new list.
     */
    private ArrayList<PartyMember> mParticipants = new ArrayList<PartyMember>();
    private ListView mActualListView;
    private SwipeRefreshLayout mSRlayout;
    private PartyMemberStatusAdapter mAdapter;
    private View mViewChat;
    private RelativeLayout mViewGetStatus;
    private TextView mTvGetStatus;
    private TextView mTvCount;
    /**
     * Whether the current user has arrived, taken from the last status response; it decides
     * whether a location fix is requested.
     */
    private boolean isArrived=false;
    private double mAimLatitude;
    private double mAimLongitude;
    /**
     * False when the target point is (0,0), which stands for an activity without a place.
     */
    private boolean hasPlace;
    public  MyLocationListenner myListener=new MyLocationListenner();
    private LocationClient mLocClient;
    private double mLatitude=0.0,mLongitude=0.0;
    private double mAltitude=0;
    /**
     * Distance from the last fix to the target; Integer.MAX_VALUE marks it as unknown, which
     * happens with no place or no location.
     */
    private double mDistance=0.0;
    private Context mContext;
    private OneOptionDialog mOneOptionDialog;
    private int userId;
    /**
     * True only when the current user is a participant in the last status response; location fixes
     * are ignored otherwise.
     */
    private boolean hasParticipant=false;
    /**
     * Running totals shown in the header carried by the first list item; they are reset and
     * recounted on each status response.
     */
    private int mArrivedNum=0;
    private int mParticipantNum=0;
    private ListDialog mLDialog;
    /**
     * Phone numbers in the same order as the rows of the call dialog, so a dialog index picks the
     * number directly.
     */
    private List<String> mContactList = new ArrayList<String>();
    private CharSequence[] items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_detail_start);
        mContext=this;
        // Extras come from getBundle; without them the ids stay at their defaults and the target
        // point stays at (0,0).
        Bundle bundle=getBundle();
        if(bundle!=null){
            mGroupId=bundle.getString("im_group_id");
            mActivityId=bundle.getInt("activity_id");
            mActivityName=bundle.getString("activity_name");
            mAimLatitude=bundle.getDouble("map_latitude");
            mAimLongitude=bundle.getDouble("map_longitude");
            mGroupName=bundle.getString("group_name");
            mStatus=bundle.getInt("activity_status");
            mStartTime=bundle.getString("start_time");
            mPrestartInterval=bundle.getLong("party_prestartinterval");
            // Members passed in from the previous screen are copied into PartyMember rows and
            // marked as participants, so the list is not empty while the first status request is
            // in flight.
            List<Participant> participantList = (List) bundle.get("participant_list");
            if(participantList!=null){
                for (Participant participant : participantList) {
                    PartyMember member=new PartyMember();
                    member.setId(participant.getId());
                    member.setNickName(participant.getNickName());
                    member.setPhoto(participant.getPhoto());
                    member.setIsContact(participant.isIsContact());
                    member.setIsParticipated(true);
                    mParticipants.add(member);
                }
            }
        }
        // A target of exactly (0,0) is treated as no place, so no distance is ever measured
        // against it.
        if(mAimLatitude==0&&mAimLongitude==0)
            hasPlace=false;
        else
            hasPlace=true;
        userId=getConfig().getId();
        initView();
		// Loads the live member status; the same request runs again on each pull-to-refresh.
		getAllParticipantStatus(mActivityId);
    }



    @Override
    public void onClick(View view) {
        // The base class sees the click first; only the chat and arrive buttons are handled here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rly_bottom_chat:
                ComUtilities.startChatGroup(this, mGroupId, mGroupName);
                break;
            case R.id.rly_bottom_arrive:
                // Asks the server to push fresh positions of members who have not arrived; the
                // list itself is not changed here.
                requestAllNotArrivedUpdate(mActivityId);
                break;
			default:break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounts on each return to the screen, because messages that arrive while it is stopped
        // reach no registered receiver.
        setMsgCount();
    }

    @Override
    protected void onStop () {
        super.onStop();
        // Pairs with the registration in onStart, so the receiver is only registered while the
        // screen is visible.
        unregisterReceiver(msgReceiver);
    }
    @Override
    protected void onStart () {
        super.onStart();
        IntentFilter msgFilter = new IntentFilter();
        msgFilter.addAction("receiver_im_message");
        registerReceiver(msgReceiver, msgFilter);
    }
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("receiver_im_message")) {
                String id = intent.getStringExtra("key_msg_target_id");
                // Only messages for this activity's group change the badge.
                if (id.equals(mGroupId)) {
                    setMsgCount();
                }
            }
        }
    };
    /**
     * Reads the unread count from the locally stored group record: 150 shows the capped 99+ text,
     * 5 shows "5", and 0 or a missing record hides the badge.
     */
    private void setMsgCount() {
        MyGroupsDao dao = mMyGroupsImpl.getMyGroupByGroupIMId(mGroupId);
        if (dao != null) {
            if (dao.getMsgCount() > 99) {
                mTvCount.setText(R.string.text_msg_99);
                mTvCount.setVisibility(View.VISIBLE);
            } else if (dao.getMsgCount() > 0){
                mTvCount.setText(dao.getMsgCount() + "");
                mTvCount.setVisibility(View.VISIBLE);
            } else{
                mTvCount.setVisibility(View.GONE);
            }
        } else {
            mTvCount.setVisibility(View.GONE);
        }
    }
    private void initView() {

        setTitle(mActivityName);
        mViewChat = findViewById(R.id.rly_bottom_chat);
        mTvCount = (TextView) findViewById(R.id.tv_count_bottom);
        mViewGetStatus=(RelativeLayout)findViewById(R.id.rly_bottom_arrive);
        mTvGetStatus=(TextView)findViewById(R.id.tv_get_status);
        mViewChat.setOnClickListener(this);
        mViewGetStatus.setOnClickListener(this);
        mSRlayout=(SwipeRefreshLayout)findViewById(R.id.sr_member);
        mActualListView=(ListView)findViewById(R.id.lv_member);
        // Pulling down repeats the full status request; the spinner is stopped in both response
        // paths.
        mSRlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAllParticipantStatus(mActivityId);
            }
        });
        // The adapter wraps mParticipants once and the row listeners are attached at the same
        // time; -1 is passed as the adapter's initial status until setStatus supplies the real
        // one.
        if(mAdapter==null){
            mAdapter=new PartyMemberStatusAdapter(this,mParticipants,getConfig().getId(),-1);
            mActualListView.setAdapter(mAdapter);
            setListerner();
        }
        if (mStatus == 2) {       // status: 2 已结束
            mViewGetStatus.setEnabled(false);
            mViewGetStatus.setBackgroundColor(getResources().getColor(R.color.dark_grey));
            mTvGetStatus.setText(R.string.text_get_status_finish);
        } else if (mStatus == 3) { // status: 3 已取消
            mViewGetStatus.setEnabled(false);
            mViewGetStatus.setBackgroundColor(getResources().getColor(R.color.dark_grey));
            mTvGetStatus.setText(R.string.text_get_status_cancel);
        }
    }
    private void getLocation(){
        // Creates a Baidu location client that reports to myListener.
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Fixes use the bd09ll coordinate system, the same one passed with the target point to
        // DistanceUtil.
        option.setCoorType("bd09ll");
        // A scan span of 0 requests one fix instead of periodic updates; the listener also stops
        // the client after a usable fix.
        option.setScanSpan(0);
        option.setIsNeedLocationDescribe(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //呼叫
        if (mContactList.size() > which) {
            String phone = mContactList.get(which);
            if (mLDialog != null) {
                mLDialog.dismiss();
            }
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            startActivity(intent);
        }
    }
    /**
     * 更新距离
     */
    private void updateMyLocation () {
        String url = "https://app.example/v1_1_0/api/Activity/UpdateMyLocation";
        // Without a place, the distance is sent as the unknown value, and the response handler
        // then treats the user as not arrived.
        if (!hasPlace) {
            mDistance = Integer.MAX_VALUE;
        }
        // The -1 argument is passed through to the request body unchanged.
        JSONObject json = RequestJson.getUpdateMyLocationJson(mActivityId, mLatitude, mLongitude, mAltitude, -1, mDistance);
        Type type = new TypeToken<BaseResult<String>>() {}.getType();
        ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(
                this, Request.Method.POST, url, json.toString(), type, false,
                new Response.Listener<BaseResult<String>>() {
                    @Override
                    public void onResponse(BaseResult<String> response) {
                        String msg = response.getMessage();
                        String code = response.getCode();
                        String data = response.getData();
                        int size=mParticipants.size();
                        // Code "1" means the update was accepted; the current user's row is then
                        // updated locally without reloading the whole list.
                        if ("1".equals(code)) {
                            if(mParticipants!=null){
                                for(int i=0;i<size;i++){
                                    PartyMember member=mParticipants.get(i);
                                    // Only the current user's row changes, and each branch breaks
                                    // out of the loop once that row is found.
                                    if(userId==member.getId()){
                                        if(hasPlace&&mDistance!=Integer.MAX_VALUE){
                                            // More than 200 from the target counts as not arrived.
                                            if(mDistance>200){
                                                //取消到达
                                                mParticipants.get(i).setIsArrived(false);
                                                String temp=mParticipants.get(i).getLocationTip();
                                                // The tip is read as distance, a comma, then other
                                                // text, and only the part before the first comma is
                                                // replaced. Example: "1.2km,5min" splits into
                                                // "1.2km" and "5min", giving the new distance text
                                                // followed by ",5min".
                                                if(temp!=null&&temp.contains(",")){
                                                    String[] strings=temp.split(",",2);
                                                    mParticipants.get(i).setLocationTip(StringUtil.getDistanceFormatText(PartyDetailStartActivity.this,mDistance)+","+strings[1]);
                                                }else{
                                                    mParticipants.get(i).setLocationTip(StringUtil.getDistanceFormatText(PartyDetailStartActivity.this, mDistance));
                                                }
                                                break;
                                            }else{
                                                // The arrival count rises only when the user moves
                                                // from not arrived to arrived, so repeated fixes
                                                // within 200 do not count twice; the header text
                                                // lives on item 0.
                                                if(!(mParticipants.get(i).isIsArrived())){
                                                    mArrivedNum++;
                                                    mParticipants.get(0).setShowArrivedNum(mArrivedNum+"人到达");
                                                    mParticipants.get(0).setShowParticiantNum("/"+mParticipantNum+"人参与");
                                                }
                                                mParticipants.get(i).setIsArrived(true);
                                                break;
                                            }
                                        }else{
                                            // With no place or an unknown distance, the user is
                                            // shown as not arrived and the distance part of the
                                            // tip becomes the no-location text.
                                            mParticipants.get(i).setIsArrived(false);
                                            String temp=mParticipants.get(i).getLocationTip();
                                            if(temp!=null&&temp.contains(",")){
                                                String[] strings=temp.split(",",2);
                                                mParticipants.get(i).setLocationTip(getString(R.string.text_no_location)
                                                        +","+strings[1]);
                                            }else{
                                                mParticipants.get(i).setLocationTip(getString(R.string.text_no_location));
                                            }
                                            break;
                                        }

                                    }
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        } else if ("2".equals(code)) {
                            complain(getString(R.string.toast_try_again));
                        } else {
                            complain(getString(R.string.toast_unknown_error));
                        }
                        // Both the success and error paths dismiss the progress dialog.
                        dismissProgressDialog();
                    }                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                volleyError(error);
            }
        });
        VolleyUtil.addRequest(request, this);
    }
    /**
     * 获取活动的全部参与者(或成员)信息
     * @param ActivityId
     */
    private void getAllParticipantStatus (int ActivityId) {
        String url = "https://app.example/v1_1_0/api/Activity/GetAllParticipantStatus";
        // The 0-to-1 change happens before the request, so setStatus and the location check in the
        // response already see the pre-start state.
        if (mStatus == 0 && StringUtil.withinTimeSpan(mStartTime, mPrestartInterval)) {
            // 开始前预热阶段
            mStatus = 1;
        }
        JSONObject json = RequestJson.getAllParticipantStatusJson(ActivityId);
        Type type = new TypeToken<BaseResult<PartyMemberStatus>>() {}.getType();
        ZAINARRequest<BaseResult<PartyMemberStatus>> request = new ZAINARRequest<BaseResult<PartyMemberStatus>>(
                this, Request.Method.POST, url, json.toString(), type, false,
                new Response.Listener<BaseResult<PartyMemberStatus>>() {
                    @Override
                    public void onResponse(BaseResult<PartyMemberStatus> response) {
                        String msg = response.getMessage();
                        String code = response.getCode();
                        PartyMemberStatus data = response.getData();
                        if ("1".equals(code)) {
                            // The list is rebuilt as participants first, then non-participants;
                            // the first non-participant gets the setShowUnarrived flag, which sits
                            // where the second group starts.
                            mParticipants.clear();
                            if (data != null) {
                                if(data.getParticipants().size()!=0)
                                    mParticipants.addAll(data.getParticipants());
                                if(data.getNonParticipants().size()!=0){
                                    PartyMember temp=data.getNonParticipants().get(0);
                                    temp.setShowUnarrived(true);
                                    mParticipants.addAll(data.getNonParticipants());
                                }
                            }
                            int size=mParticipants.size();
                            mParticipantNum=0;
                            mArrivedNum=0;
                            int contactNum = 0;
                            // An empty response clears the list but leaves the counts at zero and
                            // keeps the previous contact list.
                            if(size!=0){
                                mContactList.clear();
                                for(PartyMember member:mParticipants){
                                    // Collects the phone numbers of other members flagged as
                                    // contacts; the current user is skipped even when flagged.
                                    if (member.getId() != userId) {
                                        if (member.isIsContact()) {
                                            contactNum++;
                                            mContactList.add(member.getPhoneNo());
                                        }
                                    }
                                }
                                items = new CharSequence[contactNum];
                                int i=0;
                                for (String phoneNo : mContactList) {
                                    items[i] = phoneNo;
                                    i++;
                                }
                                // Only participants are counted, and arrivals are counted among
                                // participants only. Example: three participants with one arrived
                                // and two non-participants give 1 arrived of 3.
                                for(int j=0;j<size;j++){
                                    PartyMember member=mParticipants.get(j);
                                    if(member.isIsParticipated()){
                                        mParticipantNum++;
                                        if(member.isIsArrived()){
                                            mArrivedNum++;
                                        }
                                    }
                                    // The current user's own flags decide whether fixes are
                                    // handled and whether a fix is requested below.
                                    if(userId==mParticipants.get(j).getId()){
                                        hasParticipant=mParticipants.get(j).isIsParticipated();
                                        isArrived=mParticipants.get(j).isIsArrived();
                                    }
                                }
                            }
                            if(size!=0){
                                // The header counts are stored on the first row, which carries
                                // them for display.
                                mParticipants.get(0).setShowArrivedNum(mArrivedNum+getString(R.string.text_party_start_arrive));
                                mParticipants.get(0).setShowParticiantNum("/"+mParticipantNum+getString(R.string.text_party_start_join));
                            }
                            mAdapter.setStatus(mStatus);
                            // A fix is requested only in the pre-start state, when there is a
                            // place and the user has not yet arrived.
                            if(mStatus==1&&hasPlace&&!isArrived){
                                getLocation();
                            }
                        } else if ("2".equals(code)) {
                            complain(msg);
                        } else if ("3".equals(code)) {
                            // Code "3" clears the stored data and opens the login screen with the
                            // back stack cleared.
                            cleanData();
                            toActivityClearAll(LoginActivity.class, null);
                        } else {
                            complain(getString(R.string.toast_unknown_error));
                        }
                        // Runs on every response code so the refresh spinner always stops.
                        mSRlayout.setRefreshing(false);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mSRlayout.setRefreshing(false);
                volleyError(error);
            }
        });
        VolleyUtil.addRequest(request, this);
    }

    /**
     * Receives fixes from the client started in getLocation and sends them to the server through
     * updateMyLocation.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes are ignored unless the current user takes part. Without a place or a location,
            // the update is still sent, but with the previous coordinates, which start at 0.0. Without
            // a location the distance is unknown, sent like the no-place one and shown as no location.
            if(hasParticipant){
                if(location==null){
                    mDistance=Integer.MAX_VALUE;
                }
                if(hasPlace&&location!=null){
                    mAltitude=location.getAltitude();
                    mLatitude=location.getLatitude();
                    mLongitude=location.getLongitude();
                    LatLng mlatLng=new LatLng(mLatitude,mLongitude);
                    LatLng aimlatLng=new LatLng(mAimLatitude,mAimLongitude);
                    mDistance = DistanceUtil.getDistance(mlatLng, aimlatLng);
                    // After a usable fix the client is stopped, so each getLocation call leads to
                    // at most one distance measurement.
                    mLocClient.stop();
                }
                updateMyLocation ();

            }

        }
        /**
         * POI callbacks are not used; the body is left empty.
         */
        public void onReceivePoi(BDLocation poiLocation) {

        }
    }
    protected void getOneOptionsDialog(final int position) {
        // A new dialog is built only when none is showing, so a second tap while the dialog is
        // open does nothing.
        if (mOneOptionDialog == null || !mOneOptionDialog.isShowing()) {
            mOneOptionDialog = new OneOptionDialog(mContext, R.style.NormalDialog,
                    new OneOptionDialog.OneOptionDialogButtonListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.btn_first_option:
                                    mOneOptionDialog.dismiss();
                                    // ACTION_CALL places the call straight away; the number is
                                    // taken from the adapter row at position when the button is
                                    // pressed.
                                    Intent intent = new Intent(
                                            Intent.ACTION_CALL,
                                            Uri.parse("tel:" + mAdapter.getItem(position).getPhoneNo()));
                                    mContext.startActivity(intent);
                                    break;
                                case R.id.btn_cancel:
                                    mOneOptionDialog.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    },getResources().getString(R.string.dialog_call));
            mOneOptionDialog.show();
        }
    }
    /**
     * 请求全部拉取所有未到达成员最新地址的推送
     */
    private void requestAllNotArrivedUpdate (int ActivityId) {
        // The server is asked to push the latest addresses of every member who has not arrived.
        String url = "https://app.example/v1_1_0/api/Activity/RequestAllNotArrivedUpdate";
        JSONObject json = RequestJson.getAllNotArrivedUpdateJson(ActivityId);
        Type type = new TypeToken<BaseResult<List<PartyMember>>>() {}.getType();
        ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(
                this, Request.Method.POST, url, json.toString(), type, false,
                new Response.Listener<BaseResult<String>>() {
                    @Override
                    public void onResponse(BaseResult<String> response) {
                        String msg = response.getMessage();
                        String code = response.getCode();
                        String data = response.getData();
                        // On success only a toast is shown; new positions are expected to reach
                        // the list through a later status refresh.
                        if ("1".equals(code)) {
                            complain(R.string.toast_get_state_success);

                        } else if ("2".equals(code)) {
                            complain(msg);
                        } else if ("3".equals(code)) {
                            cleanData();
                            toActivityClearAll(LoginActivity.class, null);
                        } else {
                            complain(getString(R.string.toast_unknown_error));
                        }
                        dismissProgressDialog();
                    }                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                volleyError(error);
            }
        });
        VolleyUtil.addRequest(request, this);
    }
    private void setListerner() {
        mAdapter.setAdapterListener(new PartyMemberStatusAdapter.OnPartyDetailAdminAdapterListener() {
            @Override
            public void onLongTimeClick(int position) {
                // A long press on your own row or on a non-contact only shows a toast; other rows
                // open a one-row call dialog showing the member's nickname.
                if(getConfig().getId()==mAdapter.getItem(position).getId()){
                    complain(getString(R.string.text_myself));
                }else if(!mAdapter.getItem(position).isIsContact()){
                    complain(getString(R.string.text_not_contact));
                }else{
                    CharSequence[] items={mAdapter.getItem(position).getNickName()};
                    // the dialog's one name dials the pressed member
                    mContactList.clear();
                    // Putting only this member's number in mContactList makes dialog row 0 resolve
                    // to it in onClick(DialogInterface, int).
                    mContactList.add(mAdapter.getItem(position).getPhoneNo());
                    showCallContactDlg(items);
                }
            }
            @Override
            public void onItemClick(int position) {
                // A tap opens the member's profile, passing the id and 0 for the
                // user_detail_button extra.
                Bundle bundle=new Bundle();
                bundle.putInt("id", mAdapter.getItem(position).getId());
                bundle.putInt("user_detail_button", 0);
                toActivity(UserDetailInfoActivity.class, bundle);
            }
        });
    }
    /**
     * 联系人列表对话框
     * @param items
     */
    private void showCallContactDlg(CharSequence[] items) {
        // The dialog is built once with this activity as its click listener; later calls only
        // replace its rows before showing it again.
        if (mLDialog == null) {
            mLDialog = new ListDialog(this, this);
            mLDialog.setItems(items);
            mLDialog.setBtnMsg(getString(R.string.text_cancel));
            mLDialog.setTitle(getString(R.string.text_call_contact));
        } else {
            mLDialog.setItems(items);
        }
        mLDialog.show();
    }
}
