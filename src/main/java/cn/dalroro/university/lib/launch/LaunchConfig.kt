package cn.dalroro.university.lib.launch

import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import cn.dalroro.university.lib.launch.guide.GuideBean
import cn.dalroro.university.sdk.launch.R
import com.evmeto.lib.base.DYEnvConfig

/**
 * What the launcher and Home are built from: the guide pages, Home's tabs with their pages, the
 * extra views laid over Home, and the tab that is showing.
 */
object LaunchConfig {

    /** Guide pages; the guide is shown only when there are some. */
    @JvmField
    val guideList = ArrayList<GuideBean>()

    val homeItems = ArrayList<HomeItem>()

    var mainLayoutViews = ArrayList<View>()

    var currentIndex = 0

    fun isGuideEnabled() = guideList.isNotEmpty()

    /**
     * Adds a tab to Home: a focusable label with its icon above, showing the given page.
     * onAdded runs once the tab is in place.
     */
    fun addTab(text: String, iconRes: Int, fragment: Fragment?, onAdded: () -> Unit) {
        val view = TextView(DYEnvConfig.application)
        view.id = View.generateViewId()
        view.text = text
        view.gravity = Gravity.CENTER
        view.isFocusable = true
        view.setTextColor(ContextCompat.getColorStateList(view.context, R.color.tab_text))
        view.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0)
        homeItems.add(HomeItem(view, fragment, false, false, text))
        onAdded()
    }
}
