package com.evmeto.lib.utils.handler;

import android.app.Activity;

/**
 * Makes DYMagicHandlers for an activity's owners, or for owners that live as long as the
 * application.
 */
public class DYMagicHandlerFactory {

    public enum Scope {
        USE_APPLICATION_HANDLER
    }

    public static <T extends DYIMagicHandler> DYMagicHandler<T> create(Activity activity, T owner) {
        return new DYMagicHandler<>(owner);
    }

    public static <T extends DYIMagicHandler> DYMagicHandler<T> create(Scope scope, T owner) {
        return new DYMagicHandler<>(owner);
    }
}
