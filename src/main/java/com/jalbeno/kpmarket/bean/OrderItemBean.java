/*
 * Holds one product line of an order: store, product, name, unit price, quantity and image.
 */
package com.jalbeno.kpmarket.bean;

import java.io.Serializable;

/**
 * 描述：订单中的一件商品<p>
 */
public class OrderItemBean implements Serializable {
    /**
     * All numeric fields are boxed types, so a value absent from the source stays null and the
     * getters can return null.
     */
    private Integer id;
    private Integer storeId;
    private Integer productId;
    private String productName;
    /**
     * Unboxing getProductPrice or getProductAmount straight into a primitive throws
     * NullPointerException when the value is missing, so callers doing arithmetic should check for
     * null first.
     */
    private Double productPrice;
    private Integer productAmount;
    private String productImage;

    public Integer getStoreId() {
        return storeId;
    }

    public String getProductName() {
        return productName;
    }

    public Double getProductPrice() {
        return productPrice;
    }

    public Integer getProductAmount() {
        return productAmount;
    }

    public String getProductImage() {
        return productImage;
    }

    @Override
    public String toString() {
        return "OrderItemBean{" +
                "id=" + id +
                ", storeId=" + storeId +
                ", productId=" + productId +
                ", productName='" + productName + '\'' +
                ", productPrice=" + productPrice +
                ", productAmount=" + productAmount +
                ", productImage='" + productImage + '\'' +
                '}';
    }
}
