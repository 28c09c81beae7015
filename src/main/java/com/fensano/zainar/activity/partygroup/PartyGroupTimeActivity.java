/*
 * Lets the user edit a party group's start time, end time and whether it lasts all day, then hands
 * the result back to the calling screen. onCreate reads the flag and two time strings from the
 * incoming bundle. initView shifts those times from UTC to the device zone, or defaults to now and
 * one hour later, and shows them. onClick opens a popup per row with a date-only or date-and-time
 * picker, and each OK checks the pick against the current minute and the other end before storing
 * it in mStartDate or mEndDate. The switch only flips isAllDayEvent and the label format, and the
 * title confirm button normalizes, validates and formats the dates, then finishes with a result.
 */
package com.fensano.zainar.activity.partygroup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.util.StringUtil;
import com.fensano.zainar.widget.DatePicker;
import com.fensano.zainar.widget.SwitchView;
import com.fensano.zainar.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * @describe:团体时间编辑类
 */
public class PartyGroupTimeActivity extends BaseActivity implements View.OnClickListener, SwitchView.OnStateChangedListener {
    private RelativeLayout mRlytStartTime, mRlytEndTime;
    /**
     * mStartCalendar and mEndCalendar hold the pick being built, while mInstanceCalendar is the
     * snapshot of now taken when the view is built or a picker opens; the past-time check compares
     * against that snapshot, not the moment OK is pressed.
     */
    private Calendar mStartCalendar, mEndCalendar, mInstanceCalendar;
    /**
     * mStartDate and mEndDate are the accepted values that the labels, the checks and the result
     * use; they change only when a pick passes validation or on confirm.
     */
    private Date mStartDate, mEndDate, mInstanceDate;
    /**
     * Date-only label for all-day mode; E adds the weekday name in the default locale.
     */
    private SimpleDateFormat mAllDayFormat = new SimpleDateFormat("yyyy年MM月dd日 E");
    private SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyy年MM月dd日 E HH:mm");
    private String mStartTime, mEndTime;
    private PopupWindow mPopupWindow;
    private LinearLayout mLlytAll;
    private TextView mTvCancel, mTvOK, mTvStartTime, mTvEndTime;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private int isAllDayEvent = 0;//0为非全天活动 1为全天活动
    private Button mBtnConfirm;
    private SwitchView mSvAllDay;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_group_time);
        mContext = this;

        /**
         * 判断是否是全天活动
         */
        Bundle bundle = getBundle();
        // getInt yields 0 when the key is absent, so a missing flag means a timed event.
        isAllDayEvent = bundle.getInt("is_all_day");
        mStartTime = bundle.getString("start_time");
        mEndTime = bundle.getString("end_time");

        initView();
    }

    private void initView() {
        setTitle(getString(R.string.text_party_time));
        enableConfirm();
        mBtnConfirm = (Button) findViewById(R.id.btn_title_confirm);
        mSvAllDay = (SwitchView) findViewById(R.id.sv_is_all_day);
        mRlytStartTime = (RelativeLayout) findViewById(R.id.rlyt_start_time);
        mRlytEndTime = (RelativeLayout) findViewById(R.id.rlyt_end_time);
        mLlytAll = (LinearLayout) findViewById(R.id.llyt_all);
        mTvStartTime = (TextView) findViewById(R.id.tv_start_time);
        mTvEndTime = (TextView) findViewById(R.id.tv_end_time);
        mBtnConfirm.setOnClickListener(this);
        mRlytStartTime.setOnClickListener(this);
        mRlytEndTime.setOnClickListener(this);
        mSvAllDay.setOnStateChangedListener(this);
        mStartCalendar = Calendar.getInstance();
        mEndCalendar = Calendar.getInstance();
        mInstanceCalendar = Calendar.getInstance();
        // Only the start string decides whether incoming values exist; the end string is parsed
        // only on this branch.
        if (StringUtil.isNotBlank(mStartTime)) {
            try {
                mStartDate = StringUtil.format1.parse(mStartTime);
                mEndDate = StringUtil.format1.parse(mEndTime);
                // The incoming strings are treated as UTC and shifted to the device zone, so every
                // picker and label works in local time.
                mStartDate = StringUtil.changeTimeZone(mStartDate, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
                mEndDate = StringUtil.changeTimeZone(mEndDate, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
                mStartCalendar.setTime(mStartDate);
                mEndCalendar.setTime(mEndDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (isAllDayEvent == 0) {
                //非全天活动
                mSvAllDay.setState(false);
                mTvStartTime.setText(mDayFormat.format(mStartDate));
                mTvEndTime.setText(mDayFormat.format(mEndDate));
            } else {
                //全天活动
                mSvAllDay.setState(true);
                mTvStartTime.setText(mAllDayFormat.format(mStartDate));
                mTvEndTime.setText(mAllDayFormat.format(mEndDate));
            }
        } else {
            //设置开始时间为当前时间
            mStartCalendar.set(Calendar.HOUR_OF_DAY, mStartCalendar.get(Calendar.HOUR_OF_DAY));
            mStartCalendar.set(Calendar.MINUTE, mStartCalendar.get(Calendar.MINUTE));
            mStartDate = mStartCalendar.getTime();
            mTvStartTime.setText(mDayFormat.format(mStartDate));
            //设置结束时间为当前时间的一小时后
            mEndCalendar.set(Calendar.HOUR_OF_DAY, mEndCalendar.get(Calendar.HOUR_OF_DAY) + 1);
            mEndCalendar.set(Calendar.MINUTE, mEndCalendar.get(Calendar.MINUTE));
            mEndDate = mEndCalendar.getTime();
            mTvEndTime.setText(mDayFormat.format(mEndDate));
        }
    }

    @Override
    public void onClick(View arg0) {
        super.onClick(arg0);
        switch (arg0.getId()) {
            case R.id.rlyt_start_time:
                // Both calendars restart from now, so a date-only pick keeps the current time of
                // day and seconds; the minute-based checks ignore those seconds.
                mInstanceCalendar = Calendar.getInstance();
                mStartCalendar = Calendar.getInstance();
                if (isAllDayEvent == 1) {
                    View view = View.inflate(mContext, R.layout.dialog_all_day_picker, null);
                    mDatePicker = (DatePicker) view.findViewById(R.id.date_picker);
                    mTvOK = (TextView) view.findViewById(R.id.tv_ok);
                    mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
                    // A new focusable, full-width popup is built on each tap and replaces the
                    // previous picker fields, so the OK and cancel listeners below act on this
                    // popup's pickers.
                    mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    mPopupWindow.setOutsideTouchable(true);
                    // A background drawable is set together with outside touchable so that touches
                    // outside the popup dismiss it.
                    mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                    mPopupWindow.showAtLocation(mLlytAll, Gravity.NO_GRAVITY, 0, Gravity.END);
                    mTvOK.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            // Picker values go straight into Calendar fields, so getMonth must
                            // already be zero-based as Calendar.MONTH expects.
                            mStartCalendar.set(Calendar.YEAR, mDatePicker.getYear());
                            mStartCalendar.set(Calendar.MONTH, mDatePicker.getMonth());
                            mStartCalendar.set(Calendar.DAY_OF_MONTH, mDatePicker.getDay());
                            // A rejected pick leaves the stored start as it was.
                            Date start = mStartCalendar.getTime();

                            //此处需要判断开始时间是否选择的在当前时间之前  开始时间必须为当前时间之后
                            if (isStartTimeLaterThanInstanceTime(start)) {
                                mStartDate = start;
                                //结束时间必须晚于开始时间
                                if (isEndTimeLaterThanStartTime(mStartDate, mEndDate)) {
                                    mTvStartTime.setText(mAllDayFormat.format(mStartDate));
                                    mPopupWindow.dismiss();
                                } else {
                                    //设置结束时间为开始时间的一小时后

                                    mEndCalendar = mStartCalendar;
                                    mEndCalendar.set(Calendar.HOUR_OF_DAY, mEndCalendar.get(Calendar.HOUR_OF_DAY) + 1);
                                    mEndDate = mEndCalendar.getTime();
                                    mTvStartTime.setText(mAllDayFormat.format(mStartDate));
                                    mTvEndTime.setText(mAllDayFormat.format(mEndDate));
                                    mPopupWindow.dismiss();
                                }
                            } else {
                                // The popup stays open so the user can pick again, and
                                // mStartCalendar keeps the rejected values until the next tap
                                // resets it.
                                complain(R.string.toast_time_before_instance);
                            }
                        }
                    });
                    // Cancel leaves mStartDate and mEndDate as they were; only the working
                    // calendar was reset when the popup opened.
                    mTvCancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            mPopupWindow.dismiss();
                        }
                    });
                } else {
                    View view = View.inflate(mContext, R.layout.dialog_time_picker, null);
                    mTimePicker = (TimePicker) view.findViewById(R.id.time_picker);
                    mTvOK = (TextView) view.findViewById(R.id.tv_ok);
                    mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
                    mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    mPopupWindow.setOutsideTouchable(true);
                    mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                    mPopupWindow.showAtLocation(mLlytAll, Gravity.NO_GRAVITY, 0, Gravity.END);
                    mTvOK.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            // The time picker supplies the full date and time; seconds and
                            // milliseconds stay from the moment the popup opened.
                            mStartCalendar.set(Calendar.YEAR, mTimePicker.getYear());
                            mStartCalendar.set(Calendar.MONTH, mTimePicker.getMonth());
                            mStartCalendar.set(Calendar.DAY_OF_MONTH, mTimePicker.getDay());
                            mStartCalendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getHour());
                            mStartCalendar.set(Calendar.MINUTE, mTimePicker.getMinute());
                            // A rejected pick leaves the stored start as it was.
                            Date start = mStartCalendar.getTime();

                            //此处需要判断开始时间是否选择的在当前时间之前  开始时间必须为当前时间之后
                            if (isStartTimeLaterThanInstanceTime(start)) {
                                mStartDate = start;
                                //结束时间必须晚于开始时间
                                if (isEndTimeLaterThanStartTime(mStartDate, mEndDate)) {
                                    mTvStartTime.setText(mDayFormat.format(mStartDate));
                                    mPopupWindow.dismiss();
                                } else {
                                    //设置结束时间为开始时间的一小时后
                                    mEndCalendar = mStartCalendar;
                                    mEndCalendar.set(Calendar.HOUR_OF_DAY, mEndCalendar.get(Calendar.HOUR_OF_DAY) + 1);
                                    mEndDate = mEndCalendar.getTime();
                                    mTvStartTime.setText(mDayFormat.format(mStartDate));
                                    mTvEndTime.setText(mDayFormat.format(mEndDate));
                                    mPopupWindow.dismiss();
                                }
                            } else {
                                complain(R.string.toast_time_before_instance);
                            }
                        }
                    });
                    mTvCancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            mPopupWindow.dismiss();
                        }
                    });
                }
                break;
            case R.id.rlyt_end_time:
                // Only the end calendar restarts from now; the stored start is not touched.
                mInstanceCalendar = Calendar.getInstance();
                mEndCalendar = Calendar.getInstance();
                if (isAllDayEvent == 1) {
                    View view = View.inflate(mContext, R.layout.dialog_all_day_picker, null);
                    mDatePicker = (DatePicker) view.findViewById(R.id.date_picker);
                    mTvOK = (TextView) view.findViewById(R.id.tv_ok);
                    mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
                    mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    mPopupWindow.setOutsideTouchable(true);
                    mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                    mPopupWindow.showAtLocation(mLlytAll, Gravity.NO_GRAVITY, 0, Gravity.END);
                    mTvOK.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            // The pick lands in mEndCalendar but is copied to mEndDate only after
                            // both checks pass; a failure shows a toast naming the broken rule and
                            // leaves the popup open.
                            mEndCalendar.set(Calendar.YEAR, mDatePicker.getYear());
                            mEndCalendar.set(Calendar.MONTH, mDatePicker.getMonth());
                            mEndCalendar.set(Calendar.DAY_OF_MONTH, mDatePicker.getDay());
                            // A rejected pick leaves the stored end as it was.
                            Date end = mEndCalendar.getTime();

                            //此处需要判断开始时间是否选择的在当前时间之前  开始时间必须为当前时间之后
                            if (isStartTimeLaterThanInstanceTime(mStartDate)) {
                                //结束时间必须晚于开始时间
                                if (isEndTimeLaterThanStartTime(mStartDate, end)) {
                                    mEndDate = end;
                                    mTvEndTime.setText(mAllDayFormat.format(mEndDate));
                                    mPopupWindow.dismiss();
                                } else {
                                    complain(getString(R.string.toast_start_before_end));
                                }
                            } else {
                                complain(R.string.toast_time_before_instance);
                            }
                        }
                    });
                    mTvCancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            mPopupWindow.dismiss();
                        }
                    });
                } else {
                    View view = View.inflate(mContext, R.layout.dialog_time_picker, null);
                    mTimePicker = (TimePicker) view.findViewById(R.id.time_picker);
                    mTvOK = (TextView) view.findViewById(R.id.tv_ok);
                    mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
                    mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    mPopupWindow.setOutsideTouchable(true);
                    mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                    mPopupWindow.showAtLocation(mLlytAll, Gravity.NO_GRAVITY, 0, Gravity.END);
                    mTvOK.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            // In timed mode the start check can fail here even though only the end
                            // changed, if the stored start is earlier than the minute at which
                            // this popup was opened.
                            mEndCalendar.set(Calendar.YEAR, mTimePicker.getYear());
                            mEndCalendar.set(Calendar.MONTH, mTimePicker.getMonth());
                            mEndCalendar.set(Calendar.DAY_OF_MONTH, mTimePicker.getDay());
                            mEndCalendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getHour());
                            mEndCalendar.set(Calendar.MINUTE, mTimePicker.getMinute());
                            // A rejected pick leaves the stored end as it was.
                            Date end = mEndCalendar.getTime();

                            //此处需要判断开始时间是否选择的在当前时间之前  开始时间必须为当前时间之后
                            if (isStartTimeLaterThanInstanceTime(mStartDate)) {
                                //结束时间必须晚于开始时间
                                if (isEndTimeLaterThanStartTime(mStartDate, end)) {
                                    mEndDate = end;
                                    mTvEndTime.setText(mDayFormat.format(mEndDate));
                                    mPopupWindow.dismiss();
                                } else {
                                    complain(getString(R.string.toast_start_before_end));
                                }
                            } else {
                                complain(R.string.toast_time_before_instance);
                            }
                        }
                    });
                    mTvCancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            mPopupWindow.dismiss();
                        }
                    });
                }
                break;
            case R.id.btn_title_confirm:
                // All-day ranges are widened to whole days before validation: the start moves to
                // 00:00 and the end to 23:59 of their dates. These values are stored even if
                // validation below then fails.
                if (isAllDayEvent == 1) {
                    //设置时间为全天时间
                    Calendar cal1 = Calendar.getInstance();
                    Calendar cal2 = Calendar.getInstance();
                    cal1.setTime(mStartDate);
                    // Only the hour and minute are reset; the leftover seconds are replaced later
                    // in the string form.
                    cal1.set(Calendar.MINUTE, 00);
                    cal1.set(Calendar.HOUR_OF_DAY, 0);
                    cal2.setTime(mEndDate);
                    cal2.set(Calendar.MINUTE, 59);
                    cal2.set(Calendar.HOUR_OF_DAY, 23);
                    mStartDate = cal1.getTime();
                    mEndDate = cal2.getTime();
                }

                // In timed mode the start is compared with mInstanceCalendar, last refreshed when
                // a picker opened or the view was built, not at this tap.
                if (isStartTimeLaterThanInstanceTime(mStartDate)) {
                    //结束时间必须晚于开始时间
                    if (isEndTimeLaterThanStartTime(mStartDate, mEndDate)) {
                        // The strings are formatted in the device zone; the UTC shift done in
                        // initView is not reversed here.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        mStartTime = format.format(mStartDate);
                        mEndTime = format.format(mEndDate);
                        if (isAllDayEvent == 1) {
                            // substring(0, 10) keeps the yyyy-MM-dd part, so an all-day range is
                            // always sent as 00:00:00 to 23:59:00.
                            mStartTime = mStartTime.substring(0, 10) + " 00:00:00";
                            mEndTime = mEndTime.substring(0, 10) + " 23:59:00";
                        } else {
                            // substring(0, 17) keeps yyyy-MM-dd HH:mm: and the seconds become 00,
                            // matching the minute precision of the checks.
                            mStartTime = mStartTime.substring(0, 17) + "00";
                            mEndTime = mEndTime.substring(0, 17) + "00";
                        }
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("is_all_day", isAllDayEvent);
                        bundle.putString("start_time", mStartTime);
                        bundle.putString("end_time", mEndTime);
                        intent.putExtras(bundle);
                        // The result reuses the three keys read in onCreate, under result code
                        // 4012.
                        setResult(4012, intent);
                        finish();
                    } else {
                        complain(getString(R.string.toast_start_before_end));
                    }
                } else {
                    complain(R.string.toast_time_before_instance);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断开始时间是否选择在当前时间之后
     *
     * @param startDate 开始时间
     */
    private boolean isStartTimeLaterThanInstanceTime(Date startDate) {
        // All-day events skip the past-time check, so any date passes, even an earlier day.
        if (isAllDayEvent == 1) {
            return true;
        } else {
            mInstanceDate = mInstanceCalendar.getTime();
            // Both sides are cut to whole minutes since the epoch and equality passes, so a start
            // in the same minute as the snapshot is accepted: with now at 10:15:40, a start at
            // 10:15:00 falls in the same minute and passes.
            return mInstanceDate.getTime() / 60000 <= startDate.getTime() / 60000;
        }
    }

    /**
     * 判断结束时间是否选择在开始时间之后
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     */
    private boolean isEndTimeLaterThanStartTime(Date startDate, Date endDate) {
        // Strict comparison on whole minutes, so an end in the same minute as the start is
        // rejected. With a start at 10:00:00, an end at 10:00:59 fails while 10:01:00 passes. Both
        // dates must be non-null.
        return startDate.getTime() / 60000 < endDate.getTime() / 60000;
    }


    @Override
    public void toggleToOn(View view) {
        switch (view.getId()) {
            case R.id.sv_is_all_day:
                // Turning on changes only the flag and the label format; the stored dates keep
                // their time of day until confirm sets them to 00:00 and 23:59.
                mSvAllDay.setState(true);
                mTvStartTime.setText(mAllDayFormat.format(mStartDate));
                mTvEndTime.setText(mAllDayFormat.format(mEndDate));
                isAllDayEvent = 1;
                break;
            default:
                break;
        }
    }

    @Override
    public void toggleToOff(View view) {
        switch (view.getId()) {
            case R.id.sv_is_all_day:
                // Turning off shows whatever hours and minutes the stored dates carry, which are
                // 00:00 and 23:59 if an all-day confirm already rewrote them.
                mSvAllDay.setState(false);
                mTvStartTime.setText(mDayFormat.format(mStartDate));
                mTvEndTime.setText(mDayFormat.format(mEndDate));
                isAllDayEvent = 0;
                break;
            default:
                break;
        }
    }
}
