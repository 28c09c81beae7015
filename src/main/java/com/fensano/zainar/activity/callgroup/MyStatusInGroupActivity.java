/*
 * Shows and edits the user's online-status settings for one group: the IsMandatoryOnline flag, the
 * custom-time flag (settingTime) and a list of time windows. onCreate reads the group id and
 * requests the current settings. The response sets both switches and the visibility of each
 * section, converts each window from UTC to the device time zone into mSettingList, and draws one
 * SettingOnlineView row per entry. Tapping a row opens OnlineTimeActivity with request code 4011,
 * and onActivityResult then edits or deletes the matching entry. Confirm converts the list back to
 * UTC and posts it with both flags.
 */
package com.fensano.zainar.activity.callgroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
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
import com.fensano.zainar.net.pojo.Setting;
import com.fensano.zainar.net.pojo.UpdateUserCurrentStatus;
import com.fensano.zainar.net.pojo.UserStatusOnlineSettings;
import com.fensano.zainar.util.LogHelper;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.SettingOnlineView;
import com.fensano.zainar.widget.SwitchView;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 设置我的状态 .
 */

public class MyStatusInGroupActivity extends BaseActivity implements View.OnClickListener, SwitchView.OnStateChangedListener {

    private Button mBtnConfirm;
    private SwitchView mSvSetOnLineSelf;
    private SwitchView mSvSetTime;

    private LinearLayout mLySetTime;
    private LinearLayout mLlytSettingTimeOnline;
    private LinearLayout mLlytSettingTimeAll;
    private TextView mTvAddMore;

    private static String TAG = "MyStatusInGroupActivity";

    /**
     * Holds 1 or 0 to mirror the sv_set_online_self switch. It starts at 1 to match initView,
     * which switches that control on. The server value and toggleToOn/toggleToOff overwrite it
     * before it is uploaded.
     */
    private int IsMandatoryOnline = 1; // 设置是否长线；
    /**
     * Holds 1 or 0 to mirror sv_setting_online_time. Only the server response and the toggles
     * change it.
     */
    private int settingTime = 0; // 设置是否定制时间；
    /**
     * Counter that only grows, so each row made by setEnableTime or addMore gets a fresh view id,
     * even after the rows are rebuilt. onActivityResult finds the edited row with findViewById on
     * that id.
     */
    private int mSettingId = 0; // 设置时间控件的Id，使每个控件Id不同；
    private int mModifySettingId; // 被修改的控件的Id；
    private int mListCount; // 被修改的时间在list中的位置；
    /**
     * Times are kept in device local time, in the layout setTotalDate builds. Entry i must match
     * the i-th row in mLySetTime, because the row listeners and the results from
     * OnlineTimeActivity address entries by index.
     */
    private List<Setting> mSettingList = new ArrayList<Setting>();  // 时间list


    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_my_status_in_group);
        // The group id is read before the request that needs it. initView must run before any
        // response arrives, because the response handler writes to the switches and layouts.
        mGroupId = getBundle().getString("group_id");
        initView();
        // The dialog is dismissed in every branch of the response handler and in the error
        // handler.
        showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_loading));
        getUserStatusOnlineSettings(mGroupId);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_add_more:
                addMore();
                break;
            case R.id.btn_title_confirm:
                showProgressDialog(getString(R.string.dialog_tips), getString(R.string.dialog_uploading));
                UpdateUserCurrentStatus();  // 设置用户所选状态
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4011 is the request code used by both row listeners. Result 4012 carries edited times
        // for the row whose view id and list index come back in the extras.
        if (requestCode == 4011 && resultCode == 4012) {  // 更新时间控件
            mModifySettingId = data.getIntExtra("setting_id", 0);
            mListCount = data.getIntExtra("setting_count", 0);
            String startTime = data.getStringExtra("start_time");
            String endTime = data.getStringExtra("end_time");
            String repeatDay = data.getStringExtra("repeat_day");
            // The view is found by id but the data entry by index, so both must still refer to the
            // same row.
            SettingOnlineView mModifySettingView = (SettingOnlineView) findViewById(mModifySettingId);
            mModifySettingView.setFromTime(startTime);
            mModifySettingView.setToTime(endTime);

            Setting setNew = mSettingList.get(mListCount);
            // setTotalDate puts today's date in front of the returned times and appends seconds,
            // so getHourAndMin can later cut HH:mm from positions 11 to 16.
            setNew.setStartTime(setTotalDate(startTime));
            setNew.setEndTime(setTotalDate(endTime));
            setNew.setRepeatDays(repeatDay);
        } else if (requestCode == 4011 && resultCode == 4013) { // 删除时间控件
            mListCount = data.getIntExtra("setting_count", 0);
            mLySetTime.removeAllViews(); // 清除所有控件
            mSettingList.remove(mListCount);  // 清除mSettingList中的选中项
            setEnableTime(mLySetTime, mSettingList);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化界面.
     */
    private void initView() {
        setTitle(getString(R.string.text_my_status_in_group));
        enableConfirm();
        mBtnConfirm = (Button) findViewById(R.id.btn_title_confirm);
        mSvSetOnLineSelf = (SwitchView) findViewById(R.id.sv_set_online_self);
        // The switch starts on to match the initial IsMandatoryOnline of 1 until the server reply
        // arrives.
        mSvSetOnLineSelf.setState(true);
        mSvSetTime = (SwitchView) findViewById(R.id.sv_setting_online_time);
        mLySetTime = (LinearLayout) findViewById(R.id.llyt_setting_time);
        mTvAddMore = (TextView) findViewById(R.id.tv_add_more);
        mLlytSettingTimeOnline = (LinearLayout) findViewById(R.id.llyt_setting_online);
        mLlytSettingTimeAll = (LinearLayout) findViewById(R.id.llyt_setting_all);

        mBtnConfirm.setOnClickListener(this);
        mTvAddMore.setOnClickListener(this);
        mSvSetOnLineSelf.setOnStateChangedListener(this);    // 设置长线在线
        mSvSetTime.setOnStateChangedListener(this);  // 设置定制时间生效
    }

    /**
     * 获取用户在群组中的在线设定信息.
     *
     * @param groupId 群组id
     */
    private void getUserStatusOnlineSettings(String groupId) {

        String url = "https://api.example/v1_1_0/api/Group/GetUserStatusOnlineSettings";

        JSONObject js = RequestJson.getUserStatusOnlineSettingsJson(groupId);

        // TypeToken keeps the full generic type BaseResult<UserStatusOnlineSettings>, which
        // erasure would otherwise lose, so the response is parsed into the nested class.
        Type type = new TypeToken<BaseResult<UserStatusOnlineSettings>>(){}.getType();
        ZAINARRequest<BaseResult<UserStatusOnlineSettings>> request = new ZAINARRequest<BaseResult<UserStatusOnlineSettings>>(this, Request.Method.POST, url, js.toString(), type, false,
                new Response.Listener<BaseResult<UserStatusOnlineSettings>>() {
                    @Override
                    public void onResponse(BaseResult<UserStatusOnlineSettings> arg0) {
                        LogHelper.i(TAG, "<getUserStatusOnlineSettings>--<onResponse>--服务器返回的JSon数据： arg0 = " + arg0);
                        String message = arg0.getMessage();
                        String code = arg0.getCode();
                        UserStatusOnlineSettings data = arg0.getData();
                        LogHelper.i(TAG, "<getUserStatusOnlineSettings>--<onResponse>--服务器返回的JSon数据：  message = " + message);
                        LogHelper.i(TAG, "<getUserStatusOnlineSettings>--<onResponse>--服务器返回的JSon数据：  code = " + code);
                        LogHelper.i(TAG, "<getUserStatusOnlineSettings>--<onResponse>--服务器返回的JSon数据：  data = " + data);
                        // Code "1" applies the settings and "2" shows the server's message. Code
                        // "3" clears stored data and opens LoginActivity through
                        // toActivityClearAll. Any other code shows a generic error.
                        if ("1".equals(code)) {
                            if (data != null) {
                                IsMandatoryOnline = data.getIsMandatoryOnline();
                                settingTime = data.getIsSettingEnable();

                                // When the flag is 1, the whole time section is hidden and the
                                // custom-time switch is left unchanged. Otherwise the section is
                                // shown, and the inner list area follows settingTime.
                                if (IsMandatoryOnline == 1) {
                                    mSvSetOnLineSelf.setState(true);
                                    mLlytSettingTimeOnline.setVisibility(View.GONE);
                                } else {
                                    mSvSetOnLineSelf.setState(false);
                                    mLlytSettingTimeOnline.setVisibility(View.VISIBLE);
                                    if (settingTime == 1) {
                                        mSvSetTime.setState(true);
                                        mLlytSettingTimeAll.setVisibility(View.VISIBLE);
                                    } else {
                                        mSvSetTime.setState(false);
                                        mLlytSettingTimeAll.setVisibility(View.GONE);
                                    }
                                }
                                // changeTime appends to mSettingList, and setEnableTime then draws
                                // one row per entry. A null list leaves both the list and the rows
                                // as they were.
                                if (data.getSetting() != null) {
                                    changeTime(data.getSetting());
                                    setEnableTime(mLySetTime, mSettingList);
                                }
                            }
                        } else if ("2".equals(code)) {
                            complain(message);
                        } else if ("3".equals(code)) {
                            cleanData();
                            toActivityClearAll(LoginActivity.class, null);
                        } else {
                            complain(getString(R.string.toast_unknown_error));
                        }
                        dismissProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                dismissProgressDialog();
                volleyError(arg0);
            }
        });
        VolleyUtil.addRequest(request, this);
    }

    /**
     * 将服务器传来的UTC时间转换成当前时区时间.
     *
     * @param list list列表
     * @return list列表
     */
    private List<Setting> changeTime(List<Setting> list) {
        // Parses each entry with StringUtil.format1, shifts it from UTC to the device zone, and
        // appends it as a new Setting to mSettingList, which is also returned. An entry whose
        // start or end fails to parse is logged and skipped, so the list can be shorter than the
        // input.
        for (int i = 0; i < list.size(); i++) {
            Setting setOld = list.get(i);
            Setting setNew = new Setting();
            try {
                // 将服务器传来的UTC时间转换成当前时区时间
                setNew.setStartTime(StringUtil.changeTimeZoneStr(StringUtil.format1.parse(setOld
                        .getStartTime()), TimeZone.getTimeZone("UTC"), TimeZone.getDefault())
                        .toString());
                setNew.setEndTime(StringUtil.changeTimeZoneStr(StringUtil.format1.parse(setOld.getEndTime()),
                        TimeZone.getTimeZone("UTC"), TimeZone.getDefault()).toString());
                setNew.setRepeatDays(setOld.getRepeatDays());
                mSettingList.add(setNew);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return mSettingList;
    }

    /**
     * 设置时间控件属性.
     *
     * @param parentView 控件
     * @param list       list列表
     */
    private void setEnableTime(LinearLayout parentView, List<Setting> list) {
        // Does nothing for a null or empty list. Otherwise it adds rows in list order, so row i
        // lines up with index i; both callers pass mSettingList.
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                final SettingOnlineView settingView = new SettingOnlineView(this);
                Setting set = list.get(i);
                settingView.setFromTime(getHourAndMin(set.getStartTime()));
                settingView.setToTime(getHourAndMin(set.getEndTime()));
                settingView.setId(mSettingId);
                mSettingId++;
                parentView.addView(settingView);
                // Integer.valueOf only boxes the id. The final copies let the listener capture
                // this row's id and its index i.
                final int id = Integer.valueOf(settingView.getId());

                final int count = i;
                settingView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads the entry at click time, so OnlineTimeActivity receives any edits
                        // already applied through onActivityResult.
                        Setting set = mSettingList.get(count);
                        Bundle data = new Bundle();
                        // Example: a stored start of date, space, "08:30:00" gives start_time_hour
                        // "08" and start_time_min "30".
                        data.putString("start_time_hour", getHour(getHourAndMin(set.getStartTime())));
                        data.putString("end_time_hour", getHour(getHourAndMin(set.getEndTime())));
                        data.putString("start_time_min", getMin(getHourAndMin(set.getStartTime())));
                        data.putString("end_time_min", getMin(getHourAndMin(set.getEndTime())));
                        data.putString("repeat_day", set.getRepeatDays());
                        data.putInt("setting_id", id);
                        data.putInt("setting_count", count);
                        Intent intent = new Intent(MyStatusInGroupActivity.this, OnlineTimeActivity.class);
                        intent.putExtras(data);
                        // Request code 4011 sends the reply to onActivityResult.
                        startActivityForResult(intent, 4011);
                    }
                });
            }
        }
    }

    /**
     * Builds the stored time layout: the first ten characters of the current time formatted with
     * StringUtil.format1, a space, the given HH:mm, then ":00". With "08:30" the result ends in "
     * 08:30:00", and getHourAndMin returns "08:30" from it.
     */
    private String setTotalDate(String time) {
        // 将时间加上当前的年，月，日
        Date currentTime = new Date(System.currentTimeMillis());// 获取当前时间
        String year_month_day = StringUtil.format1.format(currentTime).substring(0,
                10)
                + " ";
        return year_month_day + time + ":00";
    }

    private String getHourAndMin(String time) {
        // Takes characters 11 to 15, which is the HH:mm part of the layout setTotalDate builds. A
        // shorter string throws StringIndexOutOfBoundsException.
        return time.substring(11, 16);
    }

    private String getHour(String str) {
        // "08:30" gives "08".
        return str.substring(0, 2);
    }

    private String getMin(String str) {
        // "08:30" gives "30"; taking characters 3 and 4 skips the colon.
        return str.substring(3, 5);
    }

    /**
     * Appends a whole-day window, 00:00 to 23:59 with empty repeat days, to mSettingList. It also
     * adds a matching row at the end of mLySetTime, so the row's index is the new list size minus
     * one.
     */
    private void addMore() {
        Setting setting = new Setting();
        setting.setStartTime(setTotalDate("00:00"));
        setting.setEndTime(setTotalDate("23:59"));
        setting.setRepeatDays("");
        mSettingList.add(setting);

        final SettingOnlineView view = new SettingOnlineView(this);
        view.setFromTime("00:00");
        view.setToTime("23:59");
        final int count = mSettingList.size() - 1;
        view.setId(mSettingId);
        mSettingId++;
        mLySetTime.addView(view);
        final int id = Integer.valueOf(view.getId());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                // Unlike the listener in setEnableTime, this one reads the captured Setting
                // object. onActivityResult changes that same object through mSettingList, so edits
                // still appear here.
                data.putString("start_time_hour", getHour(getHourAndMin(setting.getStartTime())));
                data.putString("end_time_hour", getHour(getHourAndMin(setting.getEndTime())));
                data.putString("start_time_min", getMin(getHourAndMin(setting.getStartTime())));
                data.putString("end_time_min", getMin(getHourAndMin(setting.getEndTime())));
                data.putString("repeat_day", setting.getRepeatDays());
                data.putInt("setting_id", id);
                data.putInt("setting_count", count);
                Intent intent = new Intent(MyStatusInGroupActivity.this, OnlineTimeActivity.class);
                intent.putExtras(data);
                startActivityForResult(intent, 4011);
            }
        });
    }

    /**
     * 更新用户在群组中的设定状态
     */
    private void UpdateUserCurrentStatus() {
        // Sends the group id, both flags and every window, converting each window from device time
        // back to UTC, the reverse of changeTime.
        String url = "https://api.example/v1_1_0/api/Group/UpdateUserCurrentStatus";
        UpdateUserCurrentStatus mStatus = new UpdateUserCurrentStatus();
        mStatus.setIsMandatoryOnline(IsMandatoryOnline);
        mStatus.setGroupid(mGroupId);
        mStatus.setIsSettingEnable(settingTime);

        List<Setting> mList = new ArrayList<>();
        // Entries whose times fail to parse are logged and left out of the upload. mSettingList
        // itself is not changed.
        for (int i = 0; i < mSettingList.size(); i++) {
            try {
                Setting set = new Setting();
                // 将显示的时间转换成UTC时间以上传服务器
                set.setStartTime(StringUtil.changeTimeZoneStr(StringUtil.format1.parse(mSettingList.get(i)
                        .getStartTime()), TimeZone.getDefault(), TimeZone.getTimeZone("UTC"))
                        .toString());
                set.setEndTime(StringUtil.changeTimeZoneStr(StringUtil.format1.parse(mSettingList.get(i)
                        .getEndTime()), TimeZone.getDefault(), TimeZone.getTimeZone("UTC"))
                        .toString());
                set.setRepeatDays(mSettingList.get(i).getRepeatDays());
                mList.add(set);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        mStatus.setSetting(mList);
        LogHelper.i(TAG, "<UpdateUserCurrentStatus>--json = " + StringUtil.setObject(mStatus));

        Type type = new TypeToken<BaseResult<String>>(){}.getType();
        // The request body is the StringUtil.setObject serialization of mStatus, the same text
        // logged above.
        ZAINARRequest<BaseResult<String>> addOnlineRequest = new ZAINARRequest<BaseResult<String>>(this, Request.Method.POST, url, StringUtil.setObject(mStatus), type, false,
                new Response.Listener<BaseResult<String>>() {

                    @Override
                    public void onResponse(BaseResult<String> arg0) {
                        LogHelper.i(TAG, "<UpdateUserCurrentStatus>--<onResponse>--服务器返回的JSon数据： arg0 = " + arg0);
                        String message = arg0.getMessage();
                        String code = arg0.getCode();
                        String data = arg0.getData();
                        LogHelper.i(TAG, "<UpdateUserCurrentStatus>--<onResponse>--服务器返回的JSon数据：  message = " + message);
                        LogHelper.i(TAG, "<UpdateUserCurrentStatus>--<onResponse>--服务器返回的JSon数据：  code = " + code);
                        LogHelper.i(TAG, "<UpdateUserCurrentStatus>--<onResponse>--服务器返回的JSon数据：  data = " + data);

                        // On code "1" the screen returns result 4012 to its caller and closes.
                        // Codes "2", "3" and any others are handled as in
                        // getUserStatusOnlineSettings.
                        if ("1".equals(code)) {
                            Intent intent = new Intent();
                            setResult(4012, intent);
                            finish();
                        } else if ("2".equals(code)) {
                            complain(message);
                        } else if ("3".equals(code)) {
                            cleanData();
                            toActivityClearAll(LoginActivity.class, null);
                        } else {
                            complain(getString(R.string.toast_unknown_error));
                        }

                        // Runs after every branch, including the one that calls finish, so the
                        // dialog shown by the confirm click is closed. The error handler closes it
                        // on failure.
                        dismissProgressDialog();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                volleyError(volleyError);
            }
        });

        VolleyUtil.addRequest(addOnlineRequest, this);
    }

    @Override
    public void toggleToOn(View view) {
        // Turning the mandatory switch on hides the whole time section but keeps settingTime.
        // Switching it off again therefore restores the earlier custom-time state.
        if (view.getId() == R.id.sv_set_online_self) {
            mSvSetOnLineSelf.setState(true);
            IsMandatoryOnline = 1;
            mLlytSettingTimeOnline.setVisibility(View.GONE);
        } else if (view.getId() == R.id.sv_setting_online_time) {
            mSvSetTime.setState(true);
            settingTime = 1;
            mLlytSettingTimeAll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void toggleToOff(View view) {
        // Turning the mandatory switch off shows the time section and resets the inner switch and
        // list area from settingTime, the same logic the server response uses.
        if (view.getId() == R.id.sv_set_online_self) {
            mSvSetOnLineSelf.setState(false);
            IsMandatoryOnline = 0;
            mLlytSettingTimeOnline.setVisibility(View.VISIBLE);
            if (settingTime == 1) {
                mSvSetTime.setState(true);
                mLlytSettingTimeAll.setVisibility(View.VISIBLE);
            } else {
                mSvSetTime.setState(false);
                mLlytSettingTimeAll.setVisibility(View.GONE);
            }
        } else if (view.getId() == R.id.sv_setting_online_time) {
            // Turning custom time off only hides the list area. mSettingList keeps its entries,
            // and UpdateUserCurrentStatus still uploads them.
            mSvSetTime.setState(false);
            settingTime = 0;
            mLlytSettingTimeAll.setVisibility(View.GONE);
        }
    }
}
