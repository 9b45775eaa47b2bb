/*
 * Renders one playback speed option, reusing the settings option view holder with its own layout.
 * The label comes from subtitle and the selected state from checked. A click posts the option's
 * title key to the activity-scoped PlayerSpeedTVViewModel, so the context passed in must be a
 * FragmentActivity.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import cn.dalroro.university.lib.list.ListViewHolder
import com.evmeto.module.player.R

/**
 * 倍速设置
 */
class PlayerSpeedTVListItem() : ListItem {


    override fun getItemType(): Int {
        return 0
    }

    override fun createViewHolder(context: Context?, parent: ViewGroup?, type: Int): ListViewHolder {
        return PlayerSettingsTVDetailViewHolder(
                LayoutInflater.from(context).inflate(R.layout.video_player_settings_tv_speed_item, parent, false))
    }

    override fun bindViewHolder(context: Context?, holder: ListViewHolder?, position: Int, list: List<ListInfo>?) {
        val info = list?.get(position)
        if (holder is PlayerSettingsTVDetailViewHolder && info is PlayerSettingsTVDetailListInfo) {
            holder.textView?.text = info.subtitle
            holder.itemView.setOnClickListener {
                // Unlike the settings options, a click here notifies no outside listener and posts
                // no list state.
                ViewModelProvider(context as FragmentActivity).get(PlayerSpeedTVViewModel::class.java).speedLiveData.setValue(info.title)
            }
            holder.itemView.isSelected = info.checked
        }
    }

}
