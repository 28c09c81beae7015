package com.fensano.zainar.db.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fensano.zainar.db.impl.GroupUserImpl;
import com.fensano.zainar.net.pojo.UserInfo;

/**
 * 群组成员表，每行是一个群（groupId）中的一个用户（userId）
 */
@DatabaseTable(daoClass = GroupUserImpl.class, tableName = "GroupUser")
public class GroupUserDao {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String groupId;
	@DatabaseField
	private int userId;
	@DatabaseField
	private String nickName;
	@DatabaseField
	private String photo;
	/**
	 * 同 UserInfo.IsAdmin：0 不是管理员
	 */
	@DatabaseField
	private int isAdmin;
	@DatabaseField
	private int isAccepted;

	public int getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPhoto() {
		return photo;
	}

	public int getIsAdmin() {
		return isAdmin;
	}

	public int getIsAccepted() {
		return isAccepted;
	}

	/**
	 * 由服务器返回的群成员生成本行
	 */
	public void cloneUserByGroupUsers(UserInfo user, String groupId) {
		this.groupId = groupId;
		userId = user.getId();
		nickName = user.getNickName();
		photo = user.getPhoto();
		isAdmin = user.getIsAdmin();
		isAccepted = user.getIsAccepted();
	}
}
