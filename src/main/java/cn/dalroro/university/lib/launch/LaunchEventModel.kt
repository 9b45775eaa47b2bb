package cn.dalroro.university.lib.launch

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The launch module's events, shared through LaunchStoreOwner: each is one LiveData, whatever
 * module posts or observes it.
 */
class LaunchEventModel : ViewModel() {
    /** Set to 0 when the launcher dispatches its intent. */
    val launchDone = MutableLiveData<Int>()

    val openVideoEvent = MutableLiveData<OpenVideoModel>()

    val openInstallEvent = MutableLiveData<OpenInstallModel>()

    /** A link's route other than home, for the module that handles it. */
    val h5Jump = MutableLiveData<H5Model>()

    /** Posted by HomeActivity on each onCreate. */
    val homeEvent = MutableLiveData<Int>()

    /** HomeFragment's state: 5 view created, 6 destroyed, 7 resumed. */
    val homeFragmentState = MutableLiveData<Int>()

    val onSelectTabId = MutableLiveData<Int>()

    val onSelectTabIndex = MutableLiveData<Int>()

    val itemOnShowChange = MutableLiveData<ItemShowComplete>()

    val pageIndex = MutableLiveData<Int>()

    /** Unread message count. */
    val messageEvent = MutableLiveData<Int>()

    val tabBarVisible = MutableLiveData<Boolean>()
}
