/*
 * Renders one playlist entry for a ListAdapter list: createViewHolder inflates the row, and
 * bindViewHolder fills it from the PlaylistInfo at the given position. Taps on the row or on its
 * delete button pass that position to the OnPlaylistItemClickListener given to the constructor,
 * and each tap is followed by a PlayerDots call. The row's selected flag sets its text colours,
 * indicator icon and view selection state.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import cn.dalroro.university.lib.list.ListViewHolder
import com.evmeto.lib.utils.DYDensityUtils
import com.evmeto.module.player.R
import com.evmeto.tribe.lib.util.TribeUtil
import com.dranorex.module.player.dot.PlayerDots
import com.dranorex.module.player.manager.MediaCoverManager
import com.dranorex.module.player.utils.TimeFormatUtil

class PlayListItem(private val onClickListener: OnPlaylistItemClickListener) : ListItem {

    override fun getItemType(): Int {
        return 0
    }

    override fun createViewHolder(
        context: Context?,
        parent: ViewGroup?,
        viewType: Int
    ): ListViewHolder {
        // The row is inflated without a parent, so its root gets no layout params from the list at
        // inflation time.
        val view = LayoutInflater.from(context).inflate(R.layout.video_playlist_item, null, false)
        return PlaylistViewHolder(view)
    }

    override fun bindViewHolder(
        context: Context?,
        holder: ListViewHolder?,
        position: Int,
        list: MutableList<ListInfo>?
    ) {
        // A null list gives null here, and an entry or holder of any other type fails the check,
        // so the row is left unbound.
        val listInfo = list?.get(position)
        if (listInfo is PlaylistInfo && holder is PlaylistViewHolder) {
            holder.playItemView.setOnClickListener {
                onClickListener.onItemClick(position, it)
                PlayerDots.clickVideoOne()
            }
            holder.apply {
                playItemName.text = listInfo.mediaModel?.name
                // A missing model or duration is treated as 0.0 before formatting.
                durationView.text = TimeFormatUtil.formatDuration(listInfo.mediaModel?.duration?.toDouble() ?: 0.0)
                deleteView.setOnClickListener {
                    onClickListener.onItemDelete(position)
                    PlayerDots.clickVideoDelete()
                }

                // The cover is stored as a Base64-encoded image
                val cover =
                    MediaCoverManager.getCover(listInfo.mediaModel?.path)
                // isEmpty is true for null as well as for an empty string, so media with no stored
                // cover shows the placeholder.
                if (TextUtils.isEmpty(cover)) {
                    playItemCover.setImageResource(R.drawable.icon_cover_placeholder)
                } else {
                    val decode = Base64.decode(cover, Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)
                    playItemCover.setImageBitmap(TribeUtil.processBitmap(bitmap))
                }

                // When selected, the name and duration share one colour; when not selected, they
                // use different colours.
                playItemName.setTextColor(if (listInfo.selected) Color.parseColor("#2b7dff") else Color.parseColor(
                    "#E6ffffff"
                ))
                durationView.setTextColor(if (listInfo.selected) Color.parseColor("#2b7dff") else Color.parseColor(
                    "#FF8493AB"
                ))
                playItemIcon.visibility = if (listInfo.selected) View.VISIBLE else View.GONE
                playItemView.isSelected = listInfo.selected
                // The radius is 6 dp converted to pixels, for example 18 px at a density of 3.
                playItemCover.radius = DYDensityUtils.dpToPx(6f)
            }

        }

    }
}
