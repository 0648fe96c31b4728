/*
 * Models the home page response as an integer code, a message and a HomeData payload whose lists
 * feed the banner, product selection and brand rows. HomeData, Banner and Brand are non-static
 * inner classes, so each instance holds a reference to an enclosing HomeBean and cannot be created
 * without one.
 */
package com.jalbeno.kpmarket.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeBean implements Serializable{

    public int code;
    public String message;

    public HomeData data;

    @Override
    public String toString() {
        return "HomeBean{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Every list starts null, so a section missing from the data stays null rather than empty.
     */
    public class HomeData implements Serializable{

        public ArrayList<Banner> bannerList;

        public ArrayList<ProductInfo> selectionList;

        public ArrayList<ProductInfo> femaleBannerList;

        public ArrayList<ProductInfo> femaleShowList;

        public ArrayList<Brand> brandBannerList;

        public ArrayList<Brand> brandList;

        @Override
        public String toString() {
            return "HomeData{" +
                    "bannerList=" + bannerList +
                    ", selectionList=" + selectionList +
                    ", femaleBannerList=" + femaleBannerList +
                    ", femaleShowList=" + femaleShowList +
                    ", brandBannerList=" + brandBannerList +
                    ", brandList=" + brandList +
                    '}';
        }
    }

    public class Banner implements Serializable{
        public int id;
        /**
         * productId is an Integer, so a banner with no linked product keeps null instead of 0.
         */
        public Integer productId;
        public String src;
        public String url;

        @Override
        public String toString() {
            return "Banner{" +
                    "storeId=" + id +
                    ", src='" + src + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    public class Brand implements Serializable{
        /**
         * storeId is an Integer, so a missing id stays null rather than 0.
         */
        public Integer storeId;
        public String name;
        public String storeAvatar;

        @Override
        public String toString() {
            return "Brand{" +
                    "storeId=" + storeId +
                    ", name='" + name + '\'' +
                    ", storeAvatar='" + storeAvatar + '\'' +
                    '}';
        }
    }
}
