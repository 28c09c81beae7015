package com.fensano.zainar.net.pojo;

/**
 * 一段在线时间设置：起止时间与重复的星期
 */
public class Setting {

	private String StartTime;
	private String EndTime;
	private String RepeatDays;

	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String getRepeatDays() {
		return RepeatDays;
	}

	public void setRepeatDays(String repeatDays) {
		RepeatDays = repeatDays;
	}
}
