/*
 * Integer codes for MessageCenterItemInfo.type, telling like entries from system entries.
 */
package cn.dalroro.university.message.center

class MessageCenterItemInfoType {
	companion object {
		const val TYPE_LIKE = 0X01
		const val TYPE_SYSTEM = 0X02
	}
}
