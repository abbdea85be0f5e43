package com.renrovan.aics.bean;

/** How many customer-service messages the player has not read. */
public class UnreadMessageCountBean extends BaseBean {
    private int unreadMessageCount;

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }
}
