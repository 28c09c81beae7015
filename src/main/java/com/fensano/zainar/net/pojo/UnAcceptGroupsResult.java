/*
 * Describes one group entry with name, sponsor, photo, permission and type fields, plus a local
 * hasAccepted flag, all through accessors that only read or assign.
 */
package com.fensano.zainar.net.pojo;

public class UnAcceptGroupsResult {
	   /**
	    * Id is a String here, while UpdateGroupInfoResult keeps its Id as an int.
	    */
	   private String Id;
	   private String GroupName;
	   /**
	    * AllowGetLocation, AllowGetStatus and GroupType are ints that the setters store unchecked.
	    */
	   private int  AllowGetLocation;
	   private int  SponsorId; 
	   private String Photo; 
	   private String SponsorName;
	   private int AllowGetStatus;
	   private int GroupType;
	   private String GroupNumber;
	   
	   /**
	    * Unlike the capitalized fields, this is a lower-case boolean that starts false until
	    * setHasAccepted is called; its getter follows the boolean is-prefix form.
	    */
	   private boolean hasAccepted;
	    
	   public boolean isHasAccepted() {
		return hasAccepted;
	}
	public void setHasAccepted(boolean hasAccepted) {
		this.hasAccepted = hasAccepted;
	}
	public String getGroupNumber() {
		return GroupNumber;
	}
	public void setGroupNumber(String groupNumber) {
		GroupNumber = groupNumber;
	}
	public int getGroupType() {
		return GroupType;
	}
	public void setGroupType(int groupType) {
		GroupType = groupType;
	}
	public int getAllowGetStatus() {
			return AllowGetStatus;
		}
		public void setAllowGetStatus(int allowGetStatus) {
			AllowGetStatus = allowGetStatus;
		}
	public String getId() {
			return Id;
		}
		public void setId(String id) {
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
		 
}
