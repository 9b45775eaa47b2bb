package com.evmeto.lib.identify.supplier.lenovo;

import com.evmeto.lib.identify.supplier.VendorServiceIdSupplier;

/**
 * Lenovo's OAID supplier: its system service can't be had here (see VendorServiceIdSupplier).
 */
public class LenovoIdSupplier extends VendorServiceIdSupplier {

    public LenovoIdSupplier() {
        super("lenovo");
    }
}
