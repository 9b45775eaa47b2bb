package com.dranorex.module.player.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Requests between the player's views: what the control bar should do, whether the seek preview,
 * the TV settings panel and the TV speed panel show, frame-step mode, back-play and dragging state.
 */
class PlayerControlViewModel : ViewModel() {
    val controlBarAction = MutableLiveData<ControlBarAction>()
    val previewVisible = MutableLiveData<Boolean>()
    val settingsTVVisible = MutableLiveData<Boolean>()
    val controlBarVisible = MutableLiveData<Boolean>()
    val controlLiveData = MutableLiveData<Boolean>()
    val frameMode = MutableLiveData<Boolean>()
    val seekingState = MutableLiveData<Boolean>()
}
