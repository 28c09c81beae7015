package com.fensano.zainar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Year, month and day wheels side by side, starting at today. getMonth is 0-based like
 * Calendar.MONTH; the day list follows the chosen month.
 */
public class DatePicker extends LinearLayout {

	private static final int YEARS_BEFORE = 1, YEARS_AFTER = 10;

	private int mFirstYear;
	private PickerView mPvYear, mPvMonth, mPvDay;

	public DatePicker(Context context) {
		super(context);
		init();
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		Calendar now = Calendar.getInstance();
		mFirstYear = now.get(Calendar.YEAR) - YEARS_BEFORE;
		mPvYear = addColumn(numbers(mFirstYear, mFirstYear + YEARS_BEFORE + YEARS_AFTER, "年"), YEARS_BEFORE);
		mPvMonth = addColumn(numbers(1, 12, "月"), now.get(Calendar.MONTH));
		mPvDay = addColumn(new ArrayList<String>(), now.get(Calendar.DAY_OF_MONTH) - 1);
		updateDays();
		PickerView.onSelectListener listener = new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				updateDays();
			}
		};
		mPvYear.setOnSelectListener(listener);
		mPvMonth.setOnSelectListener(listener);
	}

	/**
	 * Adds a wheel of equal width after the present ones.
	 */
	protected PickerView addColumn(List<String> data, int selected) {
		PickerView picker = new PickerView(getContext());
		picker.setData(data);
		picker.setSelected(selected);
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	/**
	 * from..to as two-digit texts with the given suffix.
	 */
	protected static List<String> numbers(int from, int to, String suffix) {
		List<String> list = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			list.add((i < 10 ? "0" + i : "" + i) + suffix);
		}
		return list;
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(getYear(), getMonth(), 1);
		int selected = mPvDay.getSelectedIndex();
		mPvDay.setData(numbers(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "日"));
		mPvDay.setSelected(Math.min(selected, calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - 1));
	}

	public int getYear() {
		return mFirstYear + mPvYear.getSelectedIndex();
	}

	public int getMonth() {
		return mPvMonth.getSelectedIndex();
	}

	public int getDay() {
		return mPvDay.getSelectedIndex() + 1;
	}
}
