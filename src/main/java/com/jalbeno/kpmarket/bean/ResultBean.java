/*
 * Wraps a generic response as a status code, a message and a ResultDataBean payload, all public
 * with matching getters.
 */
package com.jalbeno.kpmarket.bean;

import java.io.Serializable;

/**
 * 描述：接口返回结果 code、message、data
 */
public class ResultBean implements Serializable {

    public int code;
    public String message;
    public ResultDataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ResultDataBean getData() {
        return data;
    }
}
