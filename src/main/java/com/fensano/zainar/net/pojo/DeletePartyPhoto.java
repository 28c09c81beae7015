/*
 * Names an activity and the list of its photo ids to delete; the ids are boxed Integers in a List.
 */
package com.fensano.zainar.net.pojo;

import java.util.List;

public class DeletePartyPhoto {

    private int ActivityId;
    private List<Integer> PhotoIds;

    public int getActivityId() {
        return ActivityId;
    }

    public void setActivityId(int activityId) {
        ActivityId = activityId;
    }

    public List<Integer> getPhotoIds() {
        return PhotoIds;
    }

    public void setPhotoIds(List<Integer> photoIds) {
        PhotoIds = photoIds;
    }
}
