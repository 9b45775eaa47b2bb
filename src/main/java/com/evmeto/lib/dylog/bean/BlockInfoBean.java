package com.evmeto.lib.dylog.bean;

/**
 * Device and build fields of a stall report, written out by BlockInfoLog.
 */
public class BlockInfoBean {
    public String did;
    public String model;
    public String versionCode;
    public String versionName;
    public String systemVersion;
    public String platform;
    public String chan;
}
