package com.evmeto.lib.identify.supplier.nubia;

import com.evmeto.lib.identify.supplier.VendorServiceIdSupplier;

/**
 * Nubia's OAID supplier: its system service can't be had here (see VendorServiceIdSupplier).
 */
public class NubiaOpenIdSupplier extends VendorServiceIdSupplier {

    public NubiaOpenIdSupplier() {
        super("nubia");
    }
}
