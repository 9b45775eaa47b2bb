package com.evmeto.lib.identify.supplier.samsung;

import com.evmeto.lib.identify.supplier.VendorServiceIdSupplier;

/**
 * Samsung's OAID supplier: its system service can't be had here (see VendorServiceIdSupplier).
 */
public class SamsungIdSupplier extends VendorServiceIdSupplier {

    public SamsungIdSupplier() {
        super("samsung");
    }
}
