/*
 * Holds the requested panel state code, shared through the activity's ViewModel scope.
 */
package com.dranorex.module.player.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PlayerFlipViewModel : ViewModel() {
    val flipState = MutableLiveData<Int>()
}
