/*
 * Pairs a message type int and an id with one MsgBody. getBody returns null until setBody is
 * called, so readers must check it before use.
 */
package com.fensano.zainar.net.pojo;

public class NotificationMsg {
	private int MsgType;

	private MsgBody Body;
	private int Id;

	public int getMsgType() {
		return MsgType;
	}

	public MsgBody getBody() {
		return Body;
	}

	public void setMsgType(int msgType) {
		this.MsgType = msgType;
	}

	public void setBody(MsgBody Body) {
		this.Body = Body;
	}

	public int getId() {
		return Id;
	}

	public void setId(int Id) {
		this.Id = Id;
	}
}
