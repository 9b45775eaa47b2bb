/*
 * Hosts the cast screen: when the view is first created, one transaction puts a settings fragment
 * in the upper container and the first hint page in the lower one. The hint pages then call
 * changePage to swap the lower container's content. Both pages are made once, with this fragment,
 * and the same instances are reused for every swap.
 */
package cn.dalroro.p.cast.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evmeto.module.base.SoraFragment
import com.evmeto.module.home.R

/**
 * desc: 投屏页：上方是投屏设置（TVCastFragment），下方是两页投屏提示，提示页的箭头在两页间切换。
 */
class ScreenCastFragment : SoraFragment(), ChangePageInterface {

    /**
     * Each page gets this fragment as its ChangePageInterface, so its arrow can switch to the
     * other page.
     */
    private val hintPages = arrayOf<SoraFragment>(CastHint1Fragment(this), CastHint2Fragment(this))

    override fun getPageName(): String {
        return ScreenCastFragment::class.java.simpleName
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_screen_cast, viewGroup, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // After a restore the child fragment manager already holds the pages.
        if (childFragmentManager.findFragmentById(R.id.cast_setting_container) == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.cast_setting_container, TVCastFragment())
                .replace(R.id.cast_hint_container, hintPages[0])
                .commit()
        }
    }

    /**
     * Shows hint page index (0 or 1) in the hint area.
     */
    override fun changePage(index: Int) {
        // An index other than 0 or 1 does nothing, and so does a call after this fragment is
        // detached, when its child fragment manager can't be used.
        if (index !in hintPages.indices || !isAdded) {
            return
        }
        childFragmentManager.beginTransaction()
            .replace(R.id.cast_hint_container, hintPages[index])
            .commit()
    }
}
