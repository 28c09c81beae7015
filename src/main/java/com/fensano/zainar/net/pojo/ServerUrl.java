/*
 * Groups server addresses and URL formats as public mutable fields, with no accessors and no
 * defaults beyond null.
 */
package com.fensano.zainar.net.pojo;

public class ServerUrl {
	public String host;
	public String configServer;
	public String photoServer;
	public String sharingModuleUrl;
	public String groupSharingUrlFormat;
	public String activitySharingUrlFormat;
	public String activityStoryUrlFormat;
	public String userSharingUrlFormat;

}
