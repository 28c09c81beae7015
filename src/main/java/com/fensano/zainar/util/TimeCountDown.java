/*
 * Runs a CountDownTimer that writes the remaining hours, minutes and seconds into three TextViews.
 * It fires callbacks when ten minutes remain, on each of the last five seconds, and when the count
 * ends. countDownTimeStart must run before countStart or countStop, because it stores the views
 * and creates the timer. Display updates are throttled by two tick counters: with a minute or more
 * left they happen every 60 ticks, and below a minute every 5 ticks. The callbacks are invoked
 * without null checks, so each one must be set before its moment comes.
 */
package com.fensano.zainar.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

public class TimeCountDown {
    public static String TAG = "CountDownButton";
    public static TimeCountDown countDown = null;
    private TimeCount count;
    private OnTimeTenMinuteCallBack mOnTimeTenMinuteCallBack;
    private OnTimeLessThanFiveSecCallBack mOnTimeLessThanFiveSecCallBack;
    private OnTimeOutCallBack mOnTimeOutCallBack;
    /**
     * Counts ticks since the last display refresh while at least a minute remains; it is reset on
     * each refresh and on every start.
     */
    public long mOneMinute;
    /**
     * Counts ticks since the last refresh once less than a minute remains.
     */
    public long mFiveSec;
    /**
     * Defaults to a 60-second total with a 1-second tick; the setters must be called before
     * countDownTimeStart to take effect.
     */
    private long millisInFuture = 60000;
    private long countDownInterval = 1000;
    private TextView mTvHour, mTvMin, mTvSec;

    public TimeCountDown(Context context) {
    }

    public void setOnTimeTenMinuteCallBack(OnTimeTenMinuteCallBack onTenMinute) {
        this.mOnTimeTenMinuteCallBack = onTenMinute;
    }

    public void setOnTimeLessThanFiveSecCallBack(
            OnTimeLessThanFiveSecCallBack onFiveSec) {
        this.mOnTimeLessThanFiveSecCallBack = onFiveSec;
    }

    public void setOnTimeOutCallBack(OnTimeOutCallBack onTimeOut) {
        this.mOnTimeOutCallBack = onTimeOut;
    }

    public interface OnTimeTenMinuteCallBack {
        void onCallBack();
    }

    public interface OnTimeLessThanFiveSecCallBack {
        void onCallBack(long remainSec);
    }

    public interface OnTimeOutCallBack {
        void onCallBack();
    }

    /**
     * Lazily creates one shared instance; the context only matters on the first call, and the
     * constructor ignores it anyway.
     */
    public static TimeCountDown getTimeCountDown(Context context) {
        if (countDown == null) {
            countDown = new TimeCountDown(context);
        }
        return countDown;
    }

    // 开始倒计时
    public void countDownTimeStart(Context context, TextView tvHour, TextView tvMin, TextView tvSec) {
        this.mTvHour = tvHour;
        this.mTvMin = tvMin;
        this.mTvSec = tvSec;
        // Any existing timer is cancelled before it is replaced, so two timers never tick into the
        // same views.
        if (count == null) {
            count = new TimeCount(getMillisInFuture(), getCountDownInterval());
        } else {
            count.cancel();
            count = new TimeCount(getMillisInFuture(), getCountDownInterval());
        }
        // The full time is shown at once, before the first tick; for example, 3,725,000 ms is 3725
        // s, which displays as 1 h, 2 min and 5 s.
        long myhour = (getMillisInFuture() / 1000) / 3600;
        long myminute = ((getMillisInFuture() / 1000) - (3600 * myhour)) / 60;
        long mysecond = ((getMillisInFuture() / 1000) - (3600 * myhour)) - (60 * myminute);
        doubleTime(myhour, myminute, mysecond);
        mOneMinute = 0;
        countStart();
    }

    public void countStart() {
        count.start();
    }

    public void countStop() {
        count.cancel();
    }

    // 倒计时结束
    private void countDownFinish() {
        mOnTimeOutCallBack.onCallBack();
    }

    private void countTick(long millisUntilFinished) {
        long myhour = (millisUntilFinished / 1000) / 3600;
        long myminute = ((millisUntilFinished / 1000) - (3600 * myhour)) / 60;
        long mysecond = ((millisUntilFinished / 1000) - (3600 * myhour)) - (60 * myminute);

        if (0 != myhour || myminute >= 1) {
            mOneMinute += 1;
            // Refreshes every 60th tick, and always at exactly 0:01:00; at that point mFiveSec is
            // cleared, so the sub-minute counting starts from zero.
            if (mOneMinute >= 60 || 0 == myhour && myminute == 1 && mysecond == 0) {
                doubleTime(myhour, myminute, mysecond);
                mOneMinute = 0;
                if (myminute == 1)
                    mFiveSec = 0;
            }

            // 特殊情况处理，不做格式化
            if (0 == myhour && 10 == myminute && mysecond == 0)
                mOnTimeTenMinuteCallBack.onCallBack();
        } else if (0 == myhour && myminute < 1) {
            // Below a minute the display is redrawn every fifth tick, and the five-second callback
            // receives the remaining seconds, 5 down to 0.
            mFiveSec += 1;
            if (0 == myhour && myminute < 1) {
                if (mFiveSec == 5) {
                    doubleTime(myhour, myminute, mysecond);
                    mFiveSec = 0;
                }
            }
            if (0 == myhour && 0 == myminute && mysecond <= 5)
                mOnTimeLessThanFiveSecCallBack.onCallBack(mysecond);
        }
    }


    // 显示倒计时
    private void doubleTime(long myhour, long myminute, long mysecond) {
        // Hours and minutes are padded to two digits, so 3 shows as "03".
        if (myhour < 10) {
            mTvHour.setText("0" + String.valueOf(myhour));
        } else
            mTvHour.setText(String.valueOf(myhour));
        if (myminute < 10) {
            mTvMin.setText("0" + String.valueOf(myminute));
        } else
            mTvMin.setText(String.valueOf(myminute));
        // Seconds under 10 are padded only when they are a multiple of 5, so 5 shows as "05" but 7
        // shows as "7".
        if (mysecond < 10 && mysecond % 5 == 0) {
            mTvSec.setText("0" + String.valueOf(mysecond));
        } else {
            mTvSec.setText(String.valueOf(mysecond));
        }

    }

    /**
     * 继承 CountDownTimer
     * <p/>
     * 重写 父类的方法 onTick() 、 onFinish()
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Forwards each timer tick and the finish to the outer instance, which holds the views
            // and callbacks.
            countTick(millisUntilFinished);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            countDownFinish();
        }
    }

    public long getMillisInFuture() {
        return millisInFuture;
    }

    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }

    public long getCountDownInterval() {
        return countDownInterval;
    }

    public void setCountDownInterval(long countDownInterval) {
        this.countDownInterval = countDownInterval;
    }

}
