/*
 * Holds one delivery address: receiver name and phone, province, city and district ids with their
 * names, street details and the default flag.
 */
package com.jalbeno.kpmarket.bean;

import java.io.Serializable;

/**
 * 描述：收货地址<p>
 * isDefault: 0 默认地址, 1 普通地址；cityId 为 0 表示新地址
 */
public class ReceiversBean implements Serializable {
    /**
     * The id identifies the stored address; along with cityId it is one of only two ids with a
     * getter, while provinceId and countryId appear only in toString.
     */
    private int id;
    private String receiverName;
    private String receiverMobile;
    private int provinceId;
    private int cityId;
    private int countryId;
    private String provinceName;
    private String cityName;
    private String countryName;
    /**
     * The full address shown to a user is the three region names followed by this detail text.
     */
    private String details;
    /**
     * An int code rather than a boolean, so any check must compare against the values in the class
     * comment.
     */
    private int isDefault;

    /**
     * An explicit no-argument constructor, so the bean can be created empty and filled field by
     * field, for example by a JSON parser.
     */
    public ReceiversBean() {
    }

    public int getId() {
        return id;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverMobile() {
        return receiverMobile;
    }

    public int getCityId() {
        return cityId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getDetails() {
        return details;
    }

    public int getIsDefault() {
        return isDefault;
    }

    @Override
    public String toString() {
        return "ReceiversBean{" +
                "id=" + id +
                ", receiverName='" + receiverName + '\'' +
                ", receiverMobile='" + receiverMobile + '\'' +
                ", provinceId=" + provinceId +
                ", cityId=" + cityId +
                ", countryId=" + countryId +
                ", provinceName='" + provinceName + '\'' +
                ", cityName='" + cityName + '\'' +
                ", countryName='" + countryName + '\'' +
                ", details='" + details + '\'' +
                ", isDefault=" + isDefault +
                '}';
    }
}
