/*
 * Holds the current-time text that PlayerSpriteView observes per activity.
 */
package com.dranorex.module.player.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PlayerSpriteViewModel : ViewModel() {
    val timeLiveData = MutableLiveData<String>()
}
