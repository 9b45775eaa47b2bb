/*
 * Contract PatchExecutor uses to fetch patches by source type and to check Android and Flutter
 * archives before unpacking them.
 */
package com.evmeto.lib.huskar.core;

import android.content.Context;

public interface PatchManipulate
{
    /**
     * 校验安卓补丁
     */
    boolean verifyAndroidPatch(Context context, AndroidPatch p);

    /**
     * 校验flutter补丁
     */
    boolean verifyFlutterPatch(Context context, FlutterPatch p);

    /**
     * 按类型获取补丁
     */
    AllPatch fetchPatchList(Context context, PatchLoadCallback callback, int type);
}
