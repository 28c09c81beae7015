/*
 * Wraps one page of PagingHistoryRequest entries together with a HasRemain int. Requests is null
 * until set, and HasRemain reads 0 until set.
 */
package com.fensano.zainar.net.pojo;

import java.util.List;

public class PagingHistoryRequests {
	private int HasRemain;
	private List<PagingHistoryRequest> Requests;
	public List<PagingHistoryRequest> getRequests() {
		return Requests;
	}
	public void setRequests(List<PagingHistoryRequest> requests) {
		Requests = requests;
	}
	public int getHasRemain() {
		return HasRemain;
	}
	public void setHasRemain(int hasRemain) {
		HasRemain = hasRemain;
	}
	
}
