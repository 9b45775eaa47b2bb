/*
 * Chooses a concrete loader by type code and forwards load to it, creating a fresh loader on every
 * call.
 */
package com.evmeto.lib.huskar.core;

import android.content.Context;

import com.evmeto.lib.huskar.core.local.LocalPatchLoader;
import com.evmeto.lib.huskar.core.mock.MockPatchLoader;
import com.evmeto.lib.huskar.core.net.NetworkPatchLoader;

public class PatchLoaderProxy implements PatchLoader {
    public int type;

    public PatchLoaderProxy(int type) {
        this.type = type;
    }

    @Override
    public AllPatch load(Context context, PatchLoadCallback patchLoadCallback) {
        PatchLoader patchLoader = null;
        // The cases use the literal values of NET, LOCAL and MOCK; any other type returns null
        // rather than throwing, which PatchExecutor's net path logs as a null patch.
        switch (this.type) {
            case 1:
                patchLoader = new NetworkPatchLoader();
                break;
            case 2:
                patchLoader = new LocalPatchLoader();
                break;
            case 3:
                patchLoader = new MockPatchLoader();
        }

        if (patchLoader == null) {
            return null;
        } else {
            return patchLoader.load(context, patchLoadCallback);
        }
    }
}
