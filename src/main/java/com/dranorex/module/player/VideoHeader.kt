/*
 * ViewModel holding one integer LiveData, returned mutable so callers can both observe and post.
 */
package com.dranorex.module.player

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class VideoHeader : ViewModel() {
    private val headerLiveData = MutableLiveData<Int>()
    fun getHeaderLiveData() : MutableLiveData<Int>{return headerLiveData}

}
