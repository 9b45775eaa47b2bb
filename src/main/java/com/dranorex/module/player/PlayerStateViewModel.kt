package com.dranorex.module.player

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The player's state for the views of one VideoActivity: playState carries EvlaRexWrap's STATE_*
 * numbers, videoReady turns true once the video header has arrived (saved tracks and subtitles
 * are restored then).
 */
class PlayerStateViewModel : ViewModel() {
    val playState = MutableLiveData<Int>()
    val videoReady = MutableLiveData<Boolean>()
}
