/*
 * Holds one tracking entry for a shipment: two time strings and the event text, read mainly
 * through getContext.
 */
package com.jalbeno.kpmarket.bean;

/**
 * 描述：一条物流跟踪信息<p>
 */
public class ExpressDataBeab {
    public String time;
    public String ftime;
    public String context;

    public String getContext() {
        return context;
    }

    @Override
    public String toString() {
        return "ExpressDataBeab{" +
                "time='" + time + '\'' +
                ", ftime='" + ftime + '\'' +
                ", context='" + context + '\'' +
                '}';
    }
}
