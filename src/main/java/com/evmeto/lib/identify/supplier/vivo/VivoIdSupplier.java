package com.evmeto.lib.identify.supplier.vivo;

import com.evmeto.lib.identify.supplier.VendorServiceIdSupplier;

/**
 * vivo's OAID supplier: its system service can't be had here (see VendorServiceIdSupplier).
 */
public class VivoIdSupplier extends VendorServiceIdSupplier {

    public VivoIdSupplier() {
        super("vivo");
    }
}
