/*
 * Loads an AllPatch; the three constants are the source types PatchLoaderProxy selects on.
 */
package com.evmeto.lib.huskar.core;

import android.content.Context;

public interface PatchLoader
{
    int NET = 1;
    int LOCAL = 2;
    int MOCK = 3;

    /**
     * 从网络或者本地加载补丁
     */
    AllPatch load(Context context, PatchLoadCallback patchLoadCallback);
}
