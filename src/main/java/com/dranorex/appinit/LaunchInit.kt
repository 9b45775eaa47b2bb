/*
 * Registers, as the app init keyed launch_init, the bottom tabs and three forever-observers on
 * shared launch and login event models. init first subscribes to H5 jumps, then calls initConfig
 * to add tabs and extra main-layout views to LaunchConfig, then subscribes to unread-message
 * counts and login state. Tabs are added in the order local, network, history, cast, settings,
 * each fragment coming from the home module through DYRouter. The observers use observeForever and
 * are never removed, so they stay attached for the life of the process.
 */
package com.dranorex.appinit

import android.app.Application
import android.os.Build
import android.os.Handler
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.dalroro.module.player.api.IPlayerProvider
import cn.dalroro.university.lib.launch.H5Model
import cn.dalroro.university.lib.launch.LaunchConfig
import cn.dalroro.university.lib.launch.LaunchEventModel
import cn.dalroro.university.lib.launch.LaunchStoreOwner
import com.evmeto.app.launch.R
import com.evmeto.init.common.app.AppInit
import com.evmeto.init.common.app.IAppInit
import com.evmeto.lib.base.DYEnvConfig
import com.evmeto.lib.dyrouter.api.DYRouter
import com.evmeto.sdk.user.UserInfoManager
import com.evmeto.sdk.user.viewmodel.LoginEvent
import com.evmeto.sdk.user.viewmodel.LoginStoreOwner
import com.dranorex.api.home.IModuleHomeApi
import com.dranorex.api.usercenter.IMessageProvider
import com.dranorex.api.usercenter.IModuleUserCenterProvider

@AppInit(initKey = "launch_init")
class LaunchInit : IAppInit {
    private fun initConfig() {
        val all = HashMap<String, Any>()
        all["type"] = 1
        all["splashScreenColor"] = "#FF1E1D2B"

        val normal = HashMap<String, String>();
        normal["splashScreenColor"] = "#FF1E1D2B"
        // Each addTab gets a label, an icon and a fragment from the home module, with an empty
        // trailing lambda; the home provider is looked up anew for every tab.
        LaunchConfig.addTab(
                "本地",
                R.drawable.tab_bottom_local,
                DYRouter.getInstance().navigation(IModuleHomeApi::class.java).getLocalFragment()
        ) {
        }

        LaunchConfig.addTab(
                "网络",
                R.drawable.tab_bottom_net,
                DYRouter.getInstance().navigation(IModuleHomeApi::class.java).getNetFragment()
        ) {
        }

        LaunchConfig.addTab(
                "历史",
                R.drawable.tab_bottom_history,
                DYRouter.getInstance().navigation(IModuleHomeApi::class.java).getHistoryFragment()
        ) {
        }
        //5.0以上才初始化投屏tab
        if (Build.VERSION.SDK_INT >= 21) {
            // SDK_INT 21 is Lollipop, so on API 20 or lower only four tabs are added.
            LaunchConfig.addTab(
                    "投屏",
                    R.drawable.tab_bottom_cast,
                    DYRouter.getInstance().navigation(IModuleHomeApi::class.java).getScreenCastFragment()
            ) {
            }
        }
        LaunchConfig.addTab(
                "设置",
                R.drawable.tab_bottom_settings,
                DYRouter.getInstance().navigation(IModuleHomeApi::class.java).getSettingsFragment()
        ) {
        }
        // If the user-center module does not resolve, mainLayoutViews keeps its value; otherwise
        // obtainExtraViews, given the application from DYEnvConfig, must return an ArrayList
        // because of the cast.
        val userModule = DYRouter.getInstance().navigation(IModuleUserCenterProvider::class.java)
        userModule?.apply {
            LaunchConfig.mainLayoutViews = obtainExtraViews(DYEnvConfig.application) as ArrayList<View>
        }
    }

    private val CONTENT_DETAIL = "contentDetail"

    override fun init(application: Application?) {
        // ViewModelProvider on the same owner and class yields one LaunchEventModel, so h5Jump
        // here and messageEvent below come from the same instance.
        ViewModelProvider(LaunchStoreOwner)
            .get(LaunchEventModel::class.java).h5Jump
            .observeForever(object : Observer<H5Model> {
                override fun onChanged(t: H5Model) {
                    handleH5Model(t)
                }

                private fun handleH5Model(model: H5Model) {
                    when {
                        model.dispatchType == CONTENT_DETAIL -> {
                        }
                        model.dispatchType == "detail" -> {
                        }
                    }

                    // The path comes from the model's map and may be null; the player starts only
                    // if application is non-null and the player provider resolves.
                    if (model.dispatchType == "openVideo") {
                        val map = model.map
                        val path = map["path"] as String?
                        application?.apply {
                            // Handler() binds to the looper of the thread running onChanged, which
                            // for LiveData observers is the main thread, so the 2000 ms post runs
                            // there.
                            Handler().postDelayed({
                                DYRouter.getInstance().navigation(IPlayerProvider::class.java)
                                    ?.startPlayerActivity(application, path)
                            }, 2000)
                        }
                    }
                }
            })
        initConfig()

        ViewModelProvider(LaunchStoreOwner)
            .get(LaunchEventModel::class.java).messageEvent
            .observeForever(object : Observer<Int> {
                // Null counts are dropped; only a count of exactly 5 with a logged-in user reaches
                // the message provider lookup.
                override fun onChanged(t: Int?) {
                    t?.apply {
                        handleUnreadCount(this)
                    }
                }

                private fun handleUnreadCount(unreadCount: Int?) {
                    when (unreadCount) {
                        5 -> {
                            if (UserInfoManager.getInstance().isLoggedIn()) {
                                DYRouter.getInstance().navigation(IMessageProvider::class.java)?.apply {

                                }

                            }

                        }
                    }
                }
            })

        ViewModelProvider(LoginStoreOwner)
            .get(LoginEvent::class.java).loginState
            .observeForever(object : Observer<Int> {
                // Null states are dropped before handleLoginState, and state 0 is the only value
                // matched.
                override fun onChanged(t: Int?) {
                    t?.apply {
                        handleLoginState(this)
                    }
                }

                private fun handleLoginState(loginStatus: Int?) {
                    when (loginStatus) {
                        0 -> {

                        }
                    }
                }
            })


    }

}
