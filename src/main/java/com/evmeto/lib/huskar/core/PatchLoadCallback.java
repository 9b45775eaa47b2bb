/*
 * Receives the patch flow's Android apply and fetch results, tagged log lines, and caught
 * throwables with a location key.
 */
package com.evmeto.lib.huskar.core;

public interface PatchLoadCallback
{
    String getUid();

    String getNickName();


    void onPatchApplied(boolean success, AndroidPatch p);

    void onPatchFetched(boolean result, boolean isNet, AndroidPatch p);

    void logNotify(String message, String filterKey);

    void exceptionNotify(Throwable throwable, String keyName);

}
