/*
 * Holds one discover-page activity entry: add time, summary, image and link, with getters for
 * those four and the id shown only by toString.
 */
package com.jalbeno.kpmarket.bean;

import java.io.Serializable;

/**
 * 描述：发现页活动<p>
 */
public class ActivitiesBean implements Serializable {
    /**
     * Every field is private with no setter, so values arrive only through field-level population
     * such as JSON deserialization; Serializable lets the bean travel as an intent extra.
     */
    private int id;
    private long addTime;
    private String summary;
    private String image;
    private String url;

    public long getAddTime() {
        return addTime;
    }

    public String getSummary() {
        return summary;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "ActivitiesBean{" +
                "id=" + id +
                ", addTime=" + addTime +
                ", summary='" + summary + '\'' +
                ", image='" + image + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
