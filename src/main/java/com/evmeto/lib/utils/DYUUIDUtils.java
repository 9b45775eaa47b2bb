package com.evmeto.lib.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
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

    /**
     * Writes text to dir/name under the external storage root (dir like "/code/"), making the
     * folders; a write that fails (no storage, no permission) is dropped.
     */
    public static void writeFile(String dir, String name, String content) {
        File file = new File(new File(Environment.getExternalStorageDirectory(), dir), name);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // nothing stored
        }
    }

    /**
     * The text of dir/name under the external storage root, or "" when it can't be read.
     */
    public static String readFile(String dir, String name) {
        File file = new File(new File(Environment.getExternalStorageDirectory(), dir), name);
        if (!file.isFile()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Hides text so that the stored copy is not plain: its UTF-8 bytes XOR the key's bytes in
     * turn, then Base64. decode(key, encode(key, text)) gives text back; empty text stays empty.
     */
    public static String encode(String key, String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return Base64.encodeToString(xor(key, text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * The text encode hid with the same key, or "" for empty or malformed input.
     */
    public static String decode(String key, String stored) {
        if (TextUtils.isEmpty(stored)) {
            return "";
        }
        try {
            return new String(xor(key, Base64.decode(stored.trim(), Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static byte[] xor(String key, byte[] data) {
        byte[] k = TextUtils.isEmpty(key) ? new byte[]{0} : key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }
}
