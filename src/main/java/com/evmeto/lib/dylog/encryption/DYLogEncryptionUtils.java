package com.evmeto.lib.dylog.encryption;

/**
 * Keys and ids the log requests are signed with. DYLog.init sets the encryption key (when the
 * init callback gives one) and the server type; the server type picks the sign key.
 */
public class DYLogEncryptionUtils {

    /**
     * The log server the app talks to; its ordinal is the index of the sign key.
     */
    public enum ServerType {
        RELEASE,
        TEST
    }

    public static String clientSys = "android";

    public static String encryptionKey = "";

    public static ServerType serverType = ServerType.RELEASE;

    public static void setEncryptionKey(String key) {
        encryptionKey = key;
    }

    /**
     * A null type keeps the current one.
     */
    public static void setServerType(ServerType type) {
        if (type != null) {
            serverType = type;
        }
    }

    /**
     * The app id sent with each signed request, the same value as the "aid" header.
     */
    public static String getAid() {
        return "android1";
    }

    public static int getSignKey() {
        return serverType.ordinal();
    }
}
