/*
 * Pairs a courier's name, code and shipment number with its tracking query result.
 */
package com.jalbeno.kpmarket.bean;

public class ExpressDataBean {

    public int id;
    public String expressName;
    public String expressCode;
    public String expressSn;
    public JsonResultBean jsonResult;
}
