package cn.dalroro.university.lib.list

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Signals from list rows to their screen: listState when a row changed the list's state (a
 * selection), actionLiveData when a row asked for an action.
 */
class ListViewModel : ViewModel() {
    val listState = MutableLiveData<Int>()
    val actionLiveData = MutableLiveData<Int>()
}
