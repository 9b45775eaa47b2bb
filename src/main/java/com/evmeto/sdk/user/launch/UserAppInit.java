/*
 * Registers user-module startup under the init key user_init through the AppInit annotation; init
 * hands the Application to UserKit.init unless PatchProxy reports the call as handled, in which
 * case nothing else runs.
 */
package com.evmeto.sdk.user.launch;

import android.app.Application;

import com.evmeto.init.common.app.AppInit;
import com.evmeto.init.common.app.IAppInit;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.sdk.user.UserKit;

@AppInit(
        initKey = "user_init"
)
public class UserAppInit implements IAppInit {

    public static PatchRedirect patchRedirect;

    @Override
    public void init(Application app) {

        if (PatchProxy.proxy(new Object[]{app}, this, patchRedirect, false, 245, new Class[]{Application.class}, Void.TYPE).isSupport) {
            return;
        }

        UserKit.init(app);
    }
}
