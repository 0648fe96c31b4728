/*
 * Serializable holder for one asset record: product, order and subsidy details in public fields.
 * The Long time fields can be null, while the int and double fields default to zero.
 */
package com.jalbeno.kpmarket.bean;

import java.io.Serializable;

public class AssetsBean implements Serializable{

        public int id;
        public String assetsSn;
        public int userId;
        public int productId;
        public String productName;
        public int productAmount;
        public double productPrice;
        public int assetsState;
        public Long assetsAddTime;
        public Long orderAddTime;
        public String orderSn;
        public double subsidyPrice;
        public int subsidyDay;
        public Long subsidyTime;
        public String productImage;
        public String username;
}
