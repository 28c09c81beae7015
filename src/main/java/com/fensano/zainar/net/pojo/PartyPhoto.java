/*
 * Describes one photo with its id, three URL strings, uploader text and upload time, plus three
 * boolean flags. It is Serializable with a fixed serialVersionUID and has no logic.
 */
package com.fensano.zainar.net.pojo;

import java.io.Serializable;

public class PartyPhoto implements Serializable {

	private static final long serialVersionUID = -2676891980392069367L;
	private int PhotoId;
	private String  Url;
	private String UploaderTip;
	private String UploadTime;
	/**
	 * Url, Url_Thumbnail and Url_HD are independent strings. Nothing here derives one from
	 * another, so each must be set on its own.
	 */
	private String  Url_Thumbnail;
	public String getUrl_HD() {
		return Url_HD;
	}

	public void setUrl_HD(String url_HD) {
		Url_HD = url_HD;
	}

	private String Url_HD;
	/**
	 * isShowDelete, HasDeletePermission and isDelete are separate flags with no link enforced
	 * between them. Through the isShowDelete and isDelete methods, bean-style tools see the first
	 * and last as properties showDelete and delete.
	 */
	private boolean isShowDelete;
	private boolean HasDeletePermission;
	private boolean isDelete;
	public boolean isShowDelete() {
		return isShowDelete;
	}



	public void setShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete;
	}



	public int getPhotoId() {
		return PhotoId;
	}



	public void setPhotoId(int photoId) {
		PhotoId = photoId;
	}



	public String getUrl() {
		return Url;
	}



	public void setUrl(String url) {
		this.Url = url;
	}



	public String getUploaderTip() {
		return UploaderTip;
	}



	public void setUploaderTip(String uploaderTip) {
		UploaderTip = uploaderTip;
	}



	public String getUploadTime() {
		return UploadTime;
	}



	public void setUploadTime(String uploadTime) {
		UploadTime = uploadTime;
	}



	public String getUrl_Thumbnail() {
		return Url_Thumbnail;
	}



	public void setUrl_Thumbnail(String url_Thumbnail) {
		Url_Thumbnail = url_Thumbnail;
	}



	public boolean isHasDeletePermission() {
		return HasDeletePermission;
	}



	public void setHasDeletePermission(boolean hasDeletePermission) {
		HasDeletePermission = hasDeletePermission;
	}



	public boolean isDelete() {
		return isDelete;
	}



	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}


}
