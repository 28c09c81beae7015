package com.fensano.zainar.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;

/**
 * DatePicker with hour and minute wheels after the day, starting at the current time.
 */
public class TimePicker extends DatePicker {

	private PickerView mPvHour, mPvMinute;

	public TimePicker(Context context) {
		super(context);
		init();
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		Calendar now = Calendar.getInstance();
		mPvHour = addColumn(numbers(0, 23, "时"), now.get(Calendar.HOUR_OF_DAY));
		mPvMinute = addColumn(numbers(0, 59, "分"), now.get(Calendar.MINUTE));
	}

	public int getHour() {
		return mPvHour.getSelectedIndex();
	}

	public int getMinute() {
		return mPvMinute.getSelectedIndex();
	}
}
