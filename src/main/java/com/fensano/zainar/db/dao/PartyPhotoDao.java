package com.fensano.zainar.db.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fensano.zainar.db.impl.PartyPhotoImpl;

import java.io.Serializable;

/**
 * 活动相册待上传的照片表（也经 Intent 传给上传列表）。status 为上传状态，
 * isSelected 只在选图界面使用，不入库
 */
@DatabaseTable(daoClass = PartyPhotoImpl.class, tableName = "PartyPhoto")
public class PartyPhotoDao implements Serializable {

	private static final long serialVersionUID = 3526180413398702917L;

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int activityId;
	@DatabaseField
	private String name;
	@DatabaseField
	private int status;
	@DatabaseField
	private String imgPath;
	@DatabaseField
	private boolean isReupload;

	private boolean isSelected;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	/**
	 * 标记为重新上传（isReupload 列）
	 */
	public void setReuploaded(boolean reupload) {
		isReupload = reupload;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	public void clonePartyPhotoDao(PartyPhotoDao photo, int activityId, String name, int status, String imgPath) {
		this.activityId = activityId;
		this.name = name;
		this.status = status;
		this.imgPath = imgPath;
	}
}
