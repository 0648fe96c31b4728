/*
 * Describes a store with its avatar, follow count, collection flag, the list of its products and
 * an express code and number. All fields are private behind getters and setters, and toString
 * prints every one of them.
 */
package com.jalbeno.kpmarket.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreBean implements Serializable {

    /**
     * Every numeric field is an Integer, so null marks a value the source left out, distinct from
     * 0.
     */
    private Integer storeId;
    private String storeName;
    private String expressCode;
    private String expressSn;
    private String storeAvatar;
    /**
     * Held by reference: getProducts returns this same list and setProducts stores the caller's
     * list, so changes made through either side show in the other.
     */
    private ArrayList<ProductInfo> products;
    private Integer followCount;
    private Integer isCollection;

    public String getExpressCode() {
        return expressCode;
    }

    public void setExpressCode(String expressCode) {
        this.expressCode = expressCode;
    }

    public String getExpressSn() {
        return expressSn;
    }

    public void setExpressSn(String expressSn) {
        this.expressSn = expressSn;
    }

    public Integer getFollowCount() {
        return followCount;
    }

    public void setFollowCount(Integer followCount) {
        this.followCount = followCount;
    }

    public Integer getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(Integer isCollection) {
        this.isCollection = isCollection;
    }

    public ArrayList<ProductInfo> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<ProductInfo> products) {
        this.products = products;
    }

    public String getStoreAvatar() {
        return storeAvatar;
    }

    public void setStoreAvatar(String storeAvatar) {
        this.storeAvatar = storeAvatar;
    }

    public Integer getStoreId() {
        return storeId;
    }

    public void setStoreId(Integer storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    @Override
    public String toString() {
        // Printing products calls toString on each ProductInfo, so the output grows with the size
        // of the list.
        return "StoreBean{" +
                "storeId=" + storeId +
                ", storeName='" + storeName + '\'' +
                ", expressCode='" + expressCode + '\'' +
                ", expressSn='" + expressSn + '\'' +
                ", storeAvatar='" + storeAvatar + '\'' +
                ", products=" + products +
                ", followCount=" + followCount +
                ", isCollection=" + isCollection +
                '}';
    }
}
