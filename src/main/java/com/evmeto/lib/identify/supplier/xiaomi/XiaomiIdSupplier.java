package com.evmeto.lib.identify.supplier.xiaomi;

import com.evmeto.lib.identify.supplier.VendorServiceIdSupplier;

/**
 * Xiaomi's OAID supplier: its system service can't be had here (see VendorServiceIdSupplier).
 */
public class XiaomiIdSupplier extends VendorServiceIdSupplier {

    public XiaomiIdSupplier() {
        super("xiaomi");
    }
}
