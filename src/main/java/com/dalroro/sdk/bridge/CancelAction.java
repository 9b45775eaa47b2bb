/*
 * Rx action that StartGeeTestDelegate.onCancel subscribes on the main thread. When it receives the
 * emitted value, it reports code -10001 with a cancel message to the delegate's public callback.
 */
package com.dalroro.sdk.bridge;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;

import rx.functions.Action1;

public class CancelAction implements Action1 {
    public static PatchRedirect patchRedirect;

    public final StartGeeTestDelegate owner;

    public CancelAction(StartGeeTestDelegate owner) {
        this.owner = owner;
    }

    public void handleCancel(String value) {
        if (PatchProxy.proxy(new Object[]{value}, this, patchRedirect, false, 3893, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        // Uses the same code as InternalErrorAction, so only the message tells the two cases
        // apart.
        owner.callback.onError(-10001, "已取消");
    }

    @Override
    public void call(Object value) {
        if (PatchProxy.proxy(new Object[]{value}, this, patchRedirect, false, 3894, new Class[]{Object.class}, Void.TYPE).isSupport) {
            return;
        }
        // The cast relies on the emitted value being a String; onCancel emits "1".
        handleCancel((String) value);
    }
}
