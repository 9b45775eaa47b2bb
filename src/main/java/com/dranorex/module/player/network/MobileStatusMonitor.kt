/*
 * Watches connectivity and power broadcasts on the Application supplied by the holder and reports
 * them through Holder callbacks. register and unregister toggle one reusable receiver, guarded by
 * the registered flag. For each connectivity broadcast, the receiver classifies the active network
 * as Wi-Fi, mobile or none and updates status. It then compares the new type with pendingStatus,
 * the last connected type, to report type switches. Power broadcasts map to onPowerChanged.
 */
package com.dranorex.module.player.network

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.text.TextUtils
import com.orhanobut.logger.MasterLog

/**
 * 网络及电源状态监听器
 */
class MobileStatusMonitor(
        private val holder: Holder?
) {

    companion object {
        const val logTag = "HorizontalStatusMonitor"
        const val NETWORK_CHANGE_WIFI = 1
        const val NETWORK_CHANGE_NONE = 2
        const val NETWORK_CHANGE_MOBILE = 3

        /**
         * Calls the hidden getMobileDataEnabled method of ConnectivityManager by reflection. Any
         * exception, including the method being absent, is printed and yields false.
         */
        fun isMobileDataEnabled(context: Context): Boolean {
            var isMobileDataEnable = false
            try {
                val tm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val method = ConnectivityManager::class.java.getDeclaredMethod("getMobileDataEnabled")
                method.isAccessible = true
                isMobileDataEnable = method.invoke(tm) as Boolean
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return isMobileDataEnable
        }

    }

    private val application: Application?

    private var receiver: MyReceiver? = null

    /**
     * Set back to NETWORK_TYPE_NONE on every disconnect; isConnected reads this field.
     */
    private var status = NetworkStatus.NETWORK_TYPE_NONE

    /**
     * Last connected type. Unlike status, it is not reset on disconnect, so a Wi-Fi, then offline,
     * then mobile sequence still counts as a switch from Wi-Fi.
     */
    private var pendingStatus = NetworkStatus.NETWORK_TYPE_NONE

    /**
     * extraInfo of the last Wi-Fi network, compared to tell one Wi-Fi network from another.
     */
    private var wifiExtraInfo: String? = ""

    val isConnected: Boolean
        get() = status != NetworkStatus.NETWORK_TYPE_NONE

    private var registered: Boolean = false


    init {
        // With a null holder, application stays null, so register and unregister make no system
        // call and onReceive returns early.
        this.application = holder?.getApplication()
    }

    fun register() {
        // The flag prevents registering the receiver twice; the receiver instance is created once
        // and reused across register calls.
        if (!registered) {
            val filter = IntentFilter()
            //对应ConnectivityManager.CONNECTIVITY_ACTION
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            //对应WifiManager.WIFI_STATE_CHANGED_ACTION
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
            //电源插入拔出
            filter.addAction("android.intent.action.ACTION_POWER_CONNECTED")
            filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED")

            if (receiver == null) {
                receiver = MyReceiver()
            }
            application?.registerReceiver(receiver, filter)

            registered = true
        }

    }

    fun unregister() {
        // Skips when nothing is registered, so extra calls do nothing.
        if (receiver != null && registered) {
            application?.unregisterReceiver(receiver)
            registered = false
        }
    }

    enum class NetworkStatus {
        NETWORK_TYPE_NONE, NETWORK_TYPE_WIFI, NETWORK_TYPE_MOBILE
    }

    interface Holder {
        fun getApplication(): Application

        fun onStatusChanged(status: NetworkStatus)

        fun onNetworkDisconnected()

        fun onNetworkTypeChanged(networkType: Int)

        fun onPowerChanged(isPlugged: Boolean)
    }

    inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (TextUtils.isEmpty(action)) {
                return
            }

            if (holder == null) return

            // WIFI_STATE_CHANGED broadcasts match neither this branch nor the power branches, so
            // they trigger no callback.
            if (action == ConnectivityManager.CONNECTIVITY_ACTION) {
                val manager = application?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                if (manager != null) {
                    val info = manager.activeNetworkInfo
                    if (info != null && info.isConnected) {
                        val type = info.typeName

                        // -1 means there is no type switch to report. The first connection after
                        // start, with pendingStatus still NETWORK_TYPE_NONE, stays at -1.
                        var networkChanged = -1

                        if ("WIFI".equals(type, ignoreCase = true)) {
                            // Wi-Fi after Wi-Fi with a different extraInfo reports
                            // NETWORK_CHANGE_WIFI. Wi-Fi after mobile reports
                            // NETWORK_CHANGE_MOBILE. Wi-Fi after the same Wi-Fi reports nothing.
                            networkChanged = if (pendingStatus == NetworkStatus.NETWORK_TYPE_WIFI && !TextUtils.equals(wifiExtraInfo, info.extraInfo)) {
                                NETWORK_CHANGE_WIFI
                            } else if (pendingStatus == NetworkStatus.NETWORK_TYPE_MOBILE) {
                                NETWORK_CHANGE_MOBILE
                            } else {
                                -1
                            }
                            pendingStatus = NetworkStatus.NETWORK_TYPE_WIFI
                            wifiExtraInfo = info.extraInfo
                            status = NetworkStatus.NETWORK_TYPE_WIFI
                        } else if ("MOBILE".equals(type, ignoreCase = true)) {
                            // Mobile after Wi-Fi reports NETWORK_CHANGE_NONE; mobile after mobile
                            // reports nothing.
                            networkChanged = if (pendingStatus == NetworkStatus.NETWORK_TYPE_WIFI) {
                                NETWORK_CHANGE_NONE
                            } else {
                                -1
                            }
                            pendingStatus = NetworkStatus.NETWORK_TYPE_MOBILE
                            status = NetworkStatus.NETWORK_TYPE_MOBILE
                        }

                        if (networkChanged != -1) {
                            holder?.onNetworkTypeChanged(networkChanged)
                        }

                        // A connected network whose type is neither WIFI nor MOBILE leaves status
                        // as it was. Status can then still be NETWORK_TYPE_NONE here, and no
                        // status callback fires.
                        if (status != NetworkStatus.NETWORK_TYPE_NONE) {
                            holder?.onStatusChanged(status)
                        }

                    } else {
                        // pendingStatus and wifiExtraInfo are kept, so the next connection is
                        // compared with the network before this loss.
                        status = NetworkStatus.NETWORK_TYPE_NONE
                        holder?.onNetworkDisconnected()
                    }
                }
            }

            if (action == Intent.ACTION_POWER_CONNECTED) {//插入
                MasterLog.d(MobileStatusMonitor.logTag, "power connected")
                holder?.onPowerChanged(true)
            } else if (action == Intent.ACTION_POWER_DISCONNECTED) {//拔出
                MasterLog.d(MobileStatusMonitor.logTag, "power disconnected")
                holder?.onPowerChanged(false)
            }
        }

    }

}
