/*
 * Fetches the online version config once at app init and copies two fields from its JSON detail
 * into the storage_bridge_kv store; request errors are ignored.
 */
package com.dranorex.appinit

import android.app.Application
import com.alibaba.fastjson.JSON
import com.evmeto.init.common.app.AppInit
import com.evmeto.init.common.app.IAppInit
import com.evmeto.lib.utils.DYKV
import com.evmeto.sdk.net.ServiceGenerator
import com.evmeto.sdk.net.bean.ErrorModel
import com.evmeto.sdk.net.callback.NewAPISubscriber
import com.dranorex.api.launch.DetailInfo
import com.dranorex.api.launch.OnlineVersionBean

@AppInit(initKey = "online_version_init")
class OnlineVersionInit : IAppInit {
    override fun init(application: Application?) {
        // ServiceGenerator builds the OnlineVersionApi client; subscribing starts the request, and
        // results reach onNext or onError.
        ServiceGenerator.create(OnlineVersionApi::class.java).getOnlineVersion().subscribe(object : NewAPISubscriber<OnlineVersionBean>() {

            private fun handleOnlineVersion(onlineVersionBean: OnlineVersionBean?) {
                onlineVersionBean?.apply {
                    // detail is a JSON string parsed by fastjson into DetailInfo; a null bean or a
                    // null parse result stores nothing.
                    val detailInfo = JSON.parseObject(
                        detail,
                        DetailInfo::class.java
                    ) ?: return
                    // Both values go to the same named store, under the keys qqShareUrl and
                    // huaweiUpdate.
                    val kv = DYKV.getInstance("storage_bridge_kv")
                    kv.putString(
                        "qqShareUrl",
                        detailInfo.qqShareUrl
                    )
                    kv.putString(
                        "huaweiUpdate",
                        detailInfo.huaweiUpdate
                    )
                }
            }

            override fun onNext(t: OnlineVersionBean?) {
                handleOnlineVersion(t)
            }

            override fun onError(errorCode: Int, message: String?, data: ErrorModel?) {

            }

        })
    }
}
