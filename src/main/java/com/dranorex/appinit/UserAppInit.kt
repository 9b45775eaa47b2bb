package com.dranorex.appinit

import android.app.Application
import com.evmeto.init.common.app.AppInit
import com.evmeto.init.common.app.IAppInit
import com.evmeto.sdk.user.LoginHelper
import com.evmeto.sdk.user.UserInfoManager
import com.evmeto.sdk.user.UserKit

/**
 * Runs after the user SDK's own start: when someone is signed in, refreshes the tokens if they
 * have expired and fetches the user's info again, so the stored profile and the state listeners
 * are current. Nothing is asked when no one is signed in.
 */
@AppInit(initKey = "app_user_init")
class UserAppInit : IAppInit {
    override fun init(application: Application?) {
        if (!UserInfoManager.getInstance().isLoggedIn) {
            return
        }
        LoginHelper.getInstance().refreshTokenIfExpired()
        UserKit.fetchUserInfo(null)
    }
}
