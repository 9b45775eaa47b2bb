/*
 * First page of a two-page cast hint. It inflates fragment_cast_hint1 and, when the right arrow is
 * tapped, asks the shared ChangePageInterface for page 1. Every method first passes its arguments
 * to PatchProxy.proxy and, when isSupport is set, returns that result or returns early, so the
 * local body runs only otherwise. A lazily built map caches views looked up by id and is emptied
 * when the view is destroyed.
 */
package cn.dalroro.p.cast.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.huskar.core.PatchProxyResult
import com.evmeto.module.base.SoraFragment
import com.evmeto.module.home.R

/**
 * desc: 投屏提示碎片页面
 */
class CastHint1Fragment(private var changePageInterface: ChangePageInterface?) : SoraFragment(),
    View.OnClickListener {
    /**
     * Id-to-view cache behind findCachedView; it stays null until the first lookup and is cleared,
     * not nulled, in onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun getPageName(): String {
        val customSoraPatchRedirect = patchRedirect12
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOfNulls<Any>(0),
            this,
            customSoraPatchRedirect,
            false,
            607,
            arrayOf<Class<*>>(),
            String::class.java
        )
        // The page name is the simple class name, CastHint1Fragment, unless the patch result
        // supplies one.
        return if (result.isSupport) {
            result.result as String
        } else CastHint1Fragment::class.java.simpleName
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        val customSoraPatchRedirect = patchRedirect12
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf(layoutInflater, viewGroup, bundle),
            this,
            customSoraPatchRedirect,
            false,
            605,
            arrayOf<Class<*>>(
                LayoutInflater::class.java,
                ViewGroup::class.java,
                Bundle::class.java
            ),
            View::class.java
        )
        // attachToRoot is false, so the returned view is not yet in viewGroup and the fragment
        // framework adds it.
        return if (result.isSupport) {
            result.result as View?
        } else layoutInflater.inflate(R.layout.fragment_cast_hint1, viewGroup, false)
    }

    fun getChangePageInterface(): ChangePageInterface? {
        return changePageInterface
    }

    /**
     * onClick reads the field on every tap, so a replacement listener takes effect on the next
     * tap.
     */
    fun setChangePageInterface(changePageInterface: ChangePageInterface?) {
        this.changePageInterface = changePageInterface
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        val customSoraPatchRedirect = patchRedirect12
        if (PatchProxy.proxy(
                arrayOf(view, bundle),
                this,
                customSoraPatchRedirect,
                false,
                606,
                arrayOf<Class<*>>(View::class.java, Bundle::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        super.onViewCreated(view, bundle)
        // Taps arrive in this fragment's onClick. If fragment_cast_hint1 lacks arrow_right,
        // findViewById returns null and this call throws.
        view.findViewById<View>(R.id.arrow_right).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        val customSoraPatchRedirect = patchRedirect12
        if (PatchProxy.proxy(
                arrayOf<Any?>(view),
                this,
                customSoraPatchRedirect,
                false,
                608,
                arrayOf<Class<*>>(View::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        if (view?.id == R.id.arrow_right) {
            // Requests index 1, the counterpart of CastHint2Fragment's changePage(0). With no
            // listener set, the tap does nothing.
            changePageInterface?.changePage(1)
        }
    }

    fun clearViews() {
        val customSoraPatchRedirect = patchRedirect12
        if (PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this,
                customSoraPatchRedirect,
                false,
                610,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        // This only empties the map; a later findCachedView refills it from whatever view is
        // current.
        viewCache?.clear()
    }

    fun findCachedView(i: Int): View? {
        val customSoraPatchRedirect = patchRedirect12
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf<Any>(Integer.valueOf(i)),
            this,
            customSoraPatchRedirect,
            false,
            609,
            arrayOf<Class<*>?>(Int::class.javaPrimitiveType),
            View::class.java
        )
        if (result.isSupport) {
            return result.result as View?
        }
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![Integer.valueOf(i)]
        // A cached null also counts as a miss, so an id absent from the layout is searched again
        // on every call.
        if (view == null) {
            // Before onCreateView or after the view is gone there is nothing to search, so null is
            // returned and nothing is cached.
            val rootView = getView() ?: return null
            view = rootView.findViewById<View>(i)

            viewCache!![Integer.valueOf(i)] = view
        }
        return view
    }

    override fun onDestroyView() {
        val customSoraPatchRedirect = patchRedirect12
        if (PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this,
                customSoraPatchRedirect,
                false,
                611,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        super.onDestroyView()
        // Runs after super so that entries pointing into the destroyed hierarchy are dropped and a
        // recreated view gets fresh lookups.
        clearViews()
    }

    companion object {
        /**
         * The constant `patchRedirect`.
         */
        @JvmField
        var patchRedirect12: PatchRedirect? = null
    }
}
