/*
 * Holds one Boolean bookmark state as LiveData for observers.
 */
package com.dranorex.module.player.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class BookmarkModel : ViewModel() {

    val state = MutableLiveData<Boolean>()
}
