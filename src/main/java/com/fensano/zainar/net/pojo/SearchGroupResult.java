/*
 * Public fields: one SearchGroup, one MyStatus and three UserInfo lists, all null until assigned.
 */
package com.fensano.zainar.net.pojo;

import java.util.List;

public class SearchGroupResult {
	public SearchGroup group;
	public MyStatus mystatus;
	public List<UserInfo> adminMembers;
	public List<UserInfo> users;
	public List<UserInfo> admins;
}
