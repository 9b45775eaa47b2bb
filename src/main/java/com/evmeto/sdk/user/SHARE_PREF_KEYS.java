package com.evmeto.sdk.user;

/**
 * Marks the user store (UserInfoManager) as a holder of shared-preference keys; the keys it
 * uses are written where they are read.
 */
public interface SHARE_PREF_KEYS {
}
