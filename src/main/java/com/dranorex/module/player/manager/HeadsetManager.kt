/*
 * Turns wired-headset plug broadcasts and Bluetooth headset connection changes into pausePlay
 * calls on the wrapped player. register installs one receiver for both actions and stores the
 * player, and unregister removes the receiver and drops the player, so calls must come in that
 * order with the same context.
 */
package com.dranorex.module.player.manager

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import cn.obmetix.stellarplayer.wrap.EvlaRexWrap

/**
 * 监听有线耳机插拔及蓝牙耳机连接状态，通知播放引擎
 */
class HeadsetManager {

    /**
     * Plug state 0, or a Bluetooth headset profile reported disconnected, calls pausePlay(true).
     * Plug state 1, or a connected profile, calls pausePlay(false). Any other plug state is
     * ignored.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            if (intent?.action == Intent.ACTION_HEADSET_PLUG) {
                if (intent.hasExtra("state")) {
                    when (intent.getIntExtra("state", -1)) {
                        0 -> {
                            evlaRex?.pausePlay(true)
                        }
                        1 -> {
                            evlaRex?.pausePlay(false)
                        }
                    }
                }
            } else if (intent?.action == BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED) {
                // The state is read from the adapter, not from the intent extras. Connecting and
                // disconnecting states match neither branch and are ignored.
                val bAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

                if (BluetoothProfile.STATE_CONNECTED == bAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                    evlaRex?.pausePlay(false)
                } else if (bAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_DISCONNECTED) {
                    evlaRex?.pausePlay(true)
                }
            }
        }
    }

    private var evlaRex: EvlaRexWrap? = null

    fun register(context: Context, evlaRex: EvlaRexWrap?) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG)
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        context.registerReceiver(broadcastReceiver, intentFilter)

        // The player is stored after registering, so a broadcast handled before this line finds
        // evlaRex null and the null-checked calls skip it.
        this.evlaRex = evlaRex
    }

    fun unregister(context: Context) {
        // Android throws IllegalArgumentException if this receiver is not registered on that
        // context.
        context.unregisterReceiver(broadcastReceiver)

        this.evlaRex = null
    }
}
