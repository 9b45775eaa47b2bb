/*
 * Renders a seek bar with a title, the current time and the total time, and turns user moves of
 * the thumb into seeks on evlaRexWrap, which comes from PlayerBaseView. The constructor inflates
 * the layout and installs a change listener. When the context is a FragmentActivity, it also
 * observes three activity-scoped view models that push duration and position, outside progress
 * updates and the title. The duration becomes the bar's max, so progress and time share one scale,
 * and a position maps to a time as videoTimeLength * progress / max. The seekBarTracking flag is
 * shared by the listener and the observers: it decides whether a move seeks at once and whether
 * playback updates may move the thumb.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.module.player.R
import com.dranorex.module.player.dot.PlayerDots
import com.dranorex.module.player.utils.TimeFormatUtil

/**
 * Seek bar for the player. It shows the title and current/total time, and turns drags into seeks
 * on evlaRexWrap. State arrives through activity-scoped view models, so views in the same
 * FragmentActivity share it.
 */
class PlayerSeekBarView : PlayerBaseView {

    companion object {
        private var patchRedirect: PatchRedirect? = null
    }

    private var titleView: TextView? = null
    private var seekBar: SeekBar? = null
    private var currentPositionView: TextView? = null
    private var durationView: TextView? = null
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch, and also overwritten from
     * UpdateProgressInfo.finished; while it is true, thumb moves do not seek and seekBarInfo
     * updates leave the thumb where it is.
     */
    private var seekBarTracking = false

    constructor (context: Context) : this(context, null)
    constructor (context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The layout must be inflated into this view before the findViewById lookups that follow,
        // or they find nothing.
        LayoutInflater.from(context).inflate(R.layout.video_player_seek_bar, this, true)
        titleView = findViewById(R.id.video_player_title)
        seekBar = findViewById(R.id.video_seek_bar)
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            private var patchRedirect: PatchRedirect? = null
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Every method here first calls PatchProxy.proxy with its own id and argument
                // types, and returns without running its body when the result reports isSupport.
                if (PatchProxy.proxy(arrayOf(seekBar, progress, fromUser), this, patchRedirect, false, 4335, arrayOf(SeekBar::class.java, Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType), Void.TYPE).isSupport) {
                    return
                }
                // Programmatic setProgress calls, such as those from the observers below, arrive
                // with fromUser false and skip this whole block, so they never start a seek.
                if (fromUser) {
                    val evlaRex = evlaRexWrap?.videoTimeLength ?: 0L
                    val isEvlaRexAlive = evlaRex > 0
                    // With no known length there is nothing to map progress onto, so the method
                    // returns before even the change broadcast below.
                    if (evlaRex <= 0) {
                        return
                    }
                    // 有些情况下，拉流太快，seekbar 却没有set过相应的MAX，相差上千倍
                    val max = seekBar?.max ?: 1
                    // A max of 100 is the SeekBar default, and 1 is what applyDuration sets for a
                    // zero duration, so either one means the real length has not been applied yet;
                    // the max is refreshed before the division below uses it.
                    if (evlaRex > 0 && (max == 1 || max == 100)) {
                        // 有些情况下，拉流太快，seekbar 却没有set过相应的MAX，相差上千倍
                        updateDuration(evlaRex)
                    }
                    // Example: length 600000, progress 150000 and max 600000 give a target of
                    // 150000, because after the fix-up above progress and length are on the same
                    // scale.
                    val target = ((evlaRexWrap?.videoTimeLength ?: 0L) * progress) / max
                    currentPositionView?.text = TimeFormatUtil.formatTime(target.toDouble()) + "/"
                    if (isEvlaRexAlive) {
                        // Passes the position in thousandths of the bar: progress 300 of max 1200
                        // gives 250.
                        onIndexChanged((progress.toDouble() / max.toDouble() * 1000.0).toInt())
                    }
                    if (context is FragmentActivity) {
                        if (isEvlaRexAlive && seekBarTracking) {
                            // seekingState goes true only during a drag; onStopTrackingTouch sets
                            // it back to false.
                            ViewModelProvider(context).get(PlayerControlViewModel::class.java).seekingState.setValue(true)
                        }
                        // The published string includes the trailing slash added above.
                        ViewModelProvider(context).get(PlayerSpriteViewModel::class.java).timeLiveData.setValue(currentPositionView?.text?.toString())
                    }
                    // A key (D-pad LEFT/RIGHT on the focused bar) moves the thumb with no drag: it
                    // seeks at once, and the bars stay another 4 s.
                    if (!seekBarTracking) {
                        evlaRexWrap?.seek(target, false)
                        showControlBar()
                    }
                }

                if (context is FragmentActivity) {
                    // Published on every progress change, whether the user made it or not, so
                    // other views get the bar's width, progress and max; width falls back to 0 and
                    // max to 1 if the bar is missing.
                    ViewModelProvider(context).get(PlayerSeekBarViewModel::class.java).seekBarChangeInfo.setValue(PlayerSeekBarChangeInfo().apply {
                        this.width = seekBar?.width ?: 0
                        this.progress = seekBar?.progress ?: 0
                        this.max = seekBar?.max ?: 1
                    })
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                if (PatchProxy.proxy(arrayOf(seekBar), this, patchRedirect, false, 4336, arrayOf(SeekBar::class.java), Void.TYPE).isSupport) {
                    return
                }
                seekBarTracking = true
                if (context is FragmentActivity) {
                    // Keeps the control bar up for the whole drag; onStopTrackingTouch calls
                    // showControlBar when the drag ends.
                    ViewModelProvider(context).get(PlayerControlViewModel::class.java).controlBarAction.setValue(ControlBarAction.FOREVER_SHOW)
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (PatchProxy.proxy(arrayOf(seekBar), this, patchRedirect, false, 4337, arrayOf(SeekBar::class.java), Void.TYPE).isSupport) {
                    return
                }
                seekBarTracking = false
                val progress = seekBar?.progress ?: 1

                val max = seekBar?.max ?: 1

                // During a drag, onProgressChanged only updates the time text, so this single seek
                // on release is what moves playback; it uses the same length * progress / max
                // mapping.
                evlaRexWrap?.seek((evlaRexWrap?.videoTimeLength ?: 1L) * progress / max, false)
                if (context is FragmentActivity) {
                    showControlBar()
                    ViewModelProvider(context).get(PlayerControlViewModel::class.java).seekingState.setValue(false)
                }
                PlayerDots.clickTime()
            }
        })
        currentPositionView = findViewById(R.id.video_player_current_position)
        durationView = findViewById(R.id.video_player_duration)

        if (context is FragmentActivity) {
            // Observers are bound to the activity's lifecycle, not this view's; LiveData hands
            // over its latest value when the activity is active, so the bar starts from the
            // current state.
            ViewModelProvider(context).get(PlayerSeekBarViewModel::class.java).seekBarInfo.observe(context, object : Observer<Any> {
                private var patchRedirect: PatchRedirect? = null

                private fun applyInfo(info: PlayerSeekBarInfo) {
                    if (PatchProxy.proxy(arrayOf(info), this, patchRedirect, false, 4252, arrayOf(PlayerSeekBarInfo::class.java), Void.TYPE).isSupport) {
                        return
                    }
                    // During a drag only the max and the duration text follow playback, so the
                    // user's thumb position and time text are not overwritten.
                    if (seekBarTracking) {
                        updateDuration(info.duration)
                        return
                    }
                    updateDuration(info.duration)
                    currentPositionView?.text = TimeFormatUtil.formatTime(info.progress.toDouble()) + "/"
                    // This programmatic set fires onProgressChanged with fromUser false, which
                    // only broadcasts seekBarChangeInfo.
                    seekBar?.progress = info.progress.toInt()
                }

                override fun onChanged(o: Any?) {
                    if (PatchProxy.proxy(arrayOf(o), this, patchRedirect, false, 4251, arrayOf(Any::class.java), Void.TYPE).isSupport) {
                        return
                    }
                    applyInfo(o as PlayerSeekBarInfo)
                }
            })
            ViewModelProvider(context).get(UpdateProgressViewModel::class.java).updateProgress.observe(context, object : Observer<Any> {
                private var patchRedirect: PatchRedirect? = null

                private fun applyProgress(info: UpdateProgressInfo) {
                    if (PatchProxy.proxy(arrayOf(info), this, patchRedirect, false, 4490, arrayOf(UpdateProgressInfo::class.java), Void.TYPE).isSupport) {
                        return
                    }
                    // The finished flag decides whether a later user move seeks at once: while it
                    // is true, onProgressChanged leaves the seek to onStopTrackingTouch.
                    seekBarTracking = info.finished
                    seekBar?.progress = info.progress.toInt()
                    val max = seekBar?.max ?: 1

                    val evlaRex = evlaRexWrap?.videoTimeLength ?: 0L
                    if (evlaRex > 0 && (max == 1 || max == 100)) {
                        updateDuration(evlaRexWrap?.videoTimeLength ?: 0L)
                    }
                    // Same mapping as in onProgressChanged, so the time shown for an outside
                    // update matches what a drag to that progress would show.
                    val target = ((evlaRexWrap?.videoTimeLength ?: 0L) * info.progress.toInt()) / max
                    currentPositionView?.text = TimeFormatUtil.formatTime(target.toDouble()) + "/"

                    ViewModelProvider(context).get(PlayerSpriteViewModel::class.java).timeLiveData.setValue(currentPositionView?.text?.toString())
                }

                override fun onChanged(o: Any?) {
                    if (PatchProxy.proxy(arrayOf(o), this, patchRedirect, false, 4489, arrayOf(Any::class.java), Void.TYPE).isSupport) {
                        return
                    }
                    applyProgress(o as UpdateProgressInfo)
                }
            })
            ViewModelProvider(context).get(TitleViewModel::class.java).title.observe(context, object : Observer<Any> {
                private var patchRedirect: PatchRedirect? = null

                private fun showTitle(s: String?) {
                    if (PatchProxy.proxy(arrayOf(s), this, patchRedirect, false, 4505, arrayOf(String::class.java), Void.TYPE).isSupport) {
                        return
                    }
                    titleView?.text = s
                }

                override fun onChanged(o: Any?) {
                    if (PatchProxy.proxy(arrayOf(o), this, patchRedirect, false, 4504, arrayOf(Any::class.java), Void.TYPE).isSupport) {
                        return
                    }
                    // A null title clears the text.
                    showTitle(o as String?)
                }
            })
        }
    }


    /**
     * Every duration change in this view passes through here; applyDuration does the work.
     */
    private fun updateDuration(duration: Long) {
        if (PatchProxy.proxy(arrayOf(this, duration), null, patchRedirect, true, 4399, arrayOf(PlayerSeekBarView::class.java, Long::class.javaPrimitiveType), Void.TYPE).isSupport) {
            return
        }
        applyDuration(duration)
    }

    private fun applyDuration(duration: Long) {
        if (PatchProxy.proxy(arrayOf(duration), this, patchRedirect, false, 4396, arrayOf(Long::class.javaPrimitiveType), Void.TYPE).isSupport) {
            return
        }
        // The max is set to the duration itself, so progress is counted in the same units as time.
        seekBar?.max = duration.toInt()
        if (duration == 0L) {
            // A zero max would make the divisions by max in the listener and observers throw; 1
            // avoids that and is also one of the values treated as unset.
            seekBar?.max = 1
        }
        durationView?.text = TimeFormatUtil.formatTime(duration.toDouble())
    }

    override fun onAttachedToWindow() {
        if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 4397, arrayOf(), Void.TYPE).isSupport) {
            return
        }
        super.onAttachedToWindow()
        refreshLayout()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        if (PatchProxy.proxy(arrayOf(newConfig), this, patchRedirect, false, 4398, arrayOf(Configuration::class.java), Void.TYPE).isSupport) {
            return
        }
        super.onConfigurationChanged(newConfig)
        refreshLayout()
    }

    private fun refreshLayout() {
    }
}
