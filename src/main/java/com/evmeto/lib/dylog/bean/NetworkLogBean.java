package com.evmeto.lib.dylog.bean;

/**
 * Timings and details of one network call, written out by NetworkLog. Times are in milliseconds.
 */
public class NetworkLogBean {
    public long callTime;
    public long callStartTime;
    public long dnsTime;
    public long tcpTime;
    public long tlsTime;
    public long requestTime;
    public long responseTime;
    public String cdn;
    public String networkType;
    public String url;
    public int code;
    public String error;
    public String operator;
    public String ip;
    public String requestHeader;
    public String responseHeader;
    public String connectIp;
    public String locDns;
    public long requestBodyLength;
}
