/*
 * Holds the speed string that PlayerSpeedTVView observes and applies.
 */
package com.dranorex.module.player.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PlayerSpeedTVViewModel : ViewModel() {

    val speedLiveData = MutableLiveData<String>()
}
