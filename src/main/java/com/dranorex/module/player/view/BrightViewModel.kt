/*
 * Shares a brightness value with observers as Float LiveData.
 */
package com.dranorex.module.player.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class BrightViewModel : ViewModel() {

    val brightness = MutableLiveData<Float>()
}
