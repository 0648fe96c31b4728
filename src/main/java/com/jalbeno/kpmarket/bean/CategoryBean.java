/*
 * Holds one product category, an id and a display name, read through getters.
 */
package com.jalbeno.kpmarket.bean;

import java.io.Serializable;

/**
 * 描述：商品分类<p>
 */
public class CategoryBean implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "CategoryBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
