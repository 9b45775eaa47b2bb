package com.evmeto.lib.identify.callback;

/**
 * How an IdSupplier hands back the device's OAID, or why it has none.
 */
public interface IdSupplierCallback {

    void onSuccess(String oaid);

    void onFail(String cause);
}
