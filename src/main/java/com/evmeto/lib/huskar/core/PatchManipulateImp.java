/*
 * Fetches through PatchLoaderProxy and verifies each archive by comparing the MD5 of the file at
 * its fixed LocalPatchCache path with the md5 the patch carries.
 */
package com.evmeto.lib.huskar.core;

import android.content.Context;

import com.evmeto.lib.huskar.core.local.LocalPatchCache;
import com.evmeto.lib.utils.DYMD5Utils;

import java.io.File;

public class PatchManipulateImp implements PatchManipulate
{
    @Override
    public AllPatch fetchPatchList(Context context, PatchLoadCallback patchLoadCallback, int type) {
        PatchLoaderProxy patchLoaderProxy = new PatchLoaderProxy(type);
        return patchLoaderProxy.load(context, patchLoadCallback);
    }

    @Override
    public boolean verifyAndroidPatch(Context context, AndroidPatch p)
    {
        // mock 补丁会走到这里
        if (p.isMock()) {
            return true;
        }

        File file = new File(LocalPatchCache.PATCH_LOCAL_PATH);
        // A missing file fails verification; the comparison is exact, case-sensitive string
        // equality.
        if (file.exists())
        {
            String actualMD5 = DYMD5Utils.getFileMD5(file);
            if (actualMD5.equals(p.getMd5()))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean verifyFlutterPatch(Context context, FlutterPatch p)
    {
        // The same check for the Flutter archive, with no mock shortcut.
        File file = new File(LocalPatchCache.PATCH_FLUTTER_LOCAL_PATH);
        if (file.exists())
        {
            String actualMD5 = DYMD5Utils.getFileMD5(file);
            if (actualMD5.equals(p.getMd5()))
            {
                return true;
            }
        }

        return false;
    }
}
