/*
 * Gets the Huawei advertising ID through AdvertisingIdClient and reports it to the given callback.
 * isSupported always returns true, so choosing this class in IdSupplierFactory is enough for
 * startIdSupplier to call requestId. release does nothing. A null info object, or any exception,
 * is logged and reported through onFail.
 */
package com.evmeto.lib.identify.supplier.huawei;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.identify.LibIdentifyLogUtil;
import com.evmeto.lib.identify.callback.IdSupplierCallback;
import com.evmeto.lib.identify.supplier.IdSupplier;

public class HuaweiIdSupplier implements IdSupplier {
    public static PatchRedirect patchRedirect;

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public void release(Context context) {

    }

    /**
     * startIdSupplier calls this method directly, so the annotation applies to that caller's
     * thread and means it must not be the main thread.
     */
    @WorkerThread
    @Override
    public void requestId(@NonNull Context context, @NonNull IdSupplierCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, callback}, this, patchRedirect, false, 411, new Class[]{Context.class, IdSupplierCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        try {
            AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (advertisingIdInfo == null) {
                LibIdentifyLogUtil.log("DYOaidHelper", "huawei getAdvertisingIdInfo info is null");
                callback.onFail("info is null");
                return;
            }

            // The id goes to the callback without checks, so a null or empty id reaches onSuccess,
            // which ignores empty values. If onSuccess itself throws, the catch below also calls
            // onFail.
            callback.onSuccess(advertisingIdInfo.getId());
            LibIdentifyLogUtil.log("DYOaidHelper", "huawei oaid succ:" + advertisingIdInfo.getId() + " isLimitAdTrackingEnabled:" + advertisingIdInfo.isLimitAdTrackingEnabled());

        } catch (Exception e) {
            LibIdentifyLogUtil.log("DYOaidHelper", "huawei getAdvertisingIdInfo error:" + e.getMessage());
            // The failure cause sent to the callback is a fixed text; the exception message
            // appears only in the log line above.
            callback.onFail("huawei getAdvertisingIdInfo error :");
        }
    }
}
