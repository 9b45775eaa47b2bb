package com.evmeto.tribe.sdk.upload.bean;

/**
 * What the server answers for an uploaded image: the URL it can be fetched from.
 */
public class ImageUploadBean {
    public String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
