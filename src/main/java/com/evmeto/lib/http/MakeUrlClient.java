/*
 * Gives a single shared entry point to URL building and app-version setup, backed by one
 * JniMakeUrl. It is created lazily by getInstance, and each public method tries the patch proxy
 * first, then delegates to the native wrapper.
 */
package com.evmeto.lib.http;

import android.content.Context;
import android.util.Log;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

public class MakeUrlClient {
    public static final String TAG = "ZC_MakeUrlClient";
    public static PatchRedirect patch$Redirect;
    /**
     * This is null until the first getInstance call. The check and the assignment are not
     * synchronized.
     */
    public static MakeUrlClient instance;
    /**
     * Because of this initializer, constructing the client also runs JniMakeUrl's library load.
     */
    public JniMakeUrl jniMakeUrl = new JniMakeUrl();

    public static MakeUrlClient getInstance() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], (Object) null, patch$Redirect, true, 7738, new Class[0], MakeUrlClient.class);
        if (proxy.isSupport) {
            return (MakeUrlClient) proxy.result;
        }
        if (instance == null) {
            instance = new MakeUrlClient();
        }
        return instance;
    }

    /**
     * The context and the two ints reach only the proxy call. The native call receives just the
     * string and the four arrays.
     */
    public String makeUrl(Context context, String str, String[] strArr, String[] strArr2, String[] strArr3, String[] strArr4, int i, int i2) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, str, strArr, strArr2, strArr3, strArr4, new Integer(i), new Integer(i2)}, this, patch$Redirect, false, 7739, new Class[]{Context.class, String.class, String[].class, String[].class, String[].class, String[].class, Integer.TYPE, Integer.TYPE}, String.class);
        if (proxy.isSupport) {
            return (String) proxy.result;
        }
        return this.jniMakeUrl.makeUrl(str, strArr, strArr2, strArr3, strArr4);
    }

    /**
     * Only str2 is forwarded to native code. The context is ignored, and str appears only in the
     * debug log line.
     */
    public String setAppVersion(Context context, String str, String str2) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, str, str2}, this, patch$Redirect, false, 7740, new Class[]{Context.class, String.class, String.class}, String.class);
        if (proxy.isSupport) {
            return (String) proxy.result;
        }
        Log.d(TAG, "setAppVersion signature : " + str + " key : " + str2);
        return this.jniMakeUrl.setAppVersion(str2);
    }
}
