package cn.dalroro.api.browser;

import com.evmeto.lib.huskar.base.PatchRedirect;

public final class BuildConfig {
    public static PatchRedirect patchRedirect;
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "cn.dalroro.api.browser";
    public final static String BUILD_TYPE = "release";
    public final static int VERSION_CODE = 1;
    public final static String VERSION_NAME = "1.0";
}
