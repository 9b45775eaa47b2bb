/*
 * Shows the guide screen. onCreate sets the layout and status bar style, then initView builds one
 * page per LaunchConfig.guideList entry and links a ViewPager to a CircleIndicator. Every entry
 * must be a GuideBean, because it is cast at each use. Only the last page shows the confirm
 * button, whose handler opens HomeActivity and closes this screen.
 */
package cn.dalroro.university.lib.launch.guide

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.dalroro.university.lib.launch.LaunchConfig
import cn.dalroro.university.lib.launch.home.HomeActivity
import cn.dalroro.university.sdk.launch.R
import com.dalroro.tribe.view.CircleIndicator
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.utils.DYStatusBarUtil
import com.evmeto.module.base.SoraActivity
import java.util.ArrayList

class GuidePageActivity : SoraActivity() {
    companion object {
        var patchRedirect: PatchRedirect? = null
    }

    private fun initView() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, patchRedirect, false, 3217, arrayOf<Class<*>>(), Void.TYPE).isSupport) return
        val directoryPager = findViewById<ViewPager>(R.id.guide_page_view_pager)
        val dotPager = findViewById<CircleIndicator>(R.id.guide_page_circle_indicator)
        val list = ArrayList<View>() as MutableList<View>
        // An empty guide list leaves the pager with no pages.
        val guideSize = LaunchConfig.guideList.size
        for (i in 0 until guideSize) {
            // Inflating with a null parent means the item root's own layout params are not
            // applied.
            val view = LayoutInflater.from(getContext()).inflate(R.layout.guide_page_item, null) as View
            val layoutRoot = view.findViewById<View>(R.id.guide_root_item)
            val shape = GradientDrawable()
            val color = intArrayOf((LaunchConfig.guideList[i] as GuideBean).startColor, (LaunchConfig.guideList[i] as GuideBean).endColor)
            shape.setColors(color)
            layoutRoot.setBackground(shape)
            val imgCenter = view.findViewById<ImageView>(R.id.guide_page_image_center)
            imgCenter.setImageResource((LaunchConfig.guideList[i] as GuideBean).centerImage)
            val btnConfirm = view.findViewById<TextView>(R.id.guide_page_confirm)
            // Only the final page makes its confirm button visible; earlier pages keep the
            // layout's visibility.
            if (i == LaunchConfig.guideList.size - 1) {
                btnConfirm.setVisibility(View.VISIBLE)
            }
            list.add(view)
        }
        val adapter = GuidePageAdapter(list)
        directoryPager.setAdapter(adapter)
        directoryPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Hides the dots on the last page and changes the unselected-dot resource only at
            // positions 0 and 1. Later positions keep the last one set. ViewPager does not report
            // the first page here, so entry 0's resource applies only after returning to page 0.
            override fun onPageSelected(position: Int) {
                // Inside this object, this is the listener, not the activity.
                if (PatchProxy.proxy(arrayOf(Integer.valueOf(position)), this, patchRedirect, false, 3204, arrayOf(Integer.TYPE), Void.TYPE).isSupport) return
                dotPager.setVisibility(if (position == list.size - 1) View.GONE else View.VISIBLE)
                if (position == 0) {
                    dotPager.setBackgroundUnSelectedResId((LaunchConfig.guideList[0] as GuideBean).circleColor)
                } else if (position == 1) {
                    dotPager.setBackgroundUnSelectedResId((LaunchConfig.guideList[1] as GuideBean).circleColor)
                }
            }
        })
        // Binds the indicator after the adapter and listener are in place, so it sees the filled
        // pager.
        dotPager.setViewPager(directoryPager)
    }

    fun onConfirmClick(v: View) {
        if (PatchProxy.proxy(arrayOf<Any?>(v), this, patchRedirect, false, 3218, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupport) return
        // Calling finish() after starting home means Back does not return to the guide.
        HomeActivity.start(this)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (PatchProxy.proxy(arrayOf<Any?>(savedInstanceState), this, patchRedirect, false, 3216, arrayOf<Class<*>>(Bundle::class.java), Void.TYPE).isSupport) return
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guide_page_activity)
        DYStatusBarUtil.setStatusBarStyle(getWindow(), true)
        initView()
    }

    override fun initToolbarViews() {}
    override fun setupToolbarLayout(layoutRes: Int) {}
}
