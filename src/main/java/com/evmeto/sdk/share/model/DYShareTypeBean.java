package com.evmeto.sdk.share.model;

/**
 * One entry of the share dialog. A channel the caller adds is a DY_CUSTOM entry told apart by its
 * flag, which the click listener gets back.
 */
public class DYShareTypeBean {

    public DYShareType type;
    public String title;
    public int iconRes;
    /**
     * 1 for an entry the caller added.
     */
    public int itemType;
    public String iconBase64;
    public String flag;

    public DYShareTypeBean(DYShareType type, String title, int iconRes, int itemType) {
        this.type = type;
        this.title = title;
        this.iconRes = iconRes;
        this.itemType = itemType;
    }
}
