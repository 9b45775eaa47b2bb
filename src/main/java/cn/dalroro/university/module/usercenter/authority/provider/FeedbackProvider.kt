package cn.dalroro.university.module.usercenter.authority.provider

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import com.dranorex.api.usercenter.IFeedbackProvider
import com.evmeto.lib.dyrouter.annotation.Route

@Route
class FeedbackProvider : IFeedbackProvider {

    /**
     * Opens the feedback screen, named by class so this provider loads even where that screen is
     * not part of the build.
     */
    override fun openFeedback(context: Context) {
        try {
            context.startActivity(Intent().setClassName(context, FEEDBACK_ACTIVITY))
        } catch (e: ActivityNotFoundException) {
            // The feedback screen is not part of this build.
        }
    }

    companion object {
        private const val FEEDBACK_ACTIVITY =
                "cn.dalroro.university.module.usercenter.authority.feedback.FeedbackActivity"
    }
}
