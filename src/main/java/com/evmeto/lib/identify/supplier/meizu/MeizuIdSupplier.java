package com.evmeto.lib.identify.supplier.meizu;

import com.evmeto.lib.identify.supplier.VendorServiceIdSupplier;

/**
 * Meizu's OAID supplier: its system service can't be had here (see VendorServiceIdSupplier).
 */
public class MeizuIdSupplier extends VendorServiceIdSupplier {

    public MeizuIdSupplier() {
        super("meizu");
    }
}
