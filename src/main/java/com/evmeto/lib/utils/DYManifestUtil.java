package com.evmeto.lib.utils;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * The app's distribution channel, which the application sets in DYEnvConfig.channelName.
 */
public class DYManifestUtil {

    /**
     * The channel, or "" before the application has set it.
     */
    public static String getChannel() {
        return DYEnvConfig.channelName == null ? "" : DYEnvConfig.channelName;
    }

    /**
     * The channel as sent in the "channel" request header: the same value as getChannel.
     */
    public static String getChannelCode() {
        return getChannel();
    }
}
