/*
 * Renders one option of the TV player settings panel and applies it when clicked. bindViewHolder
 * fills the label from a PlayerSettingsTVDetailListInfo, shows the live brightness percentage for
 * the "brightnessSize" key, and copies the checked and enabled flags onto the item view. A click
 * first notifies the shared clickListener, then applySetting picks the matching activity-scoped
 * ViewModel by the option's title key. Every ViewModel comes from ViewModelProvider(activity), so
 * the player screen observing them shares the same instances.
 */
package com.dranorex.module.player.view

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import cn.dalroro.university.lib.list.ListViewHolder
import cn.dalroro.university.lib.list.ListViewModel
import com.evmeto.lib.utils.DYDeviceUtils
import com.evmeto.module.player.R
import kotlin.math.roundToInt

/**
 * 设置具体项目
 */
class PlayerSettingsTVDetailListItem(
        var clickListener: View.OnClickListener?) : ListItem {

    override fun getItemType(): Int {
        return 0
    }

    override fun createViewHolder(context: Context?, parent: ViewGroup?, type: Int): ListViewHolder {
        return PlayerSettingsTVDetailViewHolder(LayoutInflater.from(context).inflate(R.layout.video_player_settings_tv_detail_item, parent, false))
    }

    override fun bindViewHolder(context: Context?, holder: ListViewHolder?, position: Int, list: List<ListInfo>?) {
        val info = list?.get(position)
        // Only a PlayerSettingsTVDetailViewHolder paired with a PlayerSettingsTVDetailListInfo is
        // bound; any other pairing leaves the view unchanged.
        if (holder is PlayerSettingsTVDetailViewHolder && info is PlayerSettingsTVDetailListInfo) {
            holder.textView?.text = info.subtitle
            //处理亮度显示
            if (info.title == "brightnessSize") {
                // The brightness option replaces its label with the current screen brightness as a
                // whole percentage, for example 0.456 becomes 46; the context must be an Activity
                // here.
                holder.textView?.text = (DYDeviceUtils.getScreenBrightness(context as Activity) * 100).roundToInt().toString()
            }
            holder.itemView.apply {
                isSelected = info.checked
                // Disabled options can neither take focus nor be clicked.
                isFocusable = info.enabled
                isEnabled = info.enabled
                setOnClickListener { v ->
                    val title = info.title
                    // The outer listener runs before the setting is applied, so it gets the click
                    // before any ViewModel changes.
                    clickListener?.onClick(v)
                    applySetting(title, context as FragmentActivity, position)
                }
            }
        }
    }

    /**
     * title is the option key, not display text; position is the option's index in its row and is
     * used as the value only for the audio track and subtitle choices.
     */
    private fun applySetting(title: String, activity: FragmentActivity, position: Int) {
        when (title) {
            "audioTrack" -> ViewModelProvider(activity).get(SettingsTVAudioTrackViewModel::class.java).audioTrack.setValue(position)
            "subtitle" -> {
                ViewModelProvider(activity).get(SettingsTVSubtitleViewModel::class.java).subtitle.setValue(position)
            }
            "sizeWrap" -> ViewModelProvider(activity).get(SizeViewModel::class.java).size.setValue(PlayerMoreView.SIZE_WRAP)
            "sizeSixteenNine" -> ViewModelProvider(activity).get(SizeViewModel::class.java).size.setValue(PlayerMoreView.SIZE_16_9)
            "sizeFourThree" -> ViewModelProvider(activity).get(SizeViewModel::class.java).size.setValue(PlayerMoreView.SIZE_4_3)
            "sizeFill" -> ViewModelProvider(activity).get(SizeViewModel::class.java).size.setValue(PlayerMoreView.SIZE_FILL)
            "sizeStretching" -> ViewModelProvider(activity).get(SizeViewModel::class.java).size.setValue(PlayerMoreView.SIZE_STRETCHING)
            //亮度调整
            "brightnessIncrease" -> {
                var brightness = DYDeviceUtils.getScreenBrightness(activity)
                // Steps up by 0.1 and clamps at 1, for example 0.95 becomes 1.0; brightness is set
                // through DYDeviceUtils before it is posted, so observers see the applied level.
                brightness += 0.1f
                brightness = if (brightness >= 1f) 1f else brightness
                DYDeviceUtils.setScreenBrightness(activity, brightness)
                ViewModelProvider(activity).get(BrightViewModel::class.java).brightness.setValue(brightness)
            }
            "brightnessReduce" -> {
                var brightness = DYDeviceUtils.getScreenBrightness(activity)
                // Steps down by 0.1 and clamps at 0, for example 0.05 becomes 0.
                brightness -= 0.1f
                brightness = if (brightness <= 0f) 0f else brightness
                DYDeviceUtils.setScreenBrightness(activity, brightness)
                ViewModelProvider(activity).get(BrightViewModel::class.java).brightness.setValue(brightness)
            }
            "brightnessDefault" -> {
                DYDeviceUtils.setScreenBrightness(activity, 0.5f)
                ViewModelProvider(activity).get(BrightViewModel::class.java).brightness.setValue(0.5f)
            }
            //翻转
            "flipHor" -> ViewModelProvider(activity).get(FlipViewModel::class.java).flipLiveData.setValue(1)
            "flipVer" -> ViewModelProvider(activity).get(FlipViewModel::class.java).flipLiveData.setValue(2)
        }
        // Posted after every click, including keys not matched above.
        ViewModelProvider(activity).get(ListViewModel::class.java).listState.setValue(1)
    }
}
