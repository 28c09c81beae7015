/*
 * Counts of unread items per category, as in the class comment: validation messages,
 * notifications, group invitations, group and friend applications, group messages and settings
 * messages. Each counter is a primitive int, so a key missing from the parsed JSON leaves it at 0
 * rather than null.
 */
package com.fensano.zainar.net.pojo;

/**
 * 获取所有未读消息数量
 */
public class AllUnreadMessageResult
{

	private int ValidationMsgCnt;//  "ValidationMsgCnt": 0,
	private int NotificationCnt;//  "NotificationCnt": 0,
	private int GroupInvitationCnt;//  "GroupInvitationCnt": 0,
	private int GroupApplicationCnt;//  "GroupApplicationCnt": 0,
	private int FriendApplicationCnt;//  "FriendApplicationCnt": 0,
	/**
	 * GroupMessageTotal is the only counter named Total rather than Cnt; its key follows that name
	 * exactly.
	 */
	private int GroupMessageTotal;//  "GroupMessageTotal": 0,
	/**
	 * SettingsMessageCnt has no sample comment but follows the same key rule as the fields above.
	 */
	private int SettingsMessageCnt;
	
	public int getValidationMsgCnt() {
		return ValidationMsgCnt;
	}
	public void setValidationMsgCnt(int validationMsgCnt) {
		ValidationMsgCnt = validationMsgCnt;
	}
	public int getNotificationCnt() {
		return NotificationCnt;
	}
	public void setNotificationCnt(int notificationCnt) {
		NotificationCnt = notificationCnt;
	}
	public int getGroupInvitationCnt() {
		return GroupInvitationCnt;
	}
	public void setGroupInvitationCnt(int groupInvitationCnt) {
		GroupInvitationCnt = groupInvitationCnt;
	}
	public int getGroupApplicationCnt() {
		return GroupApplicationCnt;
	}
	public void setGroupApplicationCnt(int groupApplicationCnt) {
		GroupApplicationCnt = groupApplicationCnt;
	}
	public int getFriendApplicationCnt() {
		return FriendApplicationCnt;
	}
	public void setFriendApplicationCnt(int friendApplicationCnt) {
		FriendApplicationCnt = friendApplicationCnt;
	}
	public int getGroupMessageTotal() {
		return GroupMessageTotal;
	}
	public void setGroupMessageTotal(int groupMessageTotal) {
		GroupMessageTotal = groupMessageTotal;
	}
	public int getSettingsMessageCnt() {
		return SettingsMessageCnt;
	}
	public void setSettingsMessageCnt(int settingsMessageCnt) {
		SettingsMessageCnt = settingsMessageCnt;
	}


}
