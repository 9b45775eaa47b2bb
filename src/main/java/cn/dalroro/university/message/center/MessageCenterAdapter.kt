package cn.dalroro.university.message.center

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evmeto.lib.image.DYImageLoader
import com.evmeto.lib.image.view.DYImageView
import com.evmeto.tribe.module.usercenter.R
import com.google.android.material.badge.BadgeDrawable

class MessageCenterAdapter constructor(
		val context: Context,
		val list: List<MessageCenterItemInfo>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/**
	 * There is only one row type, so viewType is ignored. attachToRoot is false because
	 * RecyclerView attaches the row itself.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return MessageCenterViewHolder(LayoutInflater.from(context).inflate(
				R.layout.message_center_item, parent, false))
	}

	override fun getItemCount(): Int {
		return list.size
	}

	@SuppressLint("RestrictedApi")
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder,
	                              position: Int) {
		val info = list[position]
		// Only MessageCenterViewHolder rows get bound; any other holder is left as it is.
		if (holder is MessageCenterViewHolder) {
			val badgeDrawable = BadgeDrawable.create(context)
			badgeDrawable.setNumber(info.count)
			badgeDrawable.setBadgeGravity(Gravity.TOP or Gravity.END)
			badgeDrawable.setBackgroundColor(
					context.resources.getColor(R.color.cmm_red))
			badgeDrawable.setBadgeTextColor(
					context.resources.getColor(R.color.white))
			// Loads from a drawable resource id, not a URL.
			DYImageLoader.getInstance().loadImage(context, holder.image, info.imageRes)
			holder.text?.text = info.text
			// A new listener is set on every bind, so a recycled row reacts with its current info,
			// not the one it held before.
			holder.itemLayout?.setOnClickListener(object : View.OnClickListener {
				override fun onClick(v: View?) {
					when (info.type) {
						MessageCenterItemInfoType.TYPE_LIKE -> {
							// TODO: 推荐-给力
						}
						MessageCenterItemInfoType.TYPE_SYSTEM -> {
							// TODO: 系统消息
						}
						else -> {
						}
					}
				}
			})
		}
	}

	/**
	 * itemView!! throws on a null view. The child lookups stay nullable in case the layout lacks
	 * an id.
	 */
	class MessageCenterViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {

		val itemLayout: View? = itemView?.findViewById(R.id.message_center_item_layout)
		val image: DYImageView? = itemView?.findViewById(R.id.message_center_item_image)
		val text: TextView? = itemView?.findViewById(R.id.message_center_item_text)
	}
}
