package com.evmeto.lib.utils;

import android.content.Context;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * The context the utils library works with: the application that DYEnvConfig holds.
 */
public class DYLibUtilsConfig {

    public static Context getContext() {
        return DYEnvConfig.application;
    }
}
