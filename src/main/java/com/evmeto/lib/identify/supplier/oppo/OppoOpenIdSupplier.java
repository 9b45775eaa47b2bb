package com.evmeto.lib.identify.supplier.oppo;

import com.evmeto.lib.identify.supplier.VendorServiceIdSupplier;

/**
 * OPPO's OAID supplier: its system service can't be had here (see VendorServiceIdSupplier).
 */
public class OppoOpenIdSupplier extends VendorServiceIdSupplier {

    public OppoOpenIdSupplier() {
        super("oppo");
    }
}
