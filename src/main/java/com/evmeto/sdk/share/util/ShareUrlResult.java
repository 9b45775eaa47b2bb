package com.evmeto.sdk.share.util;

/**
 * A share link built by ShareUrlUtils: its short form and the share id it carries.
 */
public class ShareUrlResult {

    public String shortUrl;
    public String shareId;

    public String getUrl() {
        return shortUrl;
    }

    public String getShareId() {
        return shareId;
    }
}
