/*
 * Describes one product for listings, details and the cart: its name, current and market prices,
 * several image URLs, its store, a mobile body text, and flags for collection and cart membership.
 * It also carries an isSelected flag kept on the object and a list of Image entries.
 */
package com.jalbeno.kpmarket.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductInfo implements Serializable {

    /**
     * Boxed Boolean starting at false, so getSelected returns false until setSelected changes it;
     * after setSelected(null), unboxing the value would throw.
     */
    public Boolean isSelected = false;
    public ArrayList<Image> images;
    public int id;
    public String productName;
    public double productPrice;
    public double productMarketprice;
    public String productImage;
    public String productCategoryImage;
    public Integer storeId;
    public String storeName;
    /**
     * Integer flags stay null when unset, which tells an absent value apart from 0.
     */
    public Integer isCollection;
    public String productCommendCategoryImage;
    public String productCommendImage;
    public String mobileBody;
    public Integer isCartItem;

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    @Override
    public String toString() {
        return "ProductInfo{" +
                "storeId=" + id +
                ", productName='" + productName + '\'' +
                ", productImage='" + productImage + '\'' +
                ", productMarketprice=" + productMarketprice +
                ", productPrice=" + productPrice +
                ", storeId=" + storeId +
                ", storeName='" + storeName + '\'' +
                ", isCartItem='" + isCartItem + '\'' +
                '}';
    }

    public class Image implements Serializable {
        public int id;
        public int productId;
        public int storeId;
        public String productImage;

        @Override
        public String toString() {
            return "Image{" +
                    "storeId=" + id +
                    ", productId=" + productId +
                    ", storeId=" + storeId +
                    ", productImage='" + productImage + '\'' +
                    '}';
        }
    }
}
