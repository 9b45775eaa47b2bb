/*
 * Supplies the host settings, HTTP client and log output that the dot code needs. DotFlow relies
 * on getUploadUrl, onUploadSuccess and log.
 */
package com.evmeto.sdk.dot2;

import okhttp3.OkHttpClient;

public interface DotInit {

    String getUploadUrl();

    String getChannel();

    String getAppVersion();

    long getUid();

    OkHttpClient getOkHttpClient();

    void onUploadSuccess(String content);

    String getDeviceId();

    int getCacheCount();

    long getInterval();

    String getPlainVersion();

    String getEncryptVersion();

    void log(String tag, String message);

}
