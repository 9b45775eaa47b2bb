package com.evmeto.sdk.net;

/**
 * The hosts of the app's own servers. They are settings (system properties) that point at this
 * machine; the API host is the base URL of every ServiceGenerator service.
 */
public class DYHostAPI {

    /** 0 is the live environment; any other mode is a test one. */
    public static int runMode = Integer.getInteger("net.runMode", 0);

    /** The API server, without a trailing slash. */
    public static String stellarApiUrl = System.getProperty("net.apiUrl", "http://127.0.0.1:18091");

    /** The H5 (share page) server, without a trailing slash. */
    public static String billboardUrl = System.getProperty("net.h5Url", "http://127.0.0.1:18092");
}
