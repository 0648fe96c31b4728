/*
 * Holds one region (province, city or district) as an id and a name.
 */
package com.jalbeno.kpmarket.bean;

import java.io.Serializable;

/**
 * 描述：省/市/区<p>
 */
public class area implements Serializable {
    /**
     * The id is what selection code stores, as in ReceiversBean's region ids, while the name is
     * shown.
     */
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
        return "area{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
