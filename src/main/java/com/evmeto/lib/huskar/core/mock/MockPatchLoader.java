/*
 * Returns a fixed Android patch named "mock" with its mock flag set and no Flutter patch, without
 * reading storage, using the network or calling the callback.
 */
package com.evmeto.lib.huskar.core.mock;

import android.content.Context;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.AllPatch;
import com.evmeto.lib.huskar.core.AndroidPatch;
import com.evmeto.lib.huskar.core.PatchLoadCallback;
import com.evmeto.lib.huskar.core.PatchLoader;

public class MockPatchLoader implements PatchLoader {

    public static PatchRedirect patch$Redirect;

    @Override
    public AllPatch load(Context context, PatchLoadCallback callback) {
        AndroidPatch patch = new AndroidPatch();
        patch.setName("mock");
        patch.setMock(true);
        return new AllPatch(patch, null);
    }
}
