/*
 * Inflates the home header layout into this FrameLayout and sends taps on its search group and
 * feedback button to other modules. The constructor inflates the layout, finds both views and
 * registers this view as their click listener, so onClick only sees those two ids. Each branch
 * asks DYRouter for a provider interface and passes it the view's context. A separate map, created
 * on first use, caches findViewById results by id until clearViewCache empties it.
 */
package com.dranorex.module.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import cn.dalroro.api.browser.IModuleBrowserApi
import com.evmeto.lib.dyrouter.api.DYRouter
import com.evmeto.module.home.R
import com.dranorex.api.usercenter.IFeedbackProvider

/**
 *@Description:   首页头部View
 */
class TVHeaderView : FrameLayout, View.OnClickListener {
    private var searchGroup: View? = null
    private var feedbackButton: View? = null

    @JvmOverloads
    constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        // Passing true for attachToRoot adds the inflated children to this view, which must happen
        // before the findViewById lookups below can find anything.
        LayoutInflater.from(context).inflate(R.layout.view_top_header, this, true)
        searchGroup = findViewById(R.id.search_group) as View?
        feedbackButton = findViewById(R.id.feedback_btn) as View?
        setClickListeners()
    }



    // 添加点击监听
    private fun setClickListeners() {
        searchGroup?.setOnClickListener(this)
        feedbackButton?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.search_group -> context?.run {
                DYRouter.getInstance().navigation(IModuleBrowserApi::class.java).openDocumentBrowser(this)
            }
            R.id.feedback_btn -> context?.run {
                DYRouter.getInstance().navigation(IFeedbackProvider::class.java).openFeedback(this)
            }

        }
    }

    private var viewCache: HashMap<Int, View?>? = null

    fun clearViewCache() {
        viewCache?.clear()
    }


    // 按id缓存findViewById的结果
    fun getCachedView(id: Int): View? {
        // A null lookup is stored too, but a stored null reads the same as a miss, so that id is
        // searched again on the next call.
        if (viewCache == null) viewCache = hashMapOf()
        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!!.put(id, view)
        }
        return view
    }
}
