/*
 * Holds version update details as public fields: update and target URLs, the apk name,
 * modification name and content, a status code and version strings.
 */
package com.jalbeno.kpmarket.bean;

import java.io.Serializable;

public class PhoneVersion implements Serializable{
    /**
     * Fixed, so the serialized form does not depend on a version computed from the class shape.
     */
    public static final long serialVersionUID = 1L;

    public String updateUrl;
    public String apkName;
    public String createTime;
    public String modifyName;
    public String modifyContent;
    public String targetUrl;
    public int status;
    public String standard;
    public String versionNumber;
}
