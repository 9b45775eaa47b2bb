package com.evmeto.sdk.share.model;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * A share channel. shareMedia is the number the channel is reported by; platform is the UMeng
 * platform a share goes to (none for CANCEL and DY_CUSTOM, which the caller handles).
 */
public enum DYShareType {
    CANCEL(0, "取消", null),
    DY_WEIXIN(1, "微信", SHARE_MEDIA.WEIXIN),
    DY_WEIXIN_CIRCLE(2, "朋友圈", SHARE_MEDIA.WEIXIN_CIRCLE),
    DY_QQ(3, "QQ", SHARE_MEDIA.QQ),
    DY_QZONE(4, "QQ空间", SHARE_MEDIA.QZONE),
    DY_SINA(5, "微博", SHARE_MEDIA.SINA),
    DY_CUSTOM(6, "", null);

    public final int shareMedia;
    public final String title;
    public final SHARE_MEDIA platform;

    DYShareType(int shareMedia, String title, SHARE_MEDIA platform) {
        this.shareMedia = shareMedia;
        this.title = title;
        this.platform = platform;
    }

    /**
     * The channels offered unless the caller hides them.
     */
    public static DYShareType[] defaultTypes() {
        return new DYShareType[]{DY_WEIXIN, DY_WEIXIN_CIRCLE, DY_QQ, DY_QZONE, DY_SINA};
    }
}
