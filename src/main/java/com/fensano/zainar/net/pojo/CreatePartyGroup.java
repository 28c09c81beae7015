package com.fensano.zainar.net.pojo;

import java.util.List;

/**
 * 创建活动群的请求体：群信息、可选的活动、成员 Id
 */
public class CreatePartyGroup {

	private GroupInfo group;
	private Party activity;
	private List<Integer> users;

	public void setGroup(GroupInfo group) {
		this.group = group;
	}

	public void setActivity(Party activity) {
		this.activity = activity;
	}

	public void setUsers(List<Integer> users) {
		this.users = users;
	}
}
