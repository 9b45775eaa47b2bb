/*
 * Serves a fixed list of prebuilt page views to a ViewPager. instantiateItem adds a position's
 * view to the container and returns that same view as the page key. isViewFromObject matches a
 * view to its key by equality, and destroyItem removes the view again. Every method and the setter
 * first offer the call to PatchProxy.proxy and use its result when isSupport is set.
 */
package cn.dalroro.university.lib.launch.guide

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy

/**
 * 引导页 适配器
 **/
class GuidePageAdapter(viewList: List<View>) : PagerAdapter() {
    companion object {
        var patchRedirect: PatchRedirect? = null
    }

    /**
     * 页卡实体list
     */
    var viewList: List<View> = viewList
        set(value) {
        // Assigning a list here does not notify the pager by itself.
        if (PatchProxy.proxy(arrayOf(value), this, patchRedirect, false, 3297, arrayOf(List::class.java), Void.TYPE).isSupport) return
        field = value
    }

    override fun getCount(): Int {
        val patchProxyResult = PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 3293,
                arrayOf(), Int::class.java)
        if (patchProxyResult.isSupport) {
            return patchProxyResult.result as Int
        } else {
            return viewList.size
        }

    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (PatchProxy.proxy(arrayOf(container, Integer.valueOf(position), obj), this, patchRedirect, false, 3295,
                arrayOf(ViewGroup::class.java, Integer.TYPE, Any::class.java), Void.TYPE).isSupport) return
        // Removes by position from the current list rather than using obj. It relies on the list
        // being unchanged since that page was added.
        container.removeView(viewList[position])
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val patchProxyResult = PatchProxy.proxy(arrayOf<Any>(container, Integer.valueOf(position)), this, patchRedirect, false, 3294, arrayOf<Class<*>>(ViewGroup::class.java, Integer.TYPE), Any::class.java)
        if (patchProxyResult.isSupport) return patchProxyResult.result
        container.addView(viewList[position])
        return viewList[position]
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        val patchProxyResult = PatchProxy.proxy(arrayOf<Any>(view, obj), this, patchRedirect, false, 3296, arrayOf<Class<*>>(View::class.java, Any::class.java), Boolean::class.java)
        if (patchProxyResult.isSupport) return patchProxyResult.result as Boolean
        return view == obj
    }
}
