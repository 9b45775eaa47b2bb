/*
 * Data for one message-center row: icon, label, badge count and a MessageCenterItemInfoType code.
 */
package cn.dalroro.university.message.center

import androidx.annotation.DrawableRes

data class MessageCenterItemInfo constructor(
		@DrawableRes val imageRes: Int, // 图片
		val text: String, // 标签
		val count: Int, // 角标数字
		val type: Int // 不同类型的item

)
