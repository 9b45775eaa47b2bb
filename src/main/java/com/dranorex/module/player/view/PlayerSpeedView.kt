/*
 * Shows a panel for choosing the player's playback speed, with six preset buttons and a custom
 * entry that opens SpeedSetDialog. Each choice goes through the same steps: it sets the speed on
 * evlaRexWrap, highlights the chosen preset, shows a toast, posts the value to the activity's
 * SpeedViewModel and reports it through PlayerDots. The panel's size and background follow the
 * orientation and are updated on attach and on each configuration change. setEvlaRexWrapFunc
 * restores the highlight and the posted speed from the wrap's current playSpeed. The panel is
 * closed through the shared PlayerFlipViewModel, not by hiding this view directly.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import cn.obmetix.stellarplayer.wrap.EvlaRexWrap
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.utils.DYDensityUtils
import com.evmeto.lib.utils.DYNumberUtils
import com.evmeto.lib.utils.ToastUtils
import com.evmeto.module.player.R
import com.dranorex.module.player.dialog.SpeedSetDialog
import com.dranorex.module.player.dot.PlayerDots

class PlayerSpeedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : PlayerBaseView(context, attrs, defStyleAttr) {

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null

    }

    /**
     * The panel itself, whose layout params and background drawable updateLayout replaces.
     */
    private var bgView: View? = null
    /**
     * This has no highlight state of its own, but it is the entry that gets focus when the current
     * speed matches no preset.
     */
    private var customSpeedView: TextView? = null
    /**
     * The six preset buttons, which resetTextColors and speedView must each list in full; a preset
     * added here but left out of either keeps a stale color or is never matched.
     */
    private var speed2View: TextView? = null
    private var speed15View: TextView? = null
    private var speed125View: TextView? = null
    private var speed1View: TextView? = null
    private var speed075View: TextView? = null
    private var speed05View: TextView? = null
    /**
     * The full-size area around the panel, where a tap closes the panel.
     */
    private var layoutView: View? = null

    init {
        // With attachToRoot set to true, the inflated views become children of this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.video_player_speed_view, this, true)

        bgView = findViewById(R.id.player_speed_bg)
        bgView?.setOnClickListener {
            // 防止底层点击事件
        }


        customSpeedView = findViewById<TextView>(R.id.video_speed_custom)?.apply {
            setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    // When the proxy reports isSupport, the handler returns at once and none of
                    // its body runs; every guarded method below has the same pattern.
                    if (PatchProxy.proxy(arrayOf<Any?>(v), this, patchRedirect, false, 4253, arrayOf<Class<*>>(View::class.java),
                            Void.TYPE).isSupport) {
                        return
                    }
                    // The flip state is cleared only when the context is a FragmentActivity,
                    // because ViewModelProvider needs an activity owner; in any other context the
                    // panel stays as it is while the dialog opens.
                    if (context is FragmentActivity) {
                        ViewModelProvider(context).get(PlayerFlipViewModel::class.java).flipState.value = PlayerFlipView.STATE_NONE
                    }
                    val customDialog = SpeedSetDialog(context)
                    customDialog.setEventCallBack(object : SpeedSetDialog.EventCallBack {
                        override fun onSpeedSet(speedString: String?) {
                            if (PatchProxy.proxy(arrayOf<Any?>(speedString), this, patchRedirect, false, 4647, arrayOf<Class<*>>(String::class.java),
                                    Void.TYPE).isSupport) {
                                return
                            }
                            // The typed text is turned into a float, and the toast shows that
                            // float, so an entry of "2" appears as "2.0X".
                            val speed = DYNumberUtils.parseFloat(speedString)
                            evlaRexWrap?.setPlaySpeed(speed)
                            // The colors are reset here, but no preset is set to the highlight
                            // color afterwards, so every preset keeps the plain color after a
                            // custom choice.
                            resetTextColors()
                            ToastUtils.show("${speed}X")
                            applySpeed(speed)
                            // The raw dialog string is reported here, not the parsed float.
                            PlayerDots.chooseSpeed(speedString)
                        }

                        // Cancelling the dialog changes nothing, so the speed and the highlight
                        // stay as they were.
                        override fun negativeEvent() {}

                    })
                    customDialog.show()

                }

            })
        }
        // Each preset handler runs the same steps with its own value: set the speed on the player,
        // reset the colors, highlight this button, show a toast, post the speed to the view model
        // and report the choice.
        speed2View = findViewById<TextView>(R.id.video_speed_2)?.apply {
            setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    if (PatchProxy.proxy(arrayOf<Any?>(v), this, patchRedirect, false, 4865, arrayOf<Class<*>>(View::class.java),
                            Void.TYPE).isSupport) {
                        return
                    }
                    evlaRexWrap?.setPlaySpeed(2.0f)
                    // The reset has to come before the highlight, or the highlight would be wiped
                    // at once and no button would be marked.
                    resetTextColors()
                    speed2View?.setTextColor(Color.parseColor("#488eee"))
                    ToastUtils.show("2.0X")
                    applySpeed(2.0f)
                    PlayerDots.chooseSpeed("2.0")
                }

            })
        }
        speed15View = findViewById<TextView>(R.id.video_speed_1_5)?.apply {
            setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    if (PatchProxy.proxy(arrayOf<Any?>(v), this, patchRedirect, false, 4768, arrayOf<Class<*>>(View::class.java),
                            Void.TYPE).isSupport) {
                        return
                    }
                    evlaRexWrap?.setPlaySpeed(1.5f)
                    resetTextColors()
                    speed15View?.setTextColor(Color.parseColor("#488eee"))
                    ToastUtils.show("1.5X")
                    applySpeed(1.5f)
                    PlayerDots.chooseSpeed("1.5")
                }

            })
        }
        speed125View = findViewById<TextView>(R.id.video_speed_1_25)?.apply {
            setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    if (PatchProxy.proxy(arrayOf<Any?>(v), this, patchRedirect, false, 4552, arrayOf<Class<*>>(View::class.java),
                            Void.TYPE).isSupport) {
                        return
                    }
                    evlaRexWrap?.setPlaySpeed(1.25f)
                    resetTextColors()
                    speed125View?.setTextColor(Color.parseColor("#488eee"))
                    ToastUtils.show("1.25X")
                    applySpeed(1.25f)
                    PlayerDots.chooseSpeed("1.25")
                }

            })
        }
        speed1View = findViewById<TextView>(R.id.video_speed_1)?.apply {
            setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    if (PatchProxy.proxy(arrayOf<Any?>(v), this, patchRedirect, false, 4596, arrayOf<Class<*>>(View::class.java),
                            Void.TYPE).isSupport) {
                        return
                    }
                    evlaRexWrap?.setPlaySpeed(1.0f)
                    resetTextColors()
                    speed1View?.setTextColor(Color.parseColor("#488eee"))
                    ToastUtils.show("1.0X")
                    applySpeed(1.0f)
                    PlayerDots.chooseSpeed("1.0")
                }

            })
        }
        speed075View = findViewById<TextView>(R.id.video_speed_0_75)?.apply {
            setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    if (PatchProxy.proxy(arrayOf<Any?>(v), this, patchRedirect, false, 4311, arrayOf<Class<*>>(View::class.java),
                            Void.TYPE).isSupport) {
                        return
                    }
                    evlaRexWrap?.setPlaySpeed(0.75f)
                    resetTextColors()
                    speed075View?.setTextColor(Color.parseColor("#488eee"))
                    ToastUtils.show("0.75X")
                    applySpeed(0.75f)
                    PlayerDots.chooseSpeed("0.75")
                }

            })
        }
        speed05View = findViewById<TextView>(R.id.video_speed_0_5)?.apply {
            setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    if (PatchProxy.proxy(arrayOf<Any?>(v), this, patchRedirect, false, 4275, arrayOf<Class<*>>(View::class.java),
                            Void.TYPE).isSupport) {
                        return
                    }
                    evlaRexWrap?.setPlaySpeed(0.5f)
                    resetTextColors()
                    speed05View?.setTextColor(Color.parseColor("#488eee"))
                    ToastUtils.show("0.5X")
                    applySpeed(0.5f)
                    PlayerDots.chooseSpeed("0.5")
                }

            })
        }

        // Tapping outside the panel closes it by setting flipState to STATE_NONE. The control bar is shown
        // only when the context is a FragmentActivity.
        layoutView = findViewById<View>(R.id.player_speed_layout)?.apply {
            setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    if (PatchProxy.proxy(arrayOf<Any?>(v), this, patchRedirect, false, 4481, arrayOf<Class<*>>(View::class.java),
                            Void.TYPE).isSupport) {
                        return
                    }
                    if (context is FragmentActivity) {
                        ViewModelProvider(context).get(PlayerFlipViewModel::class.java).flipState.value = PlayerFlipView.STATE_NONE
                        showControlBar()
                    }
                }

            })
        }

    }


    // 重置所有textview颜色
    private fun resetTextColors() {
        if (PatchProxy.proxy(emptyArray<Any?>(), this, patchRedirect, false, 4349, arrayOfNulls<Class<*>>(0),
                Void.TYPE).isSupport) {
            return
        }
        // customSpeedView is left out, so its color never changes.
        speed2View?.setTextColor(Color.parseColor("#f1f1f1"))
        speed15View?.setTextColor(Color.parseColor("#f1f1f1"))
        speed125View?.setTextColor(Color.parseColor("#f1f1f1"))
        speed1View?.setTextColor(Color.parseColor("#f1f1f1"))
        speed075View?.setTextColor(Color.parseColor("#f1f1f1"))
        speed05View?.setTextColor(Color.parseColor("#f1f1f1"))
    }

    private fun updateLayout() {
        if (PatchProxy.proxy(emptyArray<Any?>(), this, patchRedirect, false, 4353, arrayOfNulls<Class<*>>(0),
                Void.TYPE).isSupport) {
            return
        }
        // A size of 0 means match-constraints, so a side that is 0 stretches between the
        // constraints set below.
        val layoutParams = ConstraintLayout.LayoutParams(0, 0)
        // In landscape the panel is 250dp wide and fills the height between top and bottom, pinned
        // to the end edge. In portrait it fills the width between start and end, is 400dp tall and
        // is pinned to the bottom. The value 0 in the constraints is ConstraintLayout's PARENT_ID.
        if (isLandscape()) {
            // 正处横屏
            layoutParams.width = DYDensityUtils.dpToPx(250f)
            layoutParams.height = 0

            layoutParams.endToEnd = 0
            layoutParams.bottomToBottom = 0
            layoutParams.topToTop = 0
            bgView?.layoutParams = layoutParams
            bgView?.setBackgroundResource(R.drawable.video_flip_bg_l)
        } else {
            // 正处竖屏
            layoutParams.width = 0
            layoutParams.height = DYDensityUtils.dpToPx(400f)
            layoutParams.startToStart = 0
            layoutParams.endToEnd = 0
            layoutParams.bottomToBottom = 0
            bgView?.layoutParams = layoutParams
            bgView?.setBackgroundResource(R.drawable.video_flip_bg_p)
        }
    }

    /**
     * Posts the speed to the SpeedViewModel scoped to the hosting activity, so any observer in the
     * same activity gets the same instance. When the context is not a FragmentActivity, nothing is
     * posted.
     */
    private fun applySpeed(speed: Float) {
        if (PatchProxy.proxy(arrayOf<Any?>(speed), this, patchRedirect, false, 4354, arrayOf<Class<Float>>(Float::class.java),
                Void.TYPE).isSupport) {
            return
        }
        if (context is FragmentActivity) {
            ViewModelProvider(context as FragmentActivity).get(SpeedViewModel::class.java).speed.value = speed
        }
    }


    /**
     * The orientation can change while the view is detached, so the layout is recomputed on each
     * attach and not only on configuration changes.
     */
    override fun onAttachedToWindow() {
        if (PatchProxy.proxy(emptyArray<Any?>(), this, patchRedirect, false, 4352, arrayOfNulls<Class<*>>(0),
                Void.TYPE).isSupport) {
            return
        }
        super.onAttachedToWindow()
        updateLayout()
    }

    /**
     * updateLayout runs only after super has handled the change, so the layout follows the new
     * orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        if (PatchProxy.proxy(arrayOf<Any?>(newConfig), this, patchRedirect, false, 4351,
                arrayOf<Class<*>>(Configuration::class.java), Void.TYPE).isSupport) {
            return
        }
        super.onConfigurationChanged(newConfig)
        updateLayout()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // The remote starts on the speed playing, or on the custom entry for any other.
        if (visibility == VISIBLE) focusOption(speedView(evlaRexWrap?.playSpeed) ?: customSpeedView)
    }

    /** The preset button of this speed, or null for any other. */
    private fun speedView(speed: Float?): TextView? = when (speed) {
        // Matching uses exact float equality: a playSpeed of 1.25f selects speed125View, but 1.3f,
        // or a value that is merely close to a preset, falls through to null.
        1.0f -> speed1View
        0.5f -> speed05View
        0.75f -> speed075View
        1.5f -> speed15View
        1.25f -> speed125View
        2.0f -> speed2View
        else -> null
    }

    /**
     * Stores the wrap and brings the panel in line with the wrap's current speed: it clears all
     * highlights, posts the speed, then highlights the matching preset if there is one.
     */
    fun setEvlaRexWrapFunc(evlaRexWrap: EvlaRexWrap?) {
        if (PatchProxy.proxy(arrayOf<Any?>(evlaRexWrap), this, patchRedirect, false, 4350,
                arrayOf<Class<*>>(EvlaRexWrap::class.java), Void.TYPE).isSupport) {
            return
        }
        this.evlaRexWrap = evlaRexWrap
        val speed = evlaRexWrap?.playSpeed
        resetTextColors()
        // With a null wrap or a null playSpeed, 1.0f is posted, but speedView(null) returns null,
        // so no preset is highlighted; a playSpeed of 1.5f posts 1.5f and highlights speed15View.
        applySpeed(speed ?: 1.0f)
        speedView(speed)?.setTextColor(Color.parseColor("#488eee"))
    }

}
