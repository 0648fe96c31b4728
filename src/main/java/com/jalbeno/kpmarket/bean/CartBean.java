/*
 * Models the cart response as code, message and data, where data holds stores and each store holds
 * its cart items.
 */
package com.jalbeno.kpmarket.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：购物车数据 (cart/get/)<p>
 */
public class CartBean implements Serializable {
    public int code;
    public String message;
    public CartData data;

    public static class CartData implements Serializable {
        /**
         * The list starts empty, so a newly constructed CartData has a usable list rather than
         * null.
         */
        public List<Store> cart = new ArrayList<>();
    }

    /**
     * 商家，包含购物车中该商家的商品
     */
    public static class Store implements Serializable {
        public Integer storeId;
        public String storeName;
        /**
         * Items are grouped under their store, and each item also repeats storeId for lookups from
         * the item side.
         */
        public ArrayList<ItemInfo> items = new ArrayList<>();

        public Integer getStoreId() {
            return storeId;
        }

        public String getStoreName() {
            return storeName;
        }
    }

    /**
     * 购物车中的商品，id 为购物车条目 id；isChecked 只在客户端使用
     */
    public static class ItemInfo implements Serializable {
        public Integer id;
        public Integer storeId;
        public Integer productId;
        public String productName;
        public double productPrice;
        public int productAmount;
        public String productImage;
        /**
         * A boxed Boolean, so it stays null until setChecked runs; callers reading it as a
         * primitive must set it first.
         */
        public Boolean isChecked;

        public Integer getId() {
            return id;
        }

        public String getProductImage() {
            return productImage;
        }

        public int getProductAmount() {
            return productAmount;
        }

        /**
         * Lets the client change the quantity locally; nothing here sends the new amount anywhere.
         */
        public void setProductAmount(int productAmount) {
            this.productAmount = productAmount;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }
}
