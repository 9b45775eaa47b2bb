package cn.dalroro.module.browser;

import com.evmeto.lib.huskar.base.PatchRedirect;

public final class BuildConfig {
    public static PatchRedirect patchRedirect;
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "cn.dalroro.module.browser";
    public final static String BUILD_TYPE = "release";
    public final static int VERSION_CODE = 1;
    public final static String VERSION_NAME = "1.000";
    public final static String STELLAR_TV_PACKAGE = "cn.dalroro.stellartv";
}
