package com.evmeto.lib.identify.supplier;

import android.content.Context;

import com.evmeto.lib.identify.callback.IdSupplierCallback;

/**
 * Reads the OAID from one vendor's system service.
 */
public interface IdSupplier {

    boolean isSupported(Context context);

    /**
     * The id, or the failure, is reported through the callback.
     */
    void requestId(Context context, IdSupplierCallback callback);

    void release(Context context);
}
