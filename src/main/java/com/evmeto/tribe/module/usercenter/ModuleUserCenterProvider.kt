package com.evmeto.tribe.module.usercenter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.dranorex.api.usercenter.IFeedbackProvider
import com.dranorex.api.usercenter.IMessageProvider
import com.dranorex.api.usercenter.IModuleUserCenterProvider
import com.evmeto.lib.dyrouter.annotation.Route
import com.evmeto.lib.dyrouter.api.DYRouter
import com.evmeto.tribe.module.usercenter.utils.MoreSettingsFactory

@Route
class ModuleUserCenterProvider : IModuleUserCenterProvider {

    /**
     * The user centre's entries laid over Home: one light column of "more settings" rows, the
     * message centre and feedback, at the foot of Home's tab column and as wide as it, so that it
     * covers no page. An ArrayList, because LaunchInit casts the result to one.
     */
    override fun obtainExtraViews(context: Context): List<View> {
        val column = object : LinearLayout(context) {
            // LEFT from a page goes to the tab column, which offers its selected tab; the rows are
            // reached from the tabs with DOWN.
            override fun addFocusables(views: ArrayList<View>, direction: Int, focusableMode: Int) {
                if (direction != View.FOCUS_LEFT) {
                    super.addFocusables(views, direction, focusableMode)
                }
            }
        }
        column.orientation = LinearLayout.VERTICAL
        column.setBackgroundColor(Color.WHITE)
        // Home's main layout is a ConstraintLayout
        column.layoutParams = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = R.id.tab_layout
        }
        column.addView(MoreSettingsFactory.createMoreSettingItem(
                context, "互动消息", R.drawable.message_center_like, View.OnClickListener { v ->
            DYRouter.getInstance().navigation(IMessageProvider::class.java)?.openMessage(hostContext(v))
        }))
        column.addView(MoreSettingsFactory.createMoreSettingItem(
                context, "问题反馈", R.drawable.usercenter_feedback, View.OnClickListener { v ->
            DYRouter.getInstance().navigation(IFeedbackProvider::class.java)?.openFeedback(hostContext(v))
        }))
        for (i in 0 until column.childCount) {
            column.getChildAt(i).setBackgroundResource(R.drawable.usercenter_row_bg)
        }
        return arrayListOf<View>(column)
    }

    /**
     * The rows are made with the application's context; screens are started from the context of
     * the screen they are laid over.
     */
    private fun hostContext(view: View): Context =
            view.rootView.findViewById<View>(android.R.id.content)?.context ?: view.context
}
