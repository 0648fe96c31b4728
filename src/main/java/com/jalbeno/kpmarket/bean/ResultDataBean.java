/*
 * Serializable holder for the data part of a server reply. It has fields for users, version info,
 * categories, products, areas, receivers, messages, orders, cards, express data, activities,
 * stores, order counts, balances, store collections and assets. Some fields are public and read
 * directly; the rest are private and reached through getter and setter pairs that store and return
 * the very same references.
 */
package com.jalbeno.kpmarket.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：返回数据Data Bean<p>
 */

public class ResultDataBean implements Serializable {
    public RegisterUser user;
    public PhoneVersion phoneversion;
    /**
     * A boxed Integer, so it is null until set, and unboxing it then throws NullPointerException.
     */
    private Integer cartItemCount;
    private List<String> urls = new ArrayList<>();
    /**
     * No initializer: categoryList, productList and stores are null until set, while the other
     * lists start as empty ArrayLists.
     */
    private List<CategoryBean> categoryList;

    private List<ProductInfo> productList;
    private List<area> area = new ArrayList<>();
    private List<ReceiversBean> receivers = new ArrayList<>();
    private List<MessagesBean> messages = new ArrayList<>();
    private List<OrderListBean> orderList = new ArrayList<>();
    private OrderListBean order;
    private List<CardListBean>cards=new ArrayList<>();
    private ReceiversBean receiver;
    public ExpressDataBean expressData;
    private List<ActivitiesBean> activities = new ArrayList<>();
    /**
     * Declared as ArrayList, so setStores accepts only an ArrayList and getStores returns that
     * type.
     */
    private ArrayList<StoreBean> stores;
    private StoreBean store;
    /*数目状态其中*/
    public int unPayOrderNum;
    /**
     * Like unPayOrderNum, these counts are plain ints and read 0 when nothing sets them.
     */
    public int unReceiveOrderNum;
    public int cancelOrderNum;
    public int messageNum;


    /*status:表示返回状态*/
    public String code;
    /*Info*/
    public String info;
    /*剩余返利余额*/
    public double balance;
    /*总返利余额*/
    public double totalBalance;
    /*冻结余额*/
    public double freezeBalance;
    /**
     * Like the other balances, a primitive double that reads 0.0 when unset.
     */
    public double collectBalance;
    /**
     * Starts empty, as does assets below, so both can be iterated without a null check unless
     * something assigns null.
     */
    public List<StoreCollectBean> storeCollectionList = new ArrayList<>();
    /*资产*/
    public List<AssetsBean> assets=new ArrayList<>();

    /**
     * Kept as raw text; nothing in this class parses it.
     */
    public String finishtime;


    /**
     * Getters hand out the stored list, so edits through the returned list change this bean.
     */
    public List<ActivitiesBean> getActivities() {
        return activities;
    }

    public void setActivities(List<ActivitiesBean> activities) {
        this.activities = activities;
    }

    public List<area> getArea() {
        return area;
    }

    public void setArea(List<area> area) {
        this.area = area;
    }

    public List<CardListBean> getCards() {
        return cards;
    }

    public void setCards(List<CardListBean> cards) {
        this.cards = cards;
    }

    public Integer getCartItemCount() {
        return cartItemCount;
    }

    public void setCartItemCount(Integer cartItemCount) {
        this.cartItemCount = cartItemCount;
    }

    public List<CategoryBean> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<CategoryBean> categoryList) {
        this.categoryList = categoryList;
    }

    public List<MessagesBean> getMessages() {
        return messages;
    }

    public void setMessages(List<MessagesBean> messages) {
        this.messages = messages;
    }

    public OrderListBean getOrder() {
        return order;
    }

    public void setOrder(OrderListBean order) {
        this.order = order;
    }

    public List<OrderListBean> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<OrderListBean> orderList) {
        this.orderList = orderList;
    }

    public List<ProductInfo> getProductList() {
        return productList;
    }

    public void setProductList(List<ProductInfo> productList) {
        this.productList = productList;
    }

    public ReceiversBean getReceiver() {
        return receiver;
    }

    public void setReceiver(ReceiversBean receiver) {
        this.receiver = receiver;
    }

    public List<ReceiversBean> getReceivers() {
        return receivers;
    }

    public void setReceivers(List<ReceiversBean> receivers) {
        this.receivers = receivers;
    }

    public StoreBean getStore() {
        return store;
    }

    public void setStore(StoreBean store) {
        this.store = store;
    }

    public ArrayList<StoreBean> getStores() {
        return stores;
    }

    public void setStores(ArrayList<StoreBean> stores) {
        this.stores = stores;
    }

    public List<String> getUrls() {
        return urls;
    }

    /**
     * Setters take the argument as is: setUrls(null) makes getUrls return null, dropping the empty
     * default.
     */
    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public RegisterUser getUser() {
        return user;
    }

    public void setUser(RegisterUser user) {
        this.user = user;
    }

}
