/*
 * Lets the user tick weekdays for a repeat rule and returns the choice as a digit string, where 1
 * is Monday through 6 Saturday and 7 is Sunday. The incoming "repeat_day" extra is parsed digit by
 * digit into the day flags and check icons. Tapping a row toggles its flag and icon. Confirm
 * encodes the flags back into a string and returns it as "repeat_day_back" with RESULT_OK.
 */
package com.fensano.zainar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fensano.zainar.R;

/**
 * 功能: 设置重复日期
 */
public class RepeatDayActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * One flag per day; true always matches a visible check icon. These flags, not the icons, feed
	 * getRepeatDay.
	 */
	private boolean hasSunday, hasMonday, hasTuesday, hasWednesday, hasThursday, hasFriday, hasSaturday;
	private Button mBtnConfirm;
	private RelativeLayout mRlSunday;
	private RelativeLayout mRlMonday;
	private RelativeLayout mRlTuesday;
	private RelativeLayout mRlWednesday;
	private RelativeLayout mRlThursday;
	private RelativeLayout mRlFriday;
	private RelativeLayout mRlSaturday;
	private ImageView mIvSunday;
	private ImageView mIvMonday;
	private ImageView mIvTuesday;
	private ImageView mIvWednesday;
	private ImageView mIvThursday;
	private ImageView mIvFriday;
	private ImageView mIvSaturday;
	// repeat_day = 1234567
	private String mRepeatDay = "";
	// 初始repeat_day
	private String mOriginalRepeatDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repeat_day);
		initView();
	}

	/**
	 * The check icons must be looked up before the bundle is parsed, because setRepeatDay changes
	 * their visibility.
	 */
	private void initView() {
		setTitle(getString(R.string.text_repeat));
		enableConfirm();
		mBtnConfirm = (Button) findViewById(R.id.btn_title_confirm);
		
        // 周日
        mIvSunday = (ImageView) findViewById(R.id.iv_sunday);
        // 周一
        mIvMonday = (ImageView) findViewById(R.id.iv_monday);
        // 周二
        mIvTuesday = (ImageView) findViewById(R.id.iv_tuesday);
        // 周三
        mIvWednesday = (ImageView) findViewById(R.id.iv_wednesday);
        // 周四
        mIvThursday = (ImageView) findViewById(R.id.iv_thursday);
        // 周五
        mIvFriday = (ImageView) findViewById(R.id.iv_friday);
        // 周六
        mIvSaturday = (ImageView) findViewById(R.id.iv_saturday);
        
        mRlSunday = (RelativeLayout) findViewById(R.id.rl_sunday);
        mRlMonday = (RelativeLayout) findViewById(R.id.rl_monday);
        mRlTuesday = (RelativeLayout) findViewById(R.id.rl_tuesday);
        mRlWednesday = (RelativeLayout) findViewById(R.id.rl_wednesday);
        mRlThursday = (RelativeLayout) findViewById(R.id.rl_thursday);
        mRlFriday = (RelativeLayout) findViewById(R.id.rl_friday);
        mRlSaturday = (RelativeLayout) findViewById(R.id.rl_saturday);
        
        mRlSunday.setOnClickListener(this);
        mRlMonday.setOnClickListener(this);
        mRlTuesday.setOnClickListener(this);
        mRlWednesday.setOnClickListener(this);
        mRlThursday.setOnClickListener(this);
        mRlFriday.setOnClickListener(this);
        mRlSaturday.setOnClickListener(this);
        
        // Each character is parsed as one digit; for example, "135" ticks Monday, Wednesday and
        // Friday. An empty string ticks nothing. Digits outside 1–7 fall to the default case and
        // are ignored, while a non-digit character makes Integer.parseInt throw.
        Bundle bundle = getBundle();
        if (bundle != null) {
        	mOriginalRepeatDay = bundle.getString("repeat_day");
    		for (int i = 1; i < mOriginalRepeatDay.length() + 1; i++) {
    			// 设置存在的重复日期
    			setRepeatDay(Integer.parseInt(mOriginalRepeatDay.substring(i - 1, i)));
    		}
        	
        }
        
        // Confirm returns only the current flag state, encoded by getRepeatDay, and then closes
        // the screen.
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 将设置完的结果传回,返回值为repeat_day
				Intent intent = new Intent();
				intent.putExtra("repeat_day_back", getRepeatDay());
				setResult(RESULT_OK, intent);
				RepeatDayActivity.this.finish();
			}
		});
	}

	// 获得选择的重复日期 repeat_day = 1234567
	private String getRepeatDay() {
		if (hasMonday) {
			mRepeatDay += "1";
		}
		if (hasTuesday) {
			mRepeatDay += "2";
		}
		if (hasWednesday) {
			mRepeatDay += "3";
		}
		if (hasThursday) {
			mRepeatDay += "4";
		}
		if (hasFriday) {
			mRepeatDay += "5";
		}
		if (hasSaturday) {
			mRepeatDay += "6";
		}
		if (hasSunday) {
			mRepeatDay += "7";
		}
		return mRepeatDay;
	}

	// 设置初始的重复日期
	private void setRepeatDay(int repeatDay) {
		switch (repeatDay) {
		case 1:
			mIvMonday.setVisibility(View.VISIBLE);
			hasMonday = true;
			break;
		case 2:
			mIvTuesday.setVisibility(View.VISIBLE);
			hasTuesday = true;
			break;
		case 3:
			mIvWednesday.setVisibility(View.VISIBLE);
			hasWednesday = true;
			break;
		case 4:
			mIvThursday.setVisibility(View.VISIBLE);
			hasThursday = true;
			break;
		case 5:
			mIvFriday.setVisibility(View.VISIBLE);
			hasFriday = true;
			break;
		case 6:
			mIvSaturday.setVisibility(View.VISIBLE);
			hasSaturday = true;
			break;
		case 7:
			mIvSunday.setVisibility(View.VISIBLE);
			hasSunday = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Each row flips its day flag and switches the icon between VISIBLE and INVISIBLE. INVISIBLE
	 * keeps the icon's space, so row layouts do not shift.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.rl_sunday:
			if (hasSunday) {
				mIvSunday.setVisibility(View.INVISIBLE);
				hasSunday = false;
			} else {
				mIvSunday.setVisibility(View.VISIBLE);
				hasSunday = true;
			}
			break;
		case R.id.rl_monday:
			if (hasMonday) {
				mIvMonday.setVisibility(View.INVISIBLE);
				hasMonday = false;
			} else {
				mIvMonday.setVisibility(View.VISIBLE);
				hasMonday = true;
			}
			break;
		case R.id.rl_tuesday:
			if (hasTuesday) {
				mIvTuesday.setVisibility(View.INVISIBLE);
				hasTuesday = false;
			} else {
				mIvTuesday.setVisibility(View.VISIBLE);
				hasTuesday = true;
			}
			break;
		case R.id.rl_wednesday:
			if (hasWednesday) {
				mIvWednesday.setVisibility(View.INVISIBLE);
				hasWednesday = false;
			} else {
				mIvWednesday.setVisibility(View.VISIBLE);
				hasWednesday = true;
			}
			break;
		case R.id.rl_thursday:
			if (hasThursday) {
				mIvThursday.setVisibility(View.INVISIBLE);
				hasThursday = false;
			} else {
				mIvThursday.setVisibility(View.VISIBLE);
				hasThursday = true;
			}
			break;
		case R.id.rl_friday:
			if (hasFriday) {
				mIvFriday.setVisibility(View.INVISIBLE);
				hasFriday = false;
			} else {
				mIvFriday.setVisibility(View.VISIBLE);
				hasFriday = true;
			}
			break;
		case R.id.rl_saturday:
			if (hasSaturday) {
				mIvSaturday.setVisibility(View.INVISIBLE);
				hasSaturday = false;
			} else {
				mIvSaturday.setVisibility(View.VISIBLE);
				hasSaturday = true;
			}
			break;
		default:
			break;
		}
		
	}
	
}
