/*
 * Holds one user message with its kind, order number, creation time, title and content; only type
 * and createTime have getters here.
 */
package com.jalbeno.kpmarket.bean;

import java.io.Serializable;

/**
 * 描述：消息<p>
 * type: 0 购物消息, 1 收货消息, 2 贴现消息；sn 为订单号
 */
public class MessagesBean implements Serializable {
    private int id;
    private int type;
    /**
     * Public while the other fields are private, so callers read the order number directly.
     */
    public String sn;
    /**
     * A long so millisecond timestamps fit; it stays 0 if never set.
     */
    private long createTime;
    private String title;
    private String content;

    public int getType() {
        return type;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public String toString() {
        return "MessagesBean{" +
                "id=" + id +
                ", type=" + type +
                ", sn='" + sn + '\'' +
                ", createTime=" + createTime +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
