package com.fensano.zainar.net.pojo;

import java.io.Serializable;

/**
 * PartyGroupDetail 的 Participants 部分。没有调用者读它的字段；PartyGroupDetail 可序列化，故本类也须可序列化
 */
public class PartyInformation implements Serializable {

	private static final long serialVersionUID = -1127658237904530741L;
}
