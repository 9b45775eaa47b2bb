package com.evmeto.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * Named key-value stores kept in the application's preferences; getInstance() is the default
 * store. Writes are applied at once.
 */
public class DYKV {

    public static final String DEFAULT_NAME = "dykv_default";

    private final SharedPreferences preferences;

    private DYKV(String name) {
        preferences = DYEnvConfig.application.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static DYKV getInstance() {
        return getInstance(DEFAULT_NAME);
    }

    public static DYKV getInstance(String name) {
        return new DYKV(name);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * A copy the caller may change; empty when nothing is stored.
     */
    public Set<String> getStringSet(String key) {
        return new HashSet<>(preferences.getStringSet(key, Collections.<String>emptySet()));
    }

    public void putStringSet(String key, Set<String> value) {
        preferences.edit().putStringSet(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
