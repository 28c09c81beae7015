/*
 * Holds an ArrayList of PartyDao entries and an int HasRemain. The list is returned by reference
 * and stays null, with HasRemain at 0, until set.
 */
package com.fensano.zainar.net.pojo;

import com.fensano.zainar.db.dao.PartyDao;

import java.util.ArrayList;

//群体历史聚会列表对象

public class PartyOfGroupResult {


	private ArrayList<PartyDao> Activities;
	private int HasRemain;

	public ArrayList<PartyDao> getActivities() {
		return Activities;
	}

	public void setActivities(ArrayList<PartyDao> activities) {
		Activities = activities;
	}

	public int getHasRemain() {
		return HasRemain;
	}

	public void setHasRemain(int hasRemain) {
		HasRemain = hasRemain;
	}

}
