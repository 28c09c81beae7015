package com.fensano.zainar.db.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fensano.zainar.db.impl.CreateGroupUserImpl;
import com.fensano.zainar.net.pojo.Configure;

/**
 * 建群、编辑群成员时的候选用户表。userId 是主键；isMember、isAdmin 是当前身份，
 * isAdd…、isDelete… 标记待提交的增删
 */
@DatabaseTable(daoClass = CreateGroupUserImpl.class, tableName = "CreateGroupUser")
public class CreateGroupUserDao {

	@DatabaseField(id = true)
	private int userId;
	@DatabaseField
	private String nickName;
	@DatabaseField
	private String photo;
	@DatabaseField
	private String pinYin;
	@DatabaseField
	private int isAccepted;
	@DatabaseField
	private boolean isMember;
	@DatabaseField
	private boolean isAdmin;
	@DatabaseField
	private boolean isAddMember;
	@DatabaseField
	private boolean isDeleteMember;
	@DatabaseField
	private boolean isAddAdmin;
	@DatabaseField
	private boolean isDeleteAdmin;

	/**
	 * 行主键即用户 Id
	 */
	public int getId() {
		return userId;
	}

	public int getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPhoto() {
		return photo;
	}

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public int getIsAccepted() {
		return isAccepted;
	}

	public boolean isMember() {
		return isMember;
	}

	public void setMember(boolean member) {
		isMember = member;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAdmin(boolean admin) {
		isAdmin = admin;
	}

	public boolean isAddMember() {
		return isAddMember;
	}

	public void setAddMember(boolean addMember) {
		isAddMember = addMember;
	}

	public void setDeleteMember(boolean deleteMember) {
		isDeleteMember = deleteMember;
	}

	public boolean isAddAdmin() {
		return isAddAdmin;
	}

	public void setAddAdmin(boolean addAdmin) {
		isAddAdmin = addAdmin;
	}

	public void setDeleteAdmin(boolean deleteAdmin) {
		isDeleteAdmin = deleteAdmin;
	}

	/**
	 * 当前用户：群成员兼管理员，已接受
	 */
	public void cloneMyselfeAsAdminCreate(CreateGroupUserDao user, Configure configure) {
		userId = configure.getId();
		nickName = configure.getNickName();
		photo = configure.getPhoto();
		isAccepted = 1;
		isMember = true;
		isAdmin = true;
	}

	/**
	 * 通讯录好友：还不是群成员
	 */
	public void cloneContactCreate(CreateGroupUserDao user, ContactDao contact) {
		userId = contact.getUserId();
		nickName = contact.getNickName();
		photo = contact.getPhoto();
		pinYin = contact.getPinYin();
		isMember = false;
		isAdmin = false;
	}

	/**
	 * 已在群里的用户：IsAdmin 0 成员，1 管理员，2 两者都是。拼音不动，由调用者设置
	 */
	public void cloneFromGroupUser(CreateGroupUserDao user, GroupUserDao groupUser) {
		userId = groupUser.getUserId();
		nickName = groupUser.getNickName();
		photo = groupUser.getPhoto();
		isAccepted = groupUser.getIsAccepted();
		isMember = groupUser.getIsAdmin() != 1;
		isAdmin = groupUser.getIsAdmin() != 0;
	}
}
