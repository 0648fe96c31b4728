/*
 * Wraps product responses as a code, a message and a ProductData payload that can hold one
 * product, a tab product list or the collected products list.
 */
package com.jalbeno.kpmarket.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductBean implements Serializable {

    public int code;
    public String message;
    public ProductData data;

    @Override
    public String toString() {
        return "ProductBean{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", date=" + data +
                '}';
    }

    /**
     * Non-static inner class, so each ProductData needs an enclosing ProductBean; any of its three
     * fields stays null when the response leaves it out.
     */
    public class ProductData implements Serializable {

        public ProductInfo product;

        //tab商品列表；
        public ArrayList<ProductInfo> productList;

        //所有收藏过的列表
        public ArrayList<ProductInfo> productCollectionList;

        @Override
        public String toString() {
            return "ProductData{" +
                    "product=" + product +
                    ", productList=" + productList +
                    ", productCollectionList=" + productCollectionList +
                    '}';
        }
    }
}
