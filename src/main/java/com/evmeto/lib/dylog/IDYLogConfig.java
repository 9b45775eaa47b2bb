package com.evmeto.lib.dylog;

import com.evmeto.lib.dylog.upload.UploadLogBean;

/**
 * Settings of the log library, handed to DYLog.init; DefaultDYLogConfig is the one used when none
 * is given. It also keeps the upload settings that the log switch fetch brings back.
 */
public interface IDYLogConfig {

    /**
     * Number of activity resumes before the log switch is fetched.
     */
    int getResumeThreshold();

    /**
     * Put before the did in the extra the push channel carries.
     */
    String getPushExtraPrefix();

    /**
     * Push message type that asks the app to upload its logs.
     */
    String getUploadMsgType();

    /**
     * Keeps the upload settings the server answered to the log switch fetch (may be null).
     */
    void setUploadLogBean(UploadLogBean uploadLogBean);

    /**
     * The client's IP as the server last reported it, or "" when not known yet.
     */
    String getClientIp();
}
