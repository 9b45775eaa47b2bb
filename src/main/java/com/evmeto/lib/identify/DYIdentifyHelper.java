/*
 * Keeps one process-wide OAID value. startIdSupplier asks IdSupplierFactory for the supplier that
 * matches the device vendor and hands this object to it as the callback. onSuccess then stores any
 * non-empty id in memory and in DYKV, and getOaid returns the in-memory value or reloads the
 * persisted one. Every public method first asks PatchProxy whether a patch supplies the result and
 * returns that result when isSupport is set. getAndroidId reads the platform's android_id setting
 * separately.
 */
package com.evmeto.lib.identify;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.lib.identify.callback.IdSupplierCallback;
import com.evmeto.lib.identify.supplier.IdSupplier;
import com.evmeto.lib.utils.DYKV;

public class DYIdentifyHelper implements IdSupplierCallback {
    public static PatchRedirect patchRedirect;

    /**
     * The instance is created when this holder class is first initialised, and class
     * initialisation makes that happen once, without explicit locking.
     */
    public static class LazyHolder {
        public static PatchRedirect patchRedirect;
        public static final DYIdentifyHelper instance = new DYIdentifyHelper();

        public static DYIdentifyHelper getInstance() {
            return instance;
        }
    }

    public static DYIdentifyHelper getInstance() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 393, new Class[0], DYIdentifyHelper.class);
        return proxy.isSupport ? (DYIdentifyHelper) proxy.result : LazyHolder.getInstance();
    }

    @Override
    public void onFail(String cause) {

    }

    /**
     * Synchronized with getOaid, so a write from a supplier thread cannot interleave with a read;
     * an empty id is ignored, which keeps any earlier value.
     */
    @Override
    public synchronized void onSuccess(String oaid) {
        if (PatchProxy.proxy(new Object[]{oaid}, this, patchRedirect, false, 396, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        if (!TextUtils.isEmpty(oaid)) {
            this.oaid = oaid;
            DYKV.getInstance("kv_map_oaid").putString("kv_key_oaid", this.oaid);
        }
    }

    private DYIdentifyHelper() {

    }

    public String oaid;

    /**
     * While the in-memory value is empty, each call reloads "kv_key_oaid" from the "kv_map_oaid"
     * store, and the default "" means nothing has been saved yet.
     */
    public synchronized String getOaid() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 395, new Class[0], String.class);
        if (proxy.isSupport) {
            return (String) proxy.result;
        }
        if (TextUtils.isEmpty(this.oaid)) {
            this.oaid = DYKV.getInstance("kv_map_oaid").getString("kv_key_oaid", "");
            LibIdentifyLogUtil.log("DYOaidHelper", "从缓存中读oaid : " + this.oaid);
        }
        return this.oaid;
    }

    /**
     * Returns -1 when the context is null, no supplier fits the vendor, or the supplier reports no
     * support; 1 only means the request was sent, and the id arrives later through onSuccess or
     * onFail.
     */
    public int startIdSupplier(Context context) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, this, patchRedirect, false, 394, new Class[]{Context.class}, Integer.TYPE);
        if (proxy.isSupport) {
            return ((Integer) proxy.result).intValue();
        }
        IdSupplier createSupplier = IdSupplierFactory.createSupplier();
        if (context == null || createSupplier == null || !createSupplier.isSupported(context)) {
            return -1;
        }
        createSupplier.requestId(context, this);
        return 1;
    }

    /**
     * Returns "" for a null context or when the lookup throws; otherwise it returns whatever
     * Settings.Secure.getString gives.
     */
    public String getAndroidId(Context context) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, this, patchRedirect, false, 397, new Class[]{Context.class}, String.class);
        if (proxy.isSupport) {
            return (String) proxy.result;
        }
        if (context == null) {
            return "";
        }
        String str = "";
        try {
            str = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            LibIdentifyLogUtil.log("DYOaidHelper", "getAndroidId error :" + e.getMessage());
        }
        return str;
    }
}
