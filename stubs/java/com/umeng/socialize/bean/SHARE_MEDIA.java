package com.umeng.socialize.bean;

/**
 * Stand-in for UMeng social's platform names (SHARE_MEDIA), part of an outside SDK that isn't
 * rebuilt; only the platforms the app uses.
 */
public enum SHARE_MEDIA {
    QQ,
    QZONE,
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA
}
