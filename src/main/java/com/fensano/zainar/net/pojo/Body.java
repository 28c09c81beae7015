/*
 * Aggregated message entity, as the class comment says: user, group, activity and request ids plus
 * an acceptance flag, request state, source, tips, photo and timestamp. The fields mix int ids, a
 * String GroupId and text timestamps; all are reached through accessors.
 */
package com.fensano.zainar.net.pojo;

/**
 * <h1>聚合信息实体类</h1>
 */
public class Body {
    private int UserId;
    /**
     * Two accessor pairs reach this one field, isAccepted/setAccepted and
     * isIsAccepted/setIsAccepted, so a write through either is seen by both getters.
     */
    private boolean IsAccepted;
    /**
     * Timestamp is kept as text with no parsing.
     */
    private String Timestamp;
    private int RequestState;
    private String Source;
    private String Tip;
    private String Photo;

    private int GroupType;
    private String StateTip;
    /**
     * GroupId is a String while ActivityId, RequestId and RequesterId are ints.
     */
    private String GroupId;
    private int ActivityId;
    private int RequestId;
    private int RequesterId;

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    /**
     * Same value as isIsAccepted below.
     */
    public boolean isAccepted() {
        return IsAccepted;
    }

    public void setAccepted(boolean accepted) {
        IsAccepted = accepted;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(String timestamp) {
        Timestamp = timestamp;
    }

    public int getRequestState() {
        return RequestState;
    }

    public void setRequestState(int requestState) {
        RequestState = requestState;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getTip() {
        return Tip;
    }

    public void setTip(String tip) {
        Tip = tip;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public int getGroupType() {
        return GroupType;
    }

    public void setGroupType(int groupType) {
        GroupType = groupType;
    }

    /**
     * Duplicate getter for IsAccepted; it returns exactly what isAccepted returns.
     */
    public boolean isIsAccepted() {
        return IsAccepted;
    }

    public void setIsAccepted(boolean isAccepted) {
        IsAccepted = isAccepted;
    }

    public String getStateTip() {
        return StateTip;
    }

    public void setStateTip(String stateTip) {
        StateTip = stateTip;
    }

    public String getGroupId() {
        return GroupId;
    }

    public void setGroupId(String groupId) {
        GroupId = groupId;
    }

    public int getActivityId() {
        return ActivityId;
    }

    public void setActivityId(int activityId) {
        ActivityId = activityId;
    }

    public int getRequestId() {
        return RequestId;
    }

    public void setRequestId(int requestId) {
        RequestId = requestId;
    }

    public int getRequesterId() {
        return RequesterId;
    }

    public void setRequesterId(int requesterId) {
        RequesterId = requesterId;
    }
}
