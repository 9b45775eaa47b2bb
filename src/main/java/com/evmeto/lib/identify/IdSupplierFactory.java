/*
 * Chooses the OAID supplier for the current device from Build.MANUFACTURER;
 * DYIdentifyHelper.startIdSupplier uses it and treats null as "not supported". The manufacturer
 * name is first mapped to a small code, and the code then selects which supplier class to
 * construct. Each call builds a new supplier instance.
 */
package com.evmeto.lib.identify;

import android.os.Build;
import android.text.TextUtils;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.lib.identify.supplier.IdSupplier;
import com.evmeto.lib.identify.supplier.huawei.HuaweiIdSupplier;
import com.evmeto.lib.identify.supplier.lenovo.LenovoIdSupplier;
import com.evmeto.lib.identify.supplier.meizu.MeizuIdSupplier;
import com.evmeto.lib.identify.supplier.nubia.NubiaOpenIdSupplier;
import com.evmeto.lib.identify.supplier.oppo.OppoOpenIdSupplier;
import com.evmeto.lib.identify.supplier.samsung.SamsungIdSupplier;
import com.evmeto.lib.identify.supplier.vivo.VivoIdSupplier;
import com.evmeto.lib.identify.supplier.xiaomi.XiaomiIdSupplier;

public class IdSupplierFactory {
    public static PatchRedirect patchRedirect;

    public static IdSupplier createSupplier() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 398, new Class[0], IdSupplier.class);
        if (proxy.isSupport) {
            return (IdSupplier) proxy.result;
        }
        String str = Build.MANUFACTURER;
        LibIdentifyLogUtil.log("DYOaidHelper", str);
        // An empty or null manufacturer returns before toUpperCase, which avoids a null
        // dereference.
        if (TextUtils.isEmpty(str))
            return null;
        // -1 is the "no match" code: any name outside the eight cases keeps it and reaches the
        // default branch.
        byte supplierType = -1;
        // Upper-casing makes the match case-insensitive: for example "Xiaomi" becomes "XIAOMI",
        // gets code 1 and yields a XiaomiIdSupplier.
        switch (str.toUpperCase()) {
            case "HUAWEI":
                supplierType = 0;
                break;
            case "XIAOMI":
                supplierType = 1;
                break;
            case "VIVO":
                supplierType = 2;
                break;
            case "OPPO":
                supplierType = 3;
                break;
            case "NUBIA":
                supplierType = 4;
                break;
            case "MEIZU":
                supplierType = 5;
                break;
            case "SAMSUNG":
                supplierType = 6;
                break;
            case "LENOVO":
                supplierType = 7;
                break;
        }
        switch (supplierType) {
            case 0:
                return new HuaweiIdSupplier();
            case 1:
                return new XiaomiIdSupplier();
            case 2:
                return new VivoIdSupplier();
            case 3:
                return new OppoOpenIdSupplier();
            case 4:
                return new NubiaOpenIdSupplier();
            case 5:
                return new MeizuIdSupplier();
            case 6:
                return new SamsungIdSupplier();
            case 7:
                return new LenovoIdSupplier();
            // Unknown vendors are logged and get null, which startIdSupplier turns into -1.
            default:
                LibIdentifyLogUtil.log("DYOaidHelper", "不支持OAID读取");
                return null;
        }
    }
}
