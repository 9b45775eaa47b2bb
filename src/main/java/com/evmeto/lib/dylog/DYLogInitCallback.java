/*
 * Supplies the device id, app key, server type and optional encryption key that DYLog.init
 * validates and applies.
 */
package com.evmeto.lib.dylog;

import com.evmeto.lib.dylog.encryption.DYLogEncryptionUtils;
import com.evmeto.lib.huskar.base.PatchRedirect;

public interface DYLogInitCallback {
    PatchRedirect patchRedirect = null;

    long getExpireTime();

    String getDid();

    String getAppKey();

    DYLogEncryptionUtils.ServerType getServerType();

    String getEncryptionKey();
}
