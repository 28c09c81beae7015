/*
 * Lets a party member pick an estimated arrival time and reports it to the server, along with
 * their current position and distance to the party's place. onCreate reads the party details and
 * target coordinates from the launch bundle. initView then starts a location request and builds
 * the hour and minute pickers, whose selections are kept in mHour and mMinute. The location
 * listener fills the shared position and distance fields in the background, and updateMyLocation
 * reads whatever those fields hold when confirm is pressed. A successful server reply closes the
 * screen.
 */
package com.fensano.zainar.activity.partygroup;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.fensano.zainar.net.RequestJson;
import com.fensano.zainar.net.VolleyUtil;
import com.fensano.zainar.net.ZAINARRequest;
import com.fensano.zainar.net.pojo.BaseResult;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.CircularImage;
import com.fensano.zainar.widget.PickerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PartyTimePickerActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private RelativeLayout mRlTime, mRlTimePicker;
    private CircularImage mCiPoster;
    private TextView mTvPartyName, mTvGroupName, mTvTips;
    private Button mBtnConfirm;
    private CheckBox mCbTime;

    private PickerView mPvHour, mPvMinute;
    /**
     * Kept as picker strings and parsed only on confirm; the defaults match the initial picker
     * selections at indexes 0 and 5, so confirming without touching the pickers sends 0 hours and
     * 5 minutes.
     */
    private String mHour = "0", mMinute = "5";

    /**
     * Target coordinates from the bundle; when both are 0.0, which is also what missing keys
     * produce, the party is treated as having no place.
     */
    private double mAimLatitude, mAimLongitude;

    private int mActivityId;
    private boolean hasPlace;

    private String mGroupName, mActivityName, mPoster, mTips;
    public MyLocationListenner myListener = new MyLocationListenner();
    private LocationClient mLocClient;

    /**
     * Written by the location callback and read when the request is built; until a fix arrives
     * they stay 0.0, so an early confirm sends zero coordinates and a zero distance.
     */
    private double mLatitude = 0.0, mLongitude = 0.0, mAltitude = 0.0, mDistance = 0.0;

    /**
     * Tracks whether the picker is shown so the time row can toggle it; initView sets it true
     * because the picker starts visible.
     */
    private boolean isPickTimeChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_party_group_detail_info);

        Bundle bundle = getBundle();
        if (bundle != null) {
            mGroupName = bundle.getString("push_json_group_name");
            mActivityId = bundle.getInt("extra_push_json_activity_id");
            mActivityName = bundle.getString("extra_push_json_activity_name");
            mPoster = bundle.getString("extra_push_json_poster");
            mTips = bundle.getString("extra_push_json_tips");
            mAimLatitude = bundle.getDouble("map_latitude");
            mAimLongitude = bundle.getDouble("map_longitude");
        }

        if (mAimLatitude == 0.0 && mAimLongitude == 0.0) {
            hasPlace = false;
        } else {
            hasPlace = true;
        }

        // resources
        initImageUtil();

        // init view
        initView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.rlyt_time:
                if (!isPickTimeChecked) {
                    mRlTimePicker.setVisibility(View.VISIBLE);
                } else {
                    mRlTimePicker.setVisibility(View.GONE);
                }

                // Flips the flag after the branch above, so each tap on the time row alternately
                // hides and shows the picker.
                isPickTimeChecked = !isPickTimeChecked ? true : false;
                break;

            case R.id.btn_title_confirm:
                // Sends the current picker values; the position and distance are whatever the
                // listener has stored so far.
                updateMyLocation(mActivityId, mHour, mMinute);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_time:
                // Shows the picker while the time checkbox is checked and hides it otherwise,
                // without updating isPickTimeChecked.
                if (isChecked) {
                    mRlTimePicker.setVisibility(View.VISIBLE);
                } else {
                    mRlTimePicker.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void initView() {
        // Location
        getLocation();
        enableConfirm();
        // view layout
        mRlTime = (RelativeLayout) findViewById(R.id.rlyt_time);
        mRlTime.setOnClickListener(this);
        mCiPoster = (CircularImage) findViewById(R.id.iv_group_detail_admin_partyphoto);
        mTvPartyName = (TextView) findViewById(R.id.tv_group_detail_member_partyname);
        mTvGroupName = (TextView) findViewById(R.id.tv_group_detail_member_groupname);
        mTvTips = (TextView) findViewById(R.id.tv_group_detail_tips);
        mRlTimePicker = (RelativeLayout) findViewById(R.id.rl_time_picker);
        mBtnConfirm = (Button) findViewById(R.id.btn_title_confirm);
        mBtnConfirm.setOnClickListener(this);

        mCbTime = (CheckBox) findViewById(R.id.cb_time);

        // pickerView
        mPvHour = (PickerView) findViewById(R.id.pv_hour);
        mPvMinute = (PickerView) findViewById(R.id.pv_minute);

        // set poster
        if (StringUtil.isNotBlank(mPoster)) {
            imageLoader.displayImage("https://server.example/v1_1_0/" + mPoster, mCiPoster, posterOptions, null,
                    null);
        }

        // set party name
        mTvPartyName.setText(mActivityName);
        // set group name
        mTvGroupName.setText("(" + mGroupName + ")");
        // set tips
        mTvTips.setText(mTips);

        List<String> hours = new ArrayList<String>();
        List<String> mins = new ArrayList<String>();

        // Hours run only from 00 to 09, so the largest ETA the pickers can produce is 9*60+59 =
        // 599 minutes.
        for (int i = 0; i < 10; i++) {
            hours.add("0" + i);
        }

        for (int i = 0; i < 60; i++) {
            // Minutes are zero-padded to two digits, 00 to 59, so each list index equals its
            // minute value.
            mins.add(i < 10 ? "0" + i : "" + i);
        }

        mPvHour.setData(hours);
        mPvHour.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                mHour = text;
                // Relabels the checkbox with the chosen duration; for example, hour 01 and minute
                // 30 give 01小时30分钟, while the other field keeps its last value.
                mCbTime.setText(mHour + "小时" + mMinute + "分钟");
            }
        });

        mPvMinute.setData(mins);
        mPvMinute.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                mMinute = text;
                mCbTime.setText(mHour + "小时" + mMinute + "分钟");
            }
        });

        // These initial indexes must stay in step with the mHour and mMinute defaults, so the
        // label and the sent ETA agree with what the pickers show.
        mPvHour.setSelected(0);
        mPvMinute.setSelected(5);

        // 默认显示
        mRlTimePicker.setVisibility(View.VISIBLE);
        isPickTimeChecked = true;
    }

    private void getLocation() {
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // GPS is enabled and results come in the bd09ll coordinate type; the listener stops the
        // client itself after its first usable fix.
        option.setScanSpan(0);
        option.setIsNeedLocationDescribe(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * 刷新活动实时位置
     *
     * @param activityId
     * @param hour
     * @param minute
     */
    private void updateMyLocation(int activityId, String hour, String minute) {

        String url = "https://server.example/v1_1_0/api/Activity/UpdateMyLocation";

        // ETA in minutes: hour 02 and minute 30 give 2*60+30 = 150. Integer.valueOf accepts both
        // the unpadded "0" default and padded values such as "05".
        int ETA = Integer.valueOf(hour) * 60 + Integer.valueOf(minute);

        // With no place there is nothing to measure against, so the distance is sent as
        // Integer.MAX_VALUE widened to double; otherwise it is the listener's last computed value.
        if (!hasPlace) {
            // 如果活动没有地点信息
            mDistance = Integer.MAX_VALUE;
        }

        JSONObject j = RequestJson.getUpdateMyLocationJson(activityId, mLatitude, mLongitude, mAltitude, ETA, mDistance);

        Type t = new TypeToken<BaseResult<String>>() {
        }.getType();

        ZAINARRequest<BaseResult<String>> request = new ZAINARRequest<BaseResult<String>>(this, Request.Method.POST,
                url, j.toString(), t, false, new Response.Listener<BaseResult<String>>() {

            @Override
            public void onResponse(BaseResult<String> result) {

                String msg = result.getMessage();
                String code = result.getCode();
                String data = result.getData();
                // Only code "1" counts as success and closes the screen; "2" and any other code
                // leave it open so the user can try again.
                if ("1".equals(code)) {
                    // update successful, close this activity.
                    finish();
                } else if ("2".equals(code)) {
                    // invalid input parameters.
                    complain(getString(R.string.toast_try_again));
                } else {
                    // other errors.
                    complain(getString(R.string.toast_unknown_error));
                }

                // Runs for every code once the outcome is handled; the error listener dismisses
                // the dialog as well.
                dismissProgressDialog();

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();

                volleyError(error);
            }
        });

        // The response arrives asynchronously, so nothing after this line can see the result.
        VolleyUtil.addRequest(request, this);
    }

    /**
     * 实现实位置回调监听
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Fixes are ignored entirely when the party has no place, so the position fields then stay
         * 0.0 and the client is never stopped here.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {

            if (hasPlace) {

                if (location == null) {
                    return;
                }

                mAltitude = location.getAltitude();
                mLatitude = location.getLatitude();// 返回纬度
                mLongitude = location.getLongitude();// 返回经度

                LatLng mLatLng = new LatLng(mLatitude, mLongitude);
                LatLng mAimLatLng = new LatLng(mAimLatitude, mAimLongitude);

                // Straight-line distance from the fix to the target, replacing the 0.0 default
                // that would otherwise be sent.
                mDistance = DistanceUtil.getDistance(mLatLng, mAimLatLng);

                // Stops after the first non-null fix, so later updates cannot change the values
                // that confirm will send.
                mLocClient.stop();
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
