package com.dranorex.module.player.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Subtitle events of one VideoActivity: the chosen row (subtitle), a finished online search
 * (downloadState) and a loaded subtitle file (subtitlePath).
 */
class SubtitleViewModel : ViewModel() {
    val subtitle = MutableLiveData<Int>()
    val downloadState = MutableLiveData<Int>()
    val subtitlePath = MutableLiveData<String?>()
}
