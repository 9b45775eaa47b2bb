/*
 * Rx action that StartGeeTestDelegate.onError subscribes on the main thread. It turns the emitted
 * value into a fixed internal-error report, code -10001, on the delegate's public callback.
 */
package com.dalroro.sdk.bridge;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;

import rx.functions.Action1;

public class InternalErrorAction implements Action1 {
    public static PatchRedirect patchRedirect;

    public final StartGeeTestDelegate owner;

    public InternalErrorAction(StartGeeTestDelegate owner) {
        this.owner = owner;
    }

    public void handleInternalError(String value) {
        if (PatchProxy.proxy(new Object[]{value}, this, patchRedirect, false, 4071, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        // The received value is ignored, and the message never changes.
        owner.callback.onError(-10001, "内部错误");
    }

    @Override
    public void call(Object value) {
        if (PatchProxy.proxy(new Object[]{value}, this, patchRedirect, false, 4072, new Class[]{Object.class}, Void.TYPE).isSupport) {
            return;
        }
        // The cast relies on the emitted value being a String; onError emits "1".
        handleInternalError((String) value);
    }
}
