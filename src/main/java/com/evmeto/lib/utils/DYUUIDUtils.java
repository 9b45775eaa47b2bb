package com.evmeto.lib.utils;

import android.text.TextUtils;

import java.util.UUID;

/**
 * The device id: 32 lowercase hex characters, generated once and kept in the default DYKV store.
 */
public class DYUUIDUtils {

    public static final String KEY_UUID = "device_uuid";

    public static synchronized String getUuid() {
        DYKV kv = DYKV.getInstance();
        String uuid = kv.getString(KEY_UUID);
        if (TextUtils.isEmpty(uuid)) {
            // A random UUID without its dashes, for example "3f2a...e91c".
            uuid = UUID.randomUUID().toString().replace("-", "");
            kv.putString(KEY_UUID, uuid);
        }
        return uuid;
    }
}
