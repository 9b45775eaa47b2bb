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
     * message centre and feedback, in Home's bottom-left corner. An ArrayList, because LaunchInit
     * casts the result to one.
     */
    override fun obtainExtraViews(context: Context): List<View> {
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.setBackgroundColor(Color.WHITE)
        // Home's main layout is a ConstraintLayout
        column.layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        }
        column.addView(MoreSettingsFactory.createMoreSettingItem(
                context, "互动消息", R.drawable.message_center_like, View.OnClickListener { v ->
            DYRouter.getInstance().navigation(IMessageProvider::class.java)?.openMessage(hostContext(v))
        }))
        column.addView(MoreSettingsFactory.createMoreSettingItem(
                context, "问题反馈", R.drawable.usercenter_feedback, View.OnClickListener { v ->
            DYRouter.getInstance().navigation(IFeedbackProvider::class.java)?.openFeedback(hostContext(v))
        }))
        return arrayListOf<View>(column)
    }

    /**
     * The rows are made with the application's context; screens are started from the context of
     * the screen they are laid over.
     */
    private fun hostContext(view: View): Context =
            view.rootView.findViewById<View>(android.R.id.content)?.context ?: view.context
}
