/*
 * Wraps a native library that builds URLs and takes an app version string. Creating any instance
 * triggers a one-time library load that is guarded by a static flag. Each public method forwards
 * its arguments unchanged to its native counterpart unless the proxy result reports isSupport.
 */
package com.evmeto.lib.http;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

public class JniMakeUrl {
    public static final String TAG = "ZC_JAVA_N_JniLive";
    public static PatchRedirect patch$Redirect;
    public static boolean initialized = false;
    /**
     * This flag is shared by all instances, so the load is attempted once per class, not once per
     * object.
     */
    public static boolean libraryLoaded = false;

    /**
     * Loads the library before either native method can be called on this instance.
     */
    public JniMakeUrl() {
        loadNativeLibrary();
    }

    private native String nativeNewmakeUrl(String str, String[] strArr, String[] strArr2, String[] strArr3, String[] strArr4);

    private native String nativeSetAppVersion(String str);

    /**
     * Only Exception is caught. System.loadLibrary signals failure with UnsatisfiedLinkError,
     * which is an Error, so it escapes to the caller and leaves libraryLoaded false, and a later
     * call tries the load again.
     */
    public static void loadNativeLibrary() {
        if (PatchProxy.proxy(new Object[0], (Object) null, patch$Redirect, true, 7735, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        if (libraryLoaded) {
            return;
        }
        try {
            System.loadLibrary("makeurl");
        } catch (Exception e) {
        }
        libraryLoaded = true;
    }

    /**
     * The four arrays and the string go to native code as passed. No null or length checks are
     * made here.
     */
    public String makeUrl(String str, String[] strArr, String[] strArr2, String[] strArr3, String[] strArr4) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{str, strArr, strArr2, strArr3, strArr4}, this, patch$Redirect, false, 7737, new Class[]{String.class, String[].class, String[].class, String[].class, String[].class}, String.class);
        return proxy.isSupport ? (String) proxy.result : nativeNewmakeUrl(str, strArr, strArr2, strArr3, strArr4);
    }

    public String setAppVersion(String str) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{str}, this, patch$Redirect, false, 7736, new Class[]{String.class}, String.class);
        return proxy.isSupport ? (String) proxy.result : nativeSetAppVersion(str);
    }
}
