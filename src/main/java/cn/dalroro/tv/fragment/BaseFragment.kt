package cn.dalroro.tv.fragment

import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import com.evmeto.module.base.SoraFragment

abstract class BaseFragment : SoraFragment() {

    var viewCache: HashMap<Int, View?>? = null;

    /**
     * 是否需要维持焦点链，子类实现后重写此方法。
     *
     * @return 默认返回true
     */
    open fun isFocusChainEnabled(): Boolean = true

    /**
     * 是否需要捕获所有的子焦点，子类实现后重写此方法，返回true
     *
     * @return 默认返回false
     */
    open fun isFocusTrapped(): Boolean = false

    open fun handleKeyEvent(keyCode: Int, event: KeyEvent?): Boolean = false

    /**
     * Returns true only when FocusFinder found a view in that direction, and false when getView() is
     * not a ViewGroup or nothing is found. The requestFocus result is not checked.
     */
    open fun moveFocus(direction: Int): Boolean {
        val rootView = getView()
        if (rootView is ViewGroup) {
            val currentFocus = rootView.findFocus()
            val nextFocus = FocusFinder.getInstance().findNextFocus(getView() as ViewGroup?, currentFocus, direction)

            if (nextFocus != null) {
                nextFocus.requestFocus()
                return true
            }
        }
        return false
    }

    /**
     * 方向键按下时，将焦点移动到对应方向的下一个 View。
     */
    open fun dispatchDpadKey(keyCode: Int, event: KeyEvent?): Boolean {
        return when(keyCode) {
            KeyEvent.KEYCODE_DPAD_UP    -> moveFocus(View.FOCUS_UP)
            KeyEvent.KEYCODE_DPAD_DOWN  -> moveFocus(View.FOCUS_DOWN)
            KeyEvent.KEYCODE_DPAD_LEFT  -> moveFocus(View.FOCUS_LEFT)
            KeyEvent.KEYCODE_DPAD_RIGHT -> moveFocus(View.FOCUS_RIGHT)
            else -> false
        }
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * 以缓存优先的方式查找 View，避免重复的遍历。
     */
    open fun findCachedViewById(@IdRes id: Int): View? {
        // The cache map is created on the first lookup.
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        // Only non-null views are cached, so an id that is not found is searched again on every
        // call.
        return cache[id] ?: getView()?.findViewById<View>(id)?.also { cache[id] = it }
    }
    /**
     * The cache is cleared after super.onDestroyView() so later lookups search getView() again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
