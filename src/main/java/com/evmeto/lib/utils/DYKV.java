package com.evmeto.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmeto.lib.base.DYEnvConfig;

import java.util.HashSet;
import java.util.Set;

/**
 * Named key-value stores kept in the application's preferences; getInstance() is the default
 * store. Writes are applied at once.
 */
public class DYKV {

    public static final String DEFAULT_NAME = "dykv_default";

    private final String name;

    private DYKV(String name) {
        this.name = name;
    }

    /** Looked up at each call, so that a store kept in a singleton reads the running application's. */
    private SharedPreferences preferences() {
        return DYEnvConfig.application.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static DYKV getInstance() {
        return getInstance(DEFAULT_NAME);
    }

    public static DYKV getInstance(String name) {
        return new DYKV(name);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return preferences().getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public String getString(String key) {
        return preferences().getString(key, "");
    }

    public void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences().getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    /**
     * A modifiable copy of the set stored under key (empty when there is none).
     */
    public Set<String> getStringSet(String key) {
        return new HashSet<>(preferences().getStringSet(key, new HashSet<>()));
    }

    public void putStringSet(String key, Set<String> value) {
        preferences().edit().putStringSet(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public void remove(String key) {
        preferences().edit().remove(key).apply();
    }

    /**
     * Empties the whole store.
     */
    public void clear() {
        preferences().edit().clear().apply();
    }

    /** The keys this store holds. */
    public String[] allKeys() {
        return preferences().getAll().keySet().toArray(new String[0]);
    }
}
