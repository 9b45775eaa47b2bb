package com.evmeto.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmeto.lib.base.DYEnvConfig;

import java.util.UUID;

/**
 * The install's id: a random UUID made on first use and kept in the app's preferences.
 */
public class DYUUIDUtils {

    public static synchronized String getUUID() {
        SharedPreferences preferences = DYEnvConfig.application.getSharedPreferences("dy_uuid", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
