package com.fensano.zainar.net.pojo;

import java.util.List;

/**
 * 管理员呼叫记录的一页
 */
public class AdminPagingRequestRecords {

	private List<Record> Records;

	public List<Record> getRecords() {
		return Records;
	}
}
