/*
 * Shows a horizontal row of playback speed choices for a TV player and applies whichever speed
 * string is posted to an activity-scoped PlayerSpeedTVViewModel. The row is built once at
 * construction from fixed entries. Each posted value sets the player speed, stores it in
 * SpeedViewModel, hides the control bar through PlayerControlViewModel, and moves the checked mark
 * to the entry whose title equals the posted string.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dalroro.university.lib.list.ListAdapter
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import com.evmeto.lib.utils.DYDensityUtils
import com.evmeto.module.player.R

class PlayerSpeedTVView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PlayerBaseView(context, attrs, defStyleAttr) {

    private var recyclerView: RecyclerView? = null

    /**
     * Passed to the adapter and later changed in place by onSpeedSelected to move the checked
     * mark.
     */
    private val listInfos: MutableList<ListInfo> = mutableListOf()

    init {
        // Inflates with attachToRoot true, so the layout's views become children of this view and
        // findViewById below can reach the list.
        LayoutInflater.from(context).inflate(R.layout.video_player_settings_tv_speed_view, this, true)
        recyclerView = findViewById(R.id.tv_player_setting_speed_recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Adds a 16 dp gap to the right of every item, including the last one.
                outRect.right = DYDensityUtils.dpToPx(16f)
            }
        })

        val listItems = ArrayList<ListItem>()
        listItems.add(PlayerSpeedTVListItem())

        listInfos.addAll(getListInfos())
        recyclerView?.adapter = ListAdapter(context, listItems, listInfos)

        // The observer, and with it every call to onSpeedSelected, exists only when the host is a
        // FragmentActivity. The view model is scoped to that activity, so any code in it that
        // posts to speedLiveData reaches this view.
        if(context is FragmentActivity){
            val viewModel = ViewModelProvider(context).get(PlayerSpeedTVViewModel::class.java)
            viewModel.speedLiveData.observe(context, object : Observer<String?> {

                override fun onChanged(t: String?) {
                    onSpeedSelected(t)
                }
            })
        }

    }

    // Applies the chosen speed, hides the control bar and marks the matching entry as checked
    private fun onSpeedSelected(t: String?) {
        // Unmatched strings, such as "1" instead of "1.0", change no speed but still hide the
        // control bar and uncheck every entry below. For "1.5", the player gets 1.5f,
        // SpeedViewModel.speed becomes 1.5f and only the entry titled "1.5" stays checked.
        when (t) {
            "0.25" -> {
                // If evlaRexWrap is null, the player speed is skipped, but SpeedViewModel is still
                // updated.
                evlaRexWrap?.setPlaySpeed(0.25f)
                ViewModelProvider(context as FragmentActivity).get(SpeedViewModel::class.java).speed.value = 0.25f
            }
            "0.5" -> {
                evlaRexWrap?.setPlaySpeed(0.50f)
                ViewModelProvider(context as FragmentActivity).get(SpeedViewModel::class.java).speed.value = 0.5f
            }
            "0.75" -> {
                evlaRexWrap?.setPlaySpeed(0.75f)
                ViewModelProvider(context as FragmentActivity).get(SpeedViewModel::class.java).speed.value = 0.75f
            }
            "1.0" -> {
                evlaRexWrap?.setPlaySpeed(1.0f)
                ViewModelProvider(context as FragmentActivity).get(SpeedViewModel::class.java).speed.value = 1f
            }
            "1.25" -> {
                evlaRexWrap?.setPlaySpeed(1.25f)
                ViewModelProvider(context as FragmentActivity).get(SpeedViewModel::class.java).speed.value = 1.25f
            }
            "1.5" -> {
                evlaRexWrap?.setPlaySpeed(1.50f)
                ViewModelProvider(context as FragmentActivity).get(SpeedViewModel::class.java).speed.value = 1.5f
            }
            "2.0" -> {
                evlaRexWrap?.setPlaySpeed(2.0f)
                ViewModelProvider(context as FragmentActivity).get(SpeedViewModel::class.java).speed.value = 2f
            }
        }
        val viewModel =
            ViewModelProvider(
                context as FragmentActivity
            )[PlayerControlViewModel::class.java]
        viewModel.controlBarVisible.value = false

        listInfos.forEach {
            if (it is PlayerSettingsTVDetailListInfo) {
                // Titles hold the same strings that the when above matches, so they act as the
                // selection keys.
                it.checked = it.title == t
            }
        }
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    private fun getListInfos(): List<ListInfo> {

        val temp: MutableList<ListInfo> = mutableListOf()

        val speedStr05 = "0.5倍"
        val speedStrList = listOf(
            PlayerSettingsTVDetailListInfo().apply {
                // Subtitle is the shown label; title is the key compared against posted speeds.
                subtitle = speedStr05
                title = "0.5"
            },
            PlayerSettingsTVDetailListInfo().apply {
                subtitle = "0.75倍"
                title = "0.75"
            },
            PlayerSettingsTVDetailListInfo().apply {
                subtitle = "1.0倍"
                title = "1.0"
                // 1.0 starts checked as the default until a value is posted.
                checked = true
            },
            PlayerSettingsTVDetailListInfo().apply {
                subtitle = "1.25倍"
                title = "1.25"
            },
            PlayerSettingsTVDetailListInfo().apply {
                subtitle = "1.5倍"
                title = "1.5"
            },
            PlayerSettingsTVDetailListInfo().apply {
                subtitle = "2.0倍"
                title = "2.0"
            }
        )
        temp.addAll(speedStrList)
        return temp
    }
}
