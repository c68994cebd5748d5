/*
 * Wraps a list of push notifications as one object.
 */
package com.tallatix.android.model;

import java.util.List;

public class PushInfoList {

    /**
     * Stays null until it is set; it does not start as an empty list.
     */
    private List<PushInfo> pushInfoList;

    public List<PushInfo> getPushInfoList() {
        return pushInfoList;
    }

    public void setPushInfoList(List<PushInfo> pushInfoList) {
        this.pushInfoList = pushInfoList;
    }
}
