/*
 * Shares the chosen audio track number with observers as LiveData.
 */
package com.dranorex.module.player.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AudioTrackViewModel : ViewModel() {

    val selectedTrack = MutableLiveData<Int>()
}
