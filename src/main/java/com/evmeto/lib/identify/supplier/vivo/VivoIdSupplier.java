package com.evmeto.lib.identify.supplier.vivo;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evmeto.lib.identify.LibIdentifyLogUtil;
import com.evmeto.lib.identify.callback.IdSupplierCallback;
import com.evmeto.lib.identify.supplier.IdSupplier;

/**
 * vivo's OAID supplier. The id comes from vivo's system service through its vendor SDK, which can't
 * be had here, so this answers as on a device without that service: no id, reported through
 * onFail. It reports support, so the factory's manufacturer match alone decides whether it is used.
 */
public class VivoIdSupplier implements IdSupplier {

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public void requestId(@NonNull Context context, @NonNull IdSupplierCallback callback) {
        LibIdentifyLogUtil.log("DYOaidHelper", "vivo oaid service not available");
        callback.onFail("vivo oaid service not available");
    }

    @Override
    public void release(Context context) {
    }
}
