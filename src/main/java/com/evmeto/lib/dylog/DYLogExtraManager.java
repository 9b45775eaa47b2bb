package com.evmeto.lib.dylog;

import java.util.List;

/**
 * Holds what the app adds to the log library: whether the log switch may be fetched, and the
 * user's nickname and extra files sent with an upload. The app sets the two fields at start; both
 * stay null until then.
 */
public class DYLogExtraManager {

    public static ExtraProvider extraProvider;
    public static Callback callback;

    public interface ExtraProvider {
        /**
         * Whether the log switch may be fetched from the log server.
         */
        boolean isLogSwitchEnabled();
    }

    public interface Callback {
        String getNickName();

        /**
         * Files, or folders whose direct entries are taken, sent as attachments of an upload.
         */
        List<String> getExtraFilePaths();
    }

    public static ExtraProvider getExtraProvider() {
        return extraProvider;
    }

    public static Callback getCallback() {
        return callback;
    }
}
