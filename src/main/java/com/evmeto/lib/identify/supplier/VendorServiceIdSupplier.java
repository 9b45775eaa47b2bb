package com.evmeto.lib.identify.supplier;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evmeto.lib.identify.LibIdentifyLogUtil;
import com.evmeto.lib.identify.callback.IdSupplierCallback;

/**
 * A vendor's OAID supplier whose id comes from the vendor's system service through its SDK, which
 * can't be had here: it answers as on a device without that service, with no id, reported through
 * onFail. It reports support, so the factory's manufacturer match alone decides whether it is used.
 */
public abstract class VendorServiceIdSupplier implements IdSupplier {

    private final String vendor;

    protected VendorServiceIdSupplier(String vendor) {
        this.vendor = vendor;
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public void requestId(@NonNull Context context, @NonNull IdSupplierCallback callback) {
        String message = vendor + " oaid service not available";
        LibIdentifyLogUtil.log("DYOaidHelper", message);
        callback.onFail(message);
    }

    @Override
    public void release(Context context) {
    }
}
