/*
 * Fixed values for the log library, plus the last upload settings stored through setUploadLogBean,
 * from which getClientIp reads.
 */
package com.evmeto.lib.dylog;

import com.evmeto.lib.dylog.upload.UploadLogBean;

/**
 * The config DYLog.init uses when the caller gives none.
 */
public class DefaultDYLogConfig implements IDYLogConfig {

    public UploadLogBean uploadLogBean;

    @Override
    public int getResumeThreshold() {
        return 5;
    }

    @Override
    public String getPushExtraPrefix() {
        return "dylog_";
    }

    @Override
    public String getUploadMsgType() {
        return "dylog_upload";
    }

    @Override
    public void setUploadLogBean(UploadLogBean uploadLogBean) {
        this.uploadLogBean = uploadLogBean;
    }

    @Override
    public String getClientIp() {
        // Read once into a local so the checks and the return see one bean; no bean or no IP gives
        // "".
        UploadLogBean bean = uploadLogBean;
        return bean == null || bean.clientIp == null ? "" : bean.clientIp;
    }
}
