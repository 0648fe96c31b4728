/*
 * Holds a store's id, name, avatar and follower count as public fields, filled either field by
 * field after the empty constructor or all at once through the four-argument one.
 */
package com.jalbeno.kpmarket.bean;

import java.io.Serializable;

public class StoreCollectBean implements Serializable{
    public Integer storeId;
    public String storeName;
    public String storeAvatar;
    /**
     * Integer, so an unknown count stays null rather than 0.
     */
    public Integer followCount;

    public StoreCollectBean() {
    }

    public StoreCollectBean(Integer storeId, String storeName, String storeAvatar, Integer followCount) {
        this.storeId = storeId;
        this.storeName = storeName;
        this.storeAvatar = storeAvatar;
        this.followCount = followCount;
    }

    @Override
    public String toString() {
        return "StoreCollectBean{" +
                "storeId=" + storeId +
                ", storeName='" + storeName + '\'' +
                ", storeAvatar='" + storeAvatar + '\'' +
                ", followCount=" + followCount +
                '}';
    }
}
