/*
 * Registers activity callbacks on the application when the model is made and unregisters them when
 * it is cleared. A start counter kept inside the callbacks turns activity starts and stops into
 * the two state values.
 */
package cn.dalroro.university.lib.launch.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evmeto.lib.base.DYEnvConfig

/**
 * Whether the app is in view: state is 1 when its first activity starts (foreground) and 2 when
 * its last one stops (background).
 */
class LifecycleViewModel : ViewModel() {
    val state = MutableLiveData<Int>()

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        private var started = 0

        override fun onActivityStarted(activity: Activity) {
            // The count goes up after the test, so only the step from 0 to 1 posts 1. A second
            // activity starting while the first is visible moves started from 1 to 2 and posts
            // nothing.
            if (started++ == 0) {
                state.value = 1
            }
        }

        override fun onActivityStopped(activity: Activity) {
            // The started > 0 guard keeps a stop with no matching start from taking the count
            // below zero. Going from 2 to 1 posts nothing; going from 1 to 0 posts 2.
            if (started > 0 && --started == 0) {
                state.value = 2
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    init {
        // With no application set, nothing is registered and state never changes.
        DYEnvConfig.application?.registerActivityLifecycleCallbacks(callbacks)
    }

    override fun onCleared() {
        DYEnvConfig.application?.unregisterActivityLifecycleCallbacks(callbacks)
    }
}
