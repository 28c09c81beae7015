/*
 * Holds an id, a message type and a Body value with plain accessors.
 */
package com.fensano.zainar.net.pojo;

public class ValidationMsg {
	private int Id;	
	/**
	 * The field shares its name with its type; in the accessors the bare name refers to the field.
	 */
	private Body Body;
	private int MsgType;	
	
	public Body getBody() {
		return Body;
	}
	public void setBody(Body body) {
		Body = body;
	}
	public int getMsgType() {
		return MsgType;
	}
	public void setMsgType(int msgType) {
		MsgType = msgType;
	}
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
}
