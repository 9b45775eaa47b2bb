package com.geetest.sdk;

/**
 * Stand-in for GeeTest's error report (GT3ErrorBean), part of an outside SDK that isn't rebuilt.
 */
public class GT3ErrorBean {

    public String errorCode;
    public String errorDesc;

    public GT3ErrorBean(String errorCode, String errorDesc) {
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
    }

    @Override
    public String toString() {
        return "GT3ErrorBean{errorCode='" + errorCode + "', errorDesc='" + errorDesc + "'}";
    }
}
