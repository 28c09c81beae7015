/*
 * Serializable bundle of app and session settings: the API and IM tokens, user profile fields,
 * current group and role, push payload fields, share links, update and do-not-disturb flags, and a
 * first-load marker. Most fields go through getters and setters, but the URL fields, checkUpdate
 * and isDisturb are public and are read or written directly. Field declarations are scattered
 * among the methods, so the full field set is spread over the whole class.
 */
package com.fensano.zainar.net.pojo;

import java.io.Serializable;

public class Configure implements Serializable {

	private static final long serialVersionUID = 6949210739149936927L;

	/**
	 * API Token namespace:ht_framework
	 */
	private String token;
	/**
	 * IM Token
	 */
	private String imToken;

	private String snapshot;

	private String Cellphone;

	private String groupId;

	private String appVersion;

	private String photoPath;

	private String NickName;

	/**
	 * The jPush fields hold values from a push message; their samples show the JSON keys match the
	 * field names.
	 */
	private String jPushGroupName;//  "jPushGroupName": "string",
	private int jPushActivityId;//  "jPushActivityId": 0,
	private String jPushActivityName;//  "jPushActivityName": "string",
	private String jPushPoster;//  "jPushPoster": "string",
	private String jPushTips;//  "jPushTips": "string",
	/**
	 * Coordinates are floats with about seven significant digits; near longitude 116 one float
	 * step is 2^-17 degrees, roughly 7.6e-6, under a metre.
	 */
	private float jPushLatitude;//  "jPushLatitude": 0,
	private float jPushLongitude;//  "jPushLongitude": 0,
	private String jPushAlert;//  "jPushAlert": "string"


	/**
	 * Static accessor for the fixed serialization id above.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getjPushGroupName() {
		return jPushGroupName;
	}

	public void setjPushGroupName(String jPushGroupName) {
		this.jPushGroupName = jPushGroupName;
	}

	public int getjPushActivityId() {
		return jPushActivityId;
	}

	public void setjPushActivityId(int jPushActivityId) {
		this.jPushActivityId = jPushActivityId;
	}

	public String getjPushActivityName() {
		return jPushActivityName;
	}

	public void setjPushActivityName(String jPushActivityName) {
		this.jPushActivityName = jPushActivityName;
	}

	public String getjPushPoster() {
		return jPushPoster;
	}

	public void setjPushPoster(String jPushPoster) {
		this.jPushPoster = jPushPoster;
	}

	public String getjPushTips() {
		return jPushTips;
	}

	public void setjPushTips(String jPushTips) {
		this.jPushTips = jPushTips;
	}

	public float getjPushLatitude() {
		return jPushLatitude;
	}

	public void setjPushLatitude(float jPushLatitude) {
		this.jPushLatitude = jPushLatitude;
	}

	public float getjPushLongitude() {
		return jPushLongitude;
	}

	public void setjPushLongitude(float jPushLongitude) {
		this.jPushLongitude = jPushLongitude;
	}

	public String getjPushAlert() {
		return jPushAlert;
	}

	public void setjPushAlert(String jPushAlert) {
		this.jPushAlert = jPushAlert;
	}

	public String getImToken() {
		return imToken;
	}

	public void setImToken(String imToken) {
		this.imToken = imToken;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * 第一次安装该应用并进入
	 * */
	private boolean isFirstLoad;

	/**
	 * Public link fields with no accessors; callers assign and read them directly.
	 */
	public String shareUrl,partyUrl,userUrl,storyUrl,groupUrl;

	/**
	 * checkUpdate is a public int, not a boolean, and carries whatever code callers store.
	 */
	public int checkUpdate;

	/**
	 * is Disturb setting
	 */
	public boolean isDisturb;

	private int oldActivityId;

	private int Id;

	private int groupRole;

	public boolean isFirstLoad() {
		return isFirstLoad;
	}

	public void setFirstLoad(boolean isFirstLoad) {
		this.isFirstLoad = isFirstLoad;
	}

	public int getOldActivityId() {
		return oldActivityId;
	}

	public void setOldActivityId(int oldActivityId) {
		this.oldActivityId = oldActivityId;
	}

	public int getGroupRole() {
		return groupRole;
	}

	public void setGroupRole(int groupRole) {
		this.groupRole = groupRole;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	/**
	 * UserName and Photo are declared here among the methods but are ordinary instance fields like
	 * the rest.
	 */
	private String UserName;



	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}



	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getCellphone() {
		return Cellphone;
	}

	public void setCellphone(String cellphone) {
		Cellphone = cellphone;
	}

	private String Photo;

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSnapshot() {
		return snapshot;
	}

	public void setSnapshot(String snapshot) {
		this.snapshot = snapshot;
	}


}
