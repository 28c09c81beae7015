/*
 * Keeps a group's name, sponsor, photo and permission fields as a Serializable object with plain
 * accessors.
 */
package com.fensano.zainar.net.pojo;

import java.io.Serializable;

public class UpdateGroupInfoResult implements Serializable
{
   /**
    * Java serialization compares this number on reading, so changing it makes previously
    * serialized instances fail to deserialize.
    */
   private static final long serialVersionUID = 5294691560705828548L;
   
   /**
    * The fields match those in UnAcceptGroupsResult except that Id is an int and there is no group
    * type, number or accepted flag.
    */
   private int  Id;            
   private String GroupName;
   private int  AllowGetLocation;
   private int  SponsorId;
   private String Photo;
   private String SponsorName;
   private int AllowGetStatus;
public int getId() {
	return Id;
}
public void setId(int id) {
	Id = id;
}
public String getGroupName() {
	return GroupName;
}
public void setGroupName(String groupName) {
	GroupName = groupName;
}
public int getAllowGetLocation() {
	return AllowGetLocation;
}
public void setAllowGetLocation(int allowGetLocation) {
	AllowGetLocation = allowGetLocation;
}
public int getSponsorId() {
	return SponsorId;
}
public void setSponsorId(int sponsorId) {
	SponsorId = sponsorId;
}
public String getPhoto() {
	return Photo;
}
public void setPhoto(String photo) {
	Photo = photo;
}
public String getSponsorName() {
	return SponsorName;
}
public void setSponsorName(String sponsorName) {
	SponsorName = sponsorName;
}
public int getAllowGetStatus() {
	return AllowGetStatus;
}
public void setAllowGetStatus(int allowGetStatus) {
	AllowGetStatus = allowGetStatus;
}
/**
 * Static accessor that only returns the serialization constant; it reads no instance state.
 */
public static long getSerialversionuid() {
	return serialVersionUID;
}
   
}
