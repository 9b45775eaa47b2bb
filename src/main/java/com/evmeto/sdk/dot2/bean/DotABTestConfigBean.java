package com.evmeto.sdk.dot2.bean;

import java.util.List;

/**
 * The dot AB-test config as the dot server sends it and DotABTestManager stores it: a version
 * number (a higher one replaces the stored config) and one entry per tested event.
 */
public class DotABTestConfigBean {

    public int version;

    public List<DotABTestBean> config;
}
