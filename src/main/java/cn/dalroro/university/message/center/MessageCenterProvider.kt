/*
 * Registered with the router through @Route, it implements IMessageProvider by starting
 * MessageCenterActivity with an explicit intent from the caller's context.
 */
package cn.dalroro.university.message.center

import android.content.Context
import android.content.Intent
import com.evmeto.lib.dyrouter.annotation.Route
import com.dranorex.api.usercenter.IMessageProvider

@Route
class MessageCenterProvider : IMessageProvider {

	override fun openMessage(context: Context) {
		context.startActivity(Intent(context, MessageCenterActivity::class.java))
	}
}
