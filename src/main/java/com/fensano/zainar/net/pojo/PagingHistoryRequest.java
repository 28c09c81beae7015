/*
 * Describes one past request: its time and tips strings, plus the list of PagingHistoryResponse
 * entries that answer it. The list reference is stored and returned as given, so it is null until
 * set.
 */
package com.fensano.zainar.net.pojo;

import java.util.List;

public class PagingHistoryRequest {
	private String RequestTime,Tips;
	private List<PagingHistoryResponse> Responses;
	
	
	public String getRequestTime() {
		return RequestTime;
	}
	public void setRequestTime(String requestTime) {
		RequestTime = requestTime;
	}
	public String getTips() {
		return Tips;
	}
	public void setTips(String tips) {
		Tips = tips;
	}
	public List<PagingHistoryResponse> getResponses() {
		return Responses;
	}
	public void setResponses(List<PagingHistoryResponse> responses) {
		Responses = responses;
	}
	
}
