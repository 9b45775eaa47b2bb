package com.evmeto.lib.dylog.upload;

/**
 * The "data" of the log server's answer to the log switch fetch (CONF_PATH), read by fastjson.
 */
public class UploadLogBean {
    /**
     * "1" asks the app to upload its logs, "0" not to.
     */
    public String logSwitch;
    /**
     * The app's IP as the server saw it; sent back as devIp with each upload.
     */
    public String clientIp;
}
