package com.umeng.socialize;

/**
 * Stand-in for UMeng social's global switches (Config), part of an outside SDK that isn't rebuilt:
 * the WeChat mini-program kind to open (preview or test build) is only held.
 */
public class Config {

    /** 0 the released mini program, 1 its test build, 2 its preview build. */
    public static int miniType = 0;

    public static void setMiniTest() {
        miniType = 1;
    }

    public static void setMiniPreView() {
        miniType = 2;
    }
}
