package com.fensano.zainar.net.pojo;

/**
 * 群组聊天实体类
 */
public class CreateGroupChat {

	/**
	 * Every field is a string, including GroupType and IsQuited, so compare them as text.
	 */
	public String Id;//群生成ID

	public String GroupNumber;//群编号

	public String GroupName;//群名称

	public String GroupType;//群组类型（0：PartyConversation/different for Party；1：GroupConversation）

	public String IsQuited;//退群（FALSE is False；TRUE is True）

	public String IMGroupId;

	public String Photo;

}
