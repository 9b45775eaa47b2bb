/*
 * Base panel for player overlays: a FrameLayout that moves focus among its children with the
 * d-pad, shows or hides the player control bar through the activity-scoped PlayerControlViewModel,
 * and caches child lookups by id. onKeyDown maps the four d-pad keys to moveFocus, and every
 * successful move also shows the control bar. Subclasses call focusOption when a panel opens so
 * that remote users start on a sensible item. Each method first asks PatchProxy.proxy and, when
 * the result reports isSupport, returns that result instead of running its own body.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import cn.obmetix.stellarplayer.wrap.EvlaRexWrap
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.huskar.core.PatchProxyResult
import com.evmeto.lib.utils.DYDensityUtils

open class PlayerBaseView(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : FrameLayout(context, attrs, defStyleAttr) {

    var evlaRexWrap: EvlaRexWrap? = null
    var marginStartEnd: Int = DYDensityUtils.dpToPx(50f)
    private var viewCache: HashMap<Int, View?>? = null

    private fun updateEngineLayout(height: Int) {
        if (PatchProxy.proxy(arrayOf(height), this, patchRedirect, false, 4853, arrayOf(Int::class.java), Void.TYPE).isSupport) {
            return
        }
        // Passes 80dp converted to pixels, the given height, the companion's sharedValue and
        // false; nothing happens while evlaRexWrap is null.
        evlaRexWrap?.requestVideoThumbnail(DYDensityUtils.dpToPx(80f), height, sharedValue, false)
    }

    fun hideControlBar() {
        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 4855, arrayOf(), Void.TYPE).isSupport) {
            return
        }
        // Only an activity context can scope the ViewModel, so in any other context this does
        // nothing; ViewModelProvider on the activity hands every view of that activity the same
        // PlayerControlViewModel, so all panels drive one control bar.
        if (context is FragmentActivity) {
            val activity = context as FragmentActivity
            ViewModelProvider(activity).get(PlayerControlViewModel::class.java).controlBarAction.setValue(ControlBarAction.HIDE)
        }
    }

    fun isLandscape(): Boolean {
        val patchProxy: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 4856, arrayOf(), Boolean::class.java)
        if (patchProxy.isSupport) {
            return patchProxy.result as Boolean
        }
        val orientation: Int = context.resources.configuration.orientation
        return orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * The search starts from the focused child with this view as root, so focus never leaves the
     * panel; FOCUS_LEFT from the leftmost item finds nothing and returns false, leaving the key
     * event unconsumed.
     */
    open fun moveFocus(direction: Int): Boolean {
        val patchProxy: PatchProxyResult = PatchProxy.proxy(arrayOf(direction), this, patchRedirect, false, 4858, arrayOf(Int::class.java), Boolean::class.java)
        if (patchProxy.isSupport) {
            return patchProxy.result as Boolean
        }
        val focusView = findFocus()
        val nextView = FocusFinder.getInstance().findNextFocus(this, focusView, direction)
        nextView?.apply {
            requestFocus()
            showControlBar()
            return true
        }
        return false
    }

    /**
     * Gives the focus, once laid out, to the selected option among these views, or to the first,
     * so that a panel opened with the remote is used with it.
     */
    fun focusOption(options: View? = this) {
        options?.post {
            val views = options.getFocusables(View.FOCUS_DOWN)
            // Prefers the selected focusable, else the first; with no focusables nothing is
            // focused, and isShown drops the request if the panel was hidden before the posted
            // block ran.
            if (options.isShown) (views.firstOrNull { it.isSelected } ?: views.firstOrNull())?.requestFocus()
        }
    }

    fun onIndexChanged(index: Int) {

    }

    fun showControlBar() {
        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 4854, arrayOf(), Void.TYPE).isSupport) {
            return
        }
        if (context is FragmentActivity) {
            val activity = context as FragmentActivity
            ViewModelProvider(activity).get(PlayerControlViewModel::class.java).controlBarAction.setValue(ControlBarAction.SHOW)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val proxy: PatchProxyResult = PatchProxy.proxy(arrayOf(keyCode, event), this, patchRedirect, false, 4857, arrayOf(Int::class.java, KeyEvent::class.java), Boolean::class.java)
        return if (proxy.isSupport) {
            proxy.result as Boolean
        } else when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                moveFocus(View.FOCUS_LEFT)
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                moveFocus(View.FOCUS_DOWN)
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                moveFocus(View.FOCUS_RIGHT)
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                moveFocus(View.FOCUS_UP)
            }
            else -> false
        }
    }

    open fun findCachedView(viewId: Int): View? {
        val proxy: PatchProxyResult = PatchProxy.proxy(arrayOf(viewId), this, patchRedirect, false, 4859, arrayOf(Int::class.java), View::class.java)
        if (proxy.isSupport) {
            return proxy.result as View?
        }
        // The map is created on first use; Kotlin's getOrPut treats a stored null as missing, so
        // an id not found is searched again on every call, while a found view stays in the map
        // until clearCache.
        if (viewCache == null) viewCache = HashMap()
        val findViewById: View? = viewCache!!.getOrPut(viewId, {
            findViewById(viewId)
        })
        return findViewById
    }

    open fun clearCache() {
        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 4860, arrayOf(), Void.TYPE).isSupport) {
            return
        }
        viewCache?.clear()
    }


    companion object {
        private var patchRedirect: PatchRedirect? = null

        /**
         * A single value for all instances, read by updateEngineLayout; a supported proxy result
         * skips storing on set and replaces the stored value on get.
         */
        var sharedValue: Int = 0
            set(value) {
                if (PatchProxy.proxy(arrayOf(value), this, patchRedirect, false, 4862, arrayOf(Int::class.java), Void.TYPE).isSupport) {
                    return
                }
                field = value
            }
            get() {
                val patchProxy: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 4861, arrayOf(), Int::class.java)
                if (patchProxy.isSupport) {
                    return patchProxy.result as Int
                }
                return field
            }

    }

}
