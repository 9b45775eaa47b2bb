package com.dalroro.sdk.bridge.bean;

/**
 * A custom share channel a page adds to the share panel: its title, its icon as Base64, and the
 * flag the page gets back when it is clicked.
 */
public class ShareAction {

    public String title;

    public String iconBase64;

    public String flag;
}
