/*
 * Edits one online-time window, made of a start time, an end time and repeat days, that arrives
 * through the launch bundle, and hands it back to the caller as an activity result. A single
 * 24-hour TimePicker serves both times. chooseStart decides which pair of hour and minute labels
 * the picker's changes go to, and tapping a row flips the flag and loads that row's labels into
 * the picker. The repeat-day row opens RepeatDayActivity with request 4011, and its answer
 * rebuilds both the day label and the comma-separated value. Confirm returns result 4012 with the
 * setting id, count, days and "HH:MM" times, while delete returns 4013 with only the id and count.
 */
package com.fensano.zainar.activity.callgroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.RepeatDayActivity;
import com.fensano.zainar.util.StringUtil;

public class OnlineTimeActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mRlytStart, mRlytEnd, mRlytRepeatDay;
    private Button mBtnConfirm, mBtnDelelte;
    private TimePicker mTpTime;
    private TextView mTvStartHour, mTvStartMin;
    private TextView mTvEndHour, mTvEndMin;
    private TextView mTvRepeatDay;
    /**
     * These hold the values last loaded into the picker, but confirm() reads the labels instead,
     * so the labels decide what is returned.
     */
    private String mStrStartHour, mStrStartMin;
    private String mStrEndHour, mStrEndMin;
    /**
     * This is the repeat-day value sent back by confirm(). It is the bundle's string unchanged
     * until a day choice returns, and after that it is the chosen digits joined by commas.
     */
    private String mStrRepeatDay;
    /**
     * Display text built by setRepeatDayString, which only appends, so it has to be emptied before
     * the days are rebuilt.
     */
    private String mRepeatDayStr = "";
    /**
     * When true, picker changes go to the start labels; when false, they go to the end labels.
     */
    private boolean chooseStart = true; // 是否选中了起始时间选择器
    private int settingId; // 设置项的ID
    private int settingCount; // 设置项的序号
    /**
     * Repeat days with spaces and commas removed, so "1, 3,5" becomes "135". RepeatDayActivity
     * receives this digit-only form.
     */
    private String clearDays = "";   // 清空","

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_time);

        initView();
    }

    private void initView() {
        setTitle(getString(R.string.title_onlline_time));
        enableConfirm();
        mBtnConfirm = (Button) findViewById(R.id.btn_title_confirm);
        mBtnConfirm.setOnClickListener(this);
        mTvStartHour = (TextView) findViewById(R.id.tv_from_hour);
        mTvStartMin = (TextView) findViewById(R.id.tv_from_minute);
        mTvEndHour = (TextView) findViewById(R.id.tv_to_hour);
        mTvEndMin = (TextView) findViewById(R.id.tv_to_minute);
        mTvRepeatDay = (TextView) findViewById(R.id.tv_repeat_day);


        // 读取传入的时间段设置
        Bundle bundle = getBundle();
        if (bundle != null) {
            mStrStartHour = bundle.getString("start_time_hour");
            mTvStartHour.setText(mStrStartHour);
            mStrStartMin = bundle.getString("start_time_min");
            mTvStartMin.setText(mStrStartMin);
            mStrEndHour = bundle.getString("end_time_hour");
            mTvEndHour.setText(mStrEndHour);
            mStrEndMin = bundle.getString("end_time_min");
            mTvEndMin.setText(mStrEndMin);
            mStrRepeatDay = bundle.getString("repeat_day");
            setRepeatDay(mStrRepeatDay);
            settingId = bundle.getInt("setting_id");
            settingCount = bundle.getInt("setting_count");
        }

        mRlytStart = (RelativeLayout) findViewById(R.id.rlyt_time_from);
        mRlytStart.setOnClickListener(this);
        mRlytEnd = (RelativeLayout) findViewById(R.id.rlyt_time_to);
        mRlytEnd.setOnClickListener(this);
        mTpTime = (TimePicker) findViewById(R.id.tp_time);
        mTpTime.setIs24HourView(true);
        mBtnDelelte = (Button) findViewById(R.id.btn_delete);
        mRlytRepeatDay = (RelativeLayout) findViewById(R.id.rlyt_repeat_day);


        mBtnDelelte.setOnClickListener(this);
        mRlytRepeatDay.setOnClickListener(this);


        // 时间选择器初始显示起始时间
        mTpTime.setCurrentHour(Integer.parseInt(mStrStartHour));
        mTpTime.setCurrentMinute(Integer.parseInt(mStrStartMin));

        // Keeps the picker's child views from taking focus.
        mTpTime.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        mTpTime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Values are padded to two digits, so 9:5 shows as 09 and 05, which confirm()
                // later joins as "09:05".
                if (chooseStart) {
                    mTvStartHour.setText(setTwoString("" + hourOfDay));
                    mTvStartMin.setText(setTwoString("" + minute));
                } else {
                    mTvEndHour.setText(setTwoString("" + hourOfDay));
                    mTvEndMin.setText(setTwoString("" + minute));
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_delete:
                // Only the neutral button deletes. The negative button's empty handler just lets
                // the dialog close.
                Dialog alertDialog = new AlertDialog.Builder(this).
                        setMessage(getString(R.string.dialog_delete_title)).
                        setNegativeButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).
                        setNeutralButton(getString(R.string.text_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.putExtra("setting_id", settingId);
                                intent.putExtra("setting_count", settingCount);
                                // Result 4013 asks the caller to remove the setting identified by
                                // this id and count.
                                setResult(4013, intent);
                                finish();
                            }
                        }).
                        create();
                alertDialog.show();
                break;
            case R.id.rlyt_time_from:
                mRlytStart.setBackgroundResource(R.color.line_grey);
                mRlytEnd.setBackgroundResource(R.color.white);
                // The flag is set before the picker moves because setCurrentHour and
                // setCurrentMinute fire onTimeChanged. That callback must write back into the row
                // just chosen, not overwrite the other row.
                chooseStart = true;
                mStrStartHour = mTvStartHour.getText().toString();
                mStrStartMin = mTvStartMin.getText().toString();
                mTpTime.setCurrentHour(Integer.parseInt(mStrStartHour));
                mTpTime.setCurrentMinute(Integer.parseInt(mStrStartMin));
                break;
            case R.id.rlyt_time_to:
                mRlytStart.setBackgroundResource(R.color.white);
                mRlytEnd.setBackgroundResource(R.color.line_grey);
                // The flag is switched before the picker moves, for the same reason as in the
                // start case.
                chooseStart = false;
                mStrEndHour = mTvEndHour.getText().toString();
                mStrEndMin = mTvEndMin.getText().toString();
                mTpTime.setCurrentHour(Integer.parseInt(mStrEndHour));
                mTpTime.setCurrentMinute(Integer.parseInt(mStrEndMin));
                break;
            case R.id.rlyt_repeat_day:
                Bundle bundle = new Bundle();
                // The day picker receives the digit-only days, or an empty string when none have
                // been set.
                bundle.putString("repeat_day", clearDays);
                Intent intent1 = new Intent(this, RepeatDayActivity.class);
                intent1.putExtras(bundle);
                startActivityForResult(intent1, 4011);
                break;
            // Hours are compared first, and minutes only when the hours tie. For example, 08:50 to
            // 09:10 passes on hours, 10:00 to 09:30 fails on hours, and 09:30 to 09:45 passes on
            // minutes.
            case R.id.btn_title_confirm:


                // 保证起始时间总是小于终止时间
                if (Integer.parseInt(mTvStartHour.getText().toString()) < Integer.parseInt(mTvEndHour.getText().toString())) {
                    //0:0  0:10
                    confirm();
                    return;
                }
                if (Integer.parseInt(mTvStartHour.getText().toString()) > Integer.parseInt(mTvEndHour.getText().toString())) {
                    //10:0  9:30
                    complain(R.string.toast_start_before_end);
                    return;
                }
                if (Integer.parseInt(mTvStartMin.getText().toString()) < Integer.parseInt(mTvEndMin.getText().toString())) {
                    confirm();
                    return;
                }
                // Reached when the hours are equal and the start minutes are not smaller, so a
                // zero-length window such as 09:30 to 09:30 is rejected.
                complain(R.string.toast_start_before_end);
                break;
            default:
                break;
        }
    }
    /**
     * Sends result 4012 with the times rebuilt from the labels, so whatever the picker last wrote
     * is returned. repeat_day carries mStrRepeatDay exactly as it stands.
     */
    private void confirm(){
        Intent intent = new Intent();
        intent.putExtra("setting_id", settingId);
        intent.putExtra("setting_count", settingCount);
        intent.putExtra("repeat_day", mStrRepeatDay);
        intent.putExtra("start_time", mTvStartHour.getText().toString() + ":" + mTvStartMin.getText().toString());
        intent.putExtra("end_time", mTvEndHour.getText().toString() + ":" + mTvEndMin.getText().toString());
        setResult(4012, intent);
        finish();

    }


    /**
     * Rebuilds mStrRepeatDay with a comma between every pair of characters: "135" becomes "1,3,5",
     * a single character stays as it is, and an empty string gives an empty value.
     */
    private void addDouhao(String days) {

        // 1,1,1,1,1,1,1
        mStrRepeatDay = "";
        for (int i = 0; i < days.length(); i++) {
            if (i == days.length() - 1) {
                mStrRepeatDay += days.substring(i, i + 1);
                break;
            }
            mStrRepeatDay += days.substring(i, i + 1);
            mStrRepeatDay += ",";
        }
    }


    /**
     * Left-pads a value shorter than two characters with one zero, so "7" becomes "07" and an
     * empty string becomes "0". Longer values pass through unchanged.
     */
    private String setTwoString(String time) {
        if (time.length() < 2) {
            return "0" + time;
        }
        return time;
    }


    /**
     * A blank value shows the "never" label. Otherwise spaces and commas are stripped into
     * clearDays and one weekday name is appended per digit, so "1,3,5" shows Monday, Wednesday and
     * Friday in that order.
     */
    private void setRepeatDay(String days) {
        if (StringUtil.isBlank(days)) {
            mTvRepeatDay.setText("永不");
        } else {
            // 111111
            String temp = days.replaceAll(" ", "");
            clearDays = temp.replaceAll(",", "");
            for (int i = 1; i < clearDays.length() + 1; i++) {

                // Each remaining character is parsed on its own, so the days must be single
                // digits.
                String day = clearDays.substring(i - 1, i);

                setRepeatDayString(Integer.parseInt(day));
            }

            mTvRepeatDay.setText(mRepeatDayStr);

        }
    }

    /**
     * Maps 1 through 7 to Monday through Sunday and appends the name with a trailing space. Any
     * other number leaves the text unchanged.
     */
    private void setRepeatDayString(int day) {
        switch (day) {
            case 1:
                mRepeatDayStr += "周一 ";
                break;
            case 2:
                mRepeatDayStr += "周二 ";
                break;
            case 3:
                mRepeatDayStr += "周三 ";
                break;
            case 4:
                mRepeatDayStr += "周四 ";
                break;
            case 5:
                mRepeatDayStr += "周五 ";
                break;
            case 6:
                mRepeatDayStr += "周六 ";
                break;
            case 7:
                mRepeatDayStr += "周日 ";
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful return for request 4011 is handled. The display text is cleared first
        // because setRepeatDay appends. addDouhao then rebuilds the comma form, which confirm()
        // sends back, from the stripped digits.
        if (requestCode == 4011 && resultCode == Activity.RESULT_OK) {
            clearDays = data.getStringExtra("repeat_day_back");
            mRepeatDayStr = "";
            setRepeatDay(clearDays);
            addDouhao(clearDays);

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
