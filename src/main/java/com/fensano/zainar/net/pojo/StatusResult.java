/*
 * Carries a group id, a list of MemberStatus entries and a tips string through plain accessors.
 */
package com.fensano.zainar.net.pojo;

import java.util.List;

public class StatusResult {
private String GroupId;
private List<MemberStatus> Status;
private String Tips;

public String getTips() {
	return Tips;
}
public void setTips(String tips) {
	Tips = tips;
}
public List<MemberStatus> getStatus() {
	// Returns the stored list itself, so changes a caller makes to it are visible through this
	// object.
	return Status;
}
public void setStatus(List<MemberStatus> status) {
	Status = status;
}
public String getGroupId() {
	return GroupId;
}
public void setGroupId(String groupId) {
	GroupId = groupId;
}

}
