package com.evmeto.lib.svga.util;

/**
 * Settings for SVGA animations: debug logging, the downloader class (by name) and the cache
 * folder.
 */
public class SVGAConfig {

    public static boolean isDebug;

    public static String DownLoaderClassName;

    public static String SVGACacheDir;
}
