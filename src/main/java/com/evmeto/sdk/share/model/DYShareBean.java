/*
 * Holds the fields of one share, set through Builder. DYShareApi.share reads shareType, title,
 * content and url.
 */
package com.evmeto.sdk.share.model;

import android.graphics.Bitmap;

/**
 * What one share sends: the channel, a title, text, a link and an image.
 */
public class DYShareBean {

    /**
     * A null channel, or one with no UMeng platform, makes share report a failure.
     */
    public DYShareType shareType;
    public String title;
    public String content;
    /**
     * A null or empty url makes DYShareApi send text only. In web mode, a non-empty url makes it
     * send a web page.
     */
    public String url;
    public String imageUrl;
    public String miniProgramPath;
    public Bitmap bitmap;

    /**
     * The Builder fills a single bean and build returns that same object, so reusing a Builder
     * hands back the bean it already returned.
     */
    public static class Builder {

        private final DYShareBean bean = new DYShareBean();

        public Builder setShareType(DYShareType shareType) {
            bean.shareType = shareType;
            return this;
        }

        public Builder setTitle(String title) {
            bean.title = title;
            return this;
        }

        public Builder setContent(String content) {
            bean.content = content;
            return this;
        }

        public Builder setUrl(String url) {
            bean.url = url;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            bean.imageUrl = imageUrl;
            return this;
        }

        public Builder setMiniProgramPath(String miniProgramPath) {
            bean.miniProgramPath = miniProgramPath;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            bean.bitmap = bitmap;
            return this;
        }

        public DYShareBean build() {
            return bean;
        }
    }
}
