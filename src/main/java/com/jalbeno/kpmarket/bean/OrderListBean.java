/*
 * Holds one order: its number, state code, item lines, total price and three timestamps.
 */
package com.jalbeno.kpmarket.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 描述：订单<p>
 * orderState: 0 已取消, 10 待付款, 20 待发货, 30 待收货, 40 已完成
 */
public class OrderListBean implements Serializable {
    private String orderSn;
    private int orderState;
    /**
     * getOrderItems returns this list itself, so a caller that adds or removes items changes the
     * bean.
     */
    private ArrayList<OrderItemBean> orderItems = new ArrayList<>();
    /**
     * A boxed Double, so a missing total is null rather than 0.
     */
    private Double orderTotalprice;
    /**
     * The three time fields are primitive longs that stay 0 when unset, so 0 can stand for no time
     * recorded.
     */
    private long finnshedTime;
    private long discountTime;
    private long addTime;

    public String getOrderSn() {
        return orderSn;
    }

    public int getOrderState() {
        return orderState;
    }

    public ArrayList<OrderItemBean> getOrderItems() {
        return orderItems;
    }

    public Double getOrderTotalprice() {
        return orderTotalprice;
    }

    public long getFinnshedTime() {
        return finnshedTime;
    }

    public long getDiscountTime() {
        return discountTime;
    }

    public long getAddTime() {
        return addTime;
    }

    @Override
    public String toString() {
        return "OrderListBean{" +
                "orderSn='" + orderSn + '\'' +
                ", orderState=" + orderState +
                ", orderItems=" + orderItems +
                ", orderTotalprice=" + orderTotalprice +
                ", finnshedTime=" + finnshedTime +
                ", discountTime=" + discountTime +
                ", addTime=" + addTime +
                '}';
    }
}
