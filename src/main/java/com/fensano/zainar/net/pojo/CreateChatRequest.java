package com.fensano.zainar.net.pojo;

import java.util.List;

/**
 * 创建两人聊天群的请求体：双方的用户 Id
 */
public class CreateChatRequest {

	private List<Integer> users;

	public void setUsers(List<Integer> users) {
		this.users = users;
	}
}
