package com.evmeto.sdk.dot2.bean;

/**
 * One AB-test entry: dots reported under key carry group as their "ab" ext value.
 */
public class DotABTestBean {

    public String key;

    public String group;
}
