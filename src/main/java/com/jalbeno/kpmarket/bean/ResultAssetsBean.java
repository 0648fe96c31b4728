/*
 * Response wrapper with code, message and a nested data object holding one AssetsBean.
 */
package com.jalbeno.kpmarket.bean;

import java.io.Serializable;

public class ResultAssetsBean implements Serializable{
    public int code;
    public String message;
    public ResultData data;

    public class ResultData  implements Serializable{
        public AssetsBean assets;
    }
}
