package com.umeng.socialize.media;

/**
 * Stand-in for UMeng social's web-page share content (UMWeb), part of an outside SDK that isn't
 * rebuilt. It only holds what it is given.
 */
public class UMWeb {

    private final String url;
    private String title;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
