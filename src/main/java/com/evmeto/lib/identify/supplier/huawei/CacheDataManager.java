/*
 * Stores one string, "fruit_name", in the private preferences file "pss_market". On API 24 and
 * later the file lives in device-protected storage, which can be read before the user first
 * unlocks the device. getFruitName falls back to "" when there is no preferences object or no
 * saved value. saveFruitName writes through apply and logs any exception instead of throwing it.
 * Both accessors defer to PatchProxy first.
 */
package com.evmeto.lib.identify.supplier.huawei;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.lib.identify.LibIdentifyLogUtil;

public class CacheDataManager {
    public static PatchRedirect patchRedirect;
    public SharedPreferences preferences;

    public CacheDataManager(Context context) {
        Context createDeviceProtectedStorageContext;
        // createDeviceProtectedStorageContext exists only from API 24 (Nougat), so older releases
        // use the ordinary credential-protected context.
        if (Build.VERSION.SDK_INT >= 24) {
            createDeviceProtectedStorageContext = context.createDeviceProtectedStorageContext();
        } else {
            createDeviceProtectedStorageContext = context;
        }
        this.preferences = createDeviceProtectedStorageContext.getSharedPreferences("pss_market", Context.MODE_PRIVATE);
    }

    public String getFruitName() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 408, new Class[0], String.class);
        if (proxy.isSupport) {
            return (String) proxy.result;
        }
        SharedPreferences sharedPreferences = this.preferences;
        // The null check covers a missing preferences object; a missing key gives the "" default.
        return sharedPreferences != null ? sharedPreferences.getString("fruit_name", "") : "";
    }

    public void saveFruitName(String str) {
        if (PatchProxy.proxy(new Object[]{str}, this, patchRedirect, false, 409, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        try {
            // apply commits in memory at once and writes to disk in the background; any exception
            // here is only logged, so the caller is never told that the save failed.
            this.preferences.edit().putString("fruit_name", str).apply();
        } catch (Exception e) {
            LibIdentifyLogUtil.log("DYOaidHelper", "huawei saveFruitName:" + e.getMessage());
        }
    }
}
