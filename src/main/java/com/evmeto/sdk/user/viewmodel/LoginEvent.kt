package com.evmeto.sdk.user.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Login state for the whole process, kept in LoginStoreOwner: 0 after a login, 1 after a logout.
 */
class LoginEvent : ViewModel() {
    val loginState = MutableLiveData<Int>()
}
