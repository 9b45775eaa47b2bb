package com.evmeto.lib.huskar.core;

import okhttp3.HttpUrl;

/**
 * Where NetworkPatchLoader asks for patches. The patch server is the project's own; its address
 * is a setting, the system property "huskar.host", and by default this machine.
 */
public class Config {
    public static final String HOST = System.getProperty("huskar.host", "http://127.0.0.1:18092");

    private static final HttpUrl HOST_URL = HttpUrl.get(HOST);

    public static boolean IS_HTTPS = HOST_URL.isHttps();
    public static int PORT = HOST_URL.port();

    /** The host of the release server, and of the test and dev servers a debug build may pick. */
    public static String BASE_UPLOAD_LOG = HOST_URL.host();
    public static String BASE_UPLOAD_LOG_LIVE = HOST_URL.host();
    public static String BASE_UPLOAD_LOG_DEV = HOST_URL.host();

    /** Path segments of the patch request; null means venus/android/patch. */
    public static String[] uri;
}
