/*
 * Holds the full details of one activity as a plain set of private fields, each reached only
 * through its getter and setter pair: its group, location, sponsor, participants and fees. No
 * method computes or checks anything. Every value is exactly what the last setter call or
 * deserialization put there. Fields that are never set keep Java defaults: null for objects, 0 for
 * ints and longs, false for booleans. The two fees are the exception and start at -1. Instances
 * implement Serializable with a fixed serialVersionUID.
 */
package com.fensano.zainar.net.pojo;

import java.io.Serializable;
import java.util.List;

public class PartyDetail implements Serializable {

    /**
     * Java serialization matches stored data to fields by field name, and a fixed value skips the
     * class-shape compatibility check. Renaming a field such as GroupId therefore leaves it
     * silently at its default when older serialized data is read.
     */
    private static final long serialVersionUID = 3048426408425955054L;

    private String GroupId;

    /**
     * The setters store the caller's list reference and the getters hand back that same reference.
     * Code that changes a list it got here also changes this object's content, and either list may
     * be null.
     */
    private List<Participant> Participants;
    private List<Contact> Contacts;

    private String ActivityName;
    private int ActivityState;
    private int AllDayEvent;
    /**
     * Altitude, Latitude and Longitude are boxed Double and may be null, so unboxing an unset one
     * into a double throws a NullPointerException.
     */
    private Double Altitude;
    private String CityName;
    private String ContactsText;
    private String EndTime;
    private String GroupName;
    private boolean IsParticipated;
    private String Landmark;
    private Double Latitude;
    private String LocationDesc;
    private Double Longitude;
    private String Poster;
    private String SponsorNickName;
    private String StartTime;
    /**
     * Kept as an int here, while PartyInfo stores the same name as a double.
     */
    private int TolerantDistance;
    private int Visibility;
    private int ParticipantCount;

    private boolean ShowDistance;
    private int ArrivedCount;
    private String StoryUrl;
    private boolean IsQuitted;

    private long PrestartInterval;

    public long getPrestartInterval() {
        return PrestartInterval;
    }

    public void setPrestartInterval(long prestartInterval) {
        PrestartInterval = prestartInterval;
    }

    /**
     * Returns IsAdmin, which is declared further down. It is an int rather than a boolean, so
     * callers compare it with a number.
     */
    public int getIsAdmin() {
        return IsAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        IsAdmin = isAdmin;
    }

    public int getVisibility() {
        return Visibility;
    }

    public void setVisibility(int visibility) {
        Visibility = visibility;
    }

    private int IsAdmin;

    public int getArrivedCount() {
        return ArrivedCount;
    }

    public void setArrivedCount(int arrivedCount) {
        ArrivedCount = arrivedCount;
    }

    public String getStoryUrl() {
        return StoryUrl;
    }

    public void setStoryUrl(String storyUrl) {
        StoryUrl = storyUrl;
    }

    public String getGroupId() {
        return GroupId;
    }

    public void setGroupId(String groupId) {
        GroupId = groupId;
    }

    /**
     * A method named "is" plus the field name gives bean-style tools the property name isQuitted.
     * isIsParticipated follows the same pattern.
     */
    public boolean isIsQuitted() {
        return IsQuitted;
    }

    public void setIsQuitted(boolean isQuitted) {
        IsQuitted = isQuitted;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public String getLandmark() {
        return Landmark;
    }

    public void setLandmark(String landmark) {
        Landmark = landmark;
    }


    public String getSponsorNickName() {
        return SponsorNickName;
    }

    public void setSponsorNickName(String sponsorNickName) {
        SponsorNickName = sponsorNickName;
    }


    public String getActivityName() {
        return ActivityName;
    }

    public void setActivityName(String activityName) {
        ActivityName = activityName;
    }

    public int getAllDayEvent() {
        return AllDayEvent;
    }

    public void setAllDayEvent(int allDayEvent) {
        AllDayEvent = allDayEvent;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getLocationDesc() {
        return LocationDesc;
    }

    public void setLocationDesc(String locationDesc) {
        LocationDesc = locationDesc;
    }

    public int getParticipantCount() {
        return ParticipantCount;
    }

    public void setParticipantCount(int participantCount) {
        ParticipantCount = participantCount;
    }

    public String getPoster() {
        return Poster;
    }

    public void setPoster(String poster) {
        Poster = poster;
    }

    public int getActivityState() {
        return ActivityState;
    }

    public void setActivityState(int activityState) {
        ActivityState = activityState;
    }

    public Double getLatitude() {
        return Latitude;
    }

    public void setLatitude(Double latitude) {
        Latitude = latitude;
    }

    public Double getLongitude() {
        return Longitude;
    }

    public void setLongitude(Double longitude) {
        Longitude = longitude;
    }

    public Double getAltitude() {
        return Altitude;
    }

    public void setAltitude(Double altitude) {
        Altitude = altitude;
    }


    public int getTolerantDistance() {
        return TolerantDistance;
    }

    public void setTolerantDistance(int tolerantDistance) {
        TolerantDistance = tolerantDistance;
    }

    public boolean isIsParticipated() {
        return IsParticipated;
    }

    public void setIsParticipated(boolean isParticipated) {
        IsParticipated = isParticipated;
    }

    public boolean isShowDistance() {
        return ShowDistance;
    }

    public void setShowDistance(boolean showDistance) {
        ShowDistance = showDistance;
    }

    public String getContactsText() {
        return ContactsText;
    }

    public void setContactsText(String contactsText) {
        ContactsText = contactsText;
    }

    public List<Participant> getParticipants() {
        return Participants;
    }

    public void setParticipants(List<Participant> participants) {
        Participants = participants;
    }

    /**
     * Reads the Contacts field despite the mContacts spelling. setmContacts at the end of the
     * class is its matching setter, and bean-style tools see this pair as a property named
     * mContacts.
     */
    public List<Contact> getmContacts() {
        return Contacts;
    }

    private String Remark;

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    /**
     * Starts at -1 rather than 0, so -1 is what remains when no setter or deserialized value
     * replaces it.
     */
    private float EstimatedFeePerPerson = -1;

    public float getEstimatedFeePerPerson() {
        return EstimatedFeePerPerson;
    }

    public void setEstimatedFeePerPerson(float estimatedFeePerPerson) {
        EstimatedFeePerPerson = estimatedFeePerPerson;
    }

    public float getTotalFee() {
        return TotalFee;
    }

    public void setTotalFee(float totalFee) {
        TotalFee = totalFee;
    }

    /**
     * Declared after its accessors, which Java allows. Like EstimatedFeePerPerson, it keeps -1
     * until set.
     */
    private float TotalFee = -1;

    public void setmContacts(List<Contact> mContacts) {
        this.Contacts = mContacts;
    }

}
