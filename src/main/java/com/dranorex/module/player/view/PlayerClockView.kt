/*
 * Shows a list of timed-close options over the player and runs a countdown that shuts the player
 * when it ends. Tapping a row goes through onClockItemSelected to handleClockSelection, which
 * cancels the timer, starts it for a fixed length, or opens ClockSetDialog for a minute count.
 * ClockCountDownTimer writes the remaining milliseconds into the activity-scoped
 * PlayerClockViewModel and, on finish, calls onTimerFinished, which runs closePlayer. Only one
 * timer exists at a time, because startCountDown cancels the current one first, and detaching the
 * view also cancels it. Guarded methods return early when PatchProxy.proxy reports isSupport.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dalroro.university.lib.list.ListAdapter
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem

import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.utils.DYDensityUtils
import com.evmeto.lib.utils.DYNumberUtils
import com.evmeto.lib.utils.DYWindowUtils
import com.evmeto.lib.utils.ToastUtils
import com.evmeto.module.player.R
import com.dranorex.module.player.VideoActivity
import com.dranorex.module.player.dialog.ClockSetDialog
import com.dranorex.module.player.dot.PlayerDots
import com.dranorex.module.player.viewmodel.PlayListViewModel

class PlayerClockView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    PlayerBaseView(context, attrs, defStyleAttr) {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private var clockList: RecyclerView? = null
    /**
     * This is the same list object handed to ListAdapter in init; loadClockOptions refills it and
     * then notifies the adapter.
     */
    private var clockInfos = ArrayList<ListInfo>()
    /**
     * Background panel whose size, constraints and drawable updateLayoutParams switches by
     * orientation.
     */
    private var clockBgView: View? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.video_player_clock_view, this, true)
        setOnClickListener(object : OnClickListener {
            var patchRedirect: PatchRedirect? = null

            override fun onClick(v: View) {
                if (PatchProxy.proxy(
                        arrayOf<Any>(
                            v
                        ), this, patchRedirect, false, 4599, arrayOf<Class<*>>(
                            View::class.java
                        ), Void.TYPE
                    ).isSupport
                ) {
                    return
                }
                // A tap on the view resets flipState to STATE_NONE and shows the control bar; nothing
                // happens unless the context is a FragmentActivity.
                if (context is FragmentActivity) {
                    ViewModelProvider(context)[PlayerFlipViewModel::class.java].flipState.setValue(
                        PlayerFlipView.STATE_NONE
                    )
                    showControlBar()
                }
            }
        })

        clockBgView = findViewById<View>(R.id.player_clock_bg)

        clockList = findViewById(R.id.player_clock_list)

        clockList?.layoutManager = LinearLayoutManager(context)
        // A single ClockItem renders every row, and its listener passes the tapped row's ClockInfo
        // to onClockItemSelected.
        val itemList = ArrayList<ListItem>().apply {
            add(ClockItem(object: OnClockClickListener {
                var patchRedirect: PatchRedirect? = null

                override fun onClockClick(pos: Int, v: View, info: ClockInfo) {
                    if (PatchProxy.proxy(
                            arrayOf<Any>(
                                pos, v, info
                            ), this, patchRedirect, false, 4402, arrayOf<Class<*>>(
                                Integer.TYPE, View::class.java,
                                ClockInfo::class.java
                            ), Void.TYPE
                        ).isSupport
                    ) {
                        return
                    }
                    onClockItemSelected(this@PlayerClockView,context, info)
                }

            }))
        }
        clockList?.adapter = ListAdapter(context, itemList, clockInfos)
        // Fills the options right after the adapter is attached, so the list has rows by the time
        // it is first laid out.
        loadClockOptions()
    }

    /**
     * Does nothing unless the guard lets it through and the context is a FragmentActivity. It
     * starts VideoActivity, finishes the current activity, saves the played time through
     * PlayListViewModel, stops and disposes evlaRexWrap, and then shows a toast.
     */
    @Suppress("UNCHECKED_CAST")
    private fun closePlayer(context: Context) {
        if (!(PatchProxy.proxy(
                arrayOf<Any?>(
                    context
                ), this, PlayerClockView.patchRedirect, false, 4689, arrayOf(
                    Context::class.java
                ), Void.TYPE
            )).isSupport
        ) {
            if (context is FragmentActivity) {
                val intent = Intent(context, VideoActivity::class.java)
                context.startActivity(intent)
                context.finish()
                PlayListViewModel.savePlayedTime()
                evlaRexWrap?.stop()
                evlaRexWrap?.dispose()
                ToastUtils.showToast("已定时关闭")
                return
            }
        }
    }

    /**
     * Null whenever no countdown runs; startCountDown and cancelCountDown keep it in step with the
     * live timer.
     */
    private var countDownTimer: ClockCountDownTimer? = null
    private fun cancelCountDown(context: Context) {
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    context
                ), this, patchRedirect, false, 4691, arrayOf<Class<*>>(
                    Context::class.java
                ), Void.TYPE
            ).isSupport
        ) {
            return
        }
        // When countDownTimer is null this does nothing at all, not even the -1 write to
        // remainingTime.
        countDownTimer?.let {
            it.cancel()
            countDownTimer = null
            if (context is FragmentActivity) {
                // ViewModelProvider keyed on the activity hands every view in that activity the
                // same PlayerClockViewModel, so observers elsewhere see the -1 reset.
                ViewModelProvider(context)[PlayerClockViewModel::class.java].remainingTime.setValue(
                    -1L
                )
            }

        }
    }

    private fun startCountDown(context: Context, timeLeft: Long) {
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    context, java.lang.Long.valueOf(timeLeft)
                ), this, patchRedirect, false, 4690, arrayOf<Class<*>>(
                    Context::class.java, java.lang.Long.TYPE
                ), Void.TYPE
            ).isSupport
        ) {
            return
        }
        // A timeLeft of zero or less only cancels. For example, the 0 option, or a startPosition
        // of 0 from onAttachedToWindow, ends any running timer without starting another.
        if (timeLeft <= 0) {
            cancelCountDown(context);
            return;
        }

        // Cancelling first means two timers can never both reach closePlayer.
        cancelCountDown(context);
        countDownTimer =
            ClockCountDownTimer(
                context,
                timeLeft
            )
        // The timer ticks every 1000 ms, the interval passed in ClockCountDownTimer's constructor.
        countDownTimer?.start()
    }

    /**
     * Rebuilt on attach and on every configuration change, so the background follows orientation.
     * In landscape its width is the smaller of the two DYWindowUtils values; in portrait its
     * height is DYDensityUtils.dpToPx(400f).
     */
    private fun updateLayoutParams() {
        if (PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this,
                patchRedirect,
                false,
                4686,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        // A fresh LayoutParams replaces the old one each time, so constraints from the other
        // orientation do not linger; 0 in the constraint fields is ConstraintLayout's parent ID.
        val lp = ConstraintLayout.LayoutParams(0, 0)
        if (isLandscape()) {
            lp.width = Math.min(DYWindowUtils.getScreenWidth(), DYWindowUtils.getScreenHeight())
            // A height of 0 with top and bottom constraints stretches the panel over the parent's
            // full height, docked to the end edge.
            lp.height = 0
            lp.endToEnd = 0
            lp.bottomToBottom = 0
            lp.topToTop = 0
            clockBgView?.layoutParams = lp

            clockBgView?.setBackgroundResource(R.drawable.video_flip_bg_l)
        } else {
            // A width of 0 with start and end constraints spans the full width, with the panel
            // pinned to the bottom.
            lp.width = 0
            lp.height = DYDensityUtils.dpToPx(400f)
            lp.startToStart = 0
            lp.endToEnd = 0
            lp.bottomToBottom = 0
            clockBgView?.layoutParams = lp

            clockBgView?.setBackgroundResource(R.drawable.video_flip_bg_p)
        }
    }

    override fun onAttachedToWindow() {
        if (PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this,
                patchRedirect,
                false,
                4684,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        super.onAttachedToWindow()
        updateLayoutParams()

        // A null evlaRexWrap yields -1 and skips the resume. A startPosition of 0 passes this
        // check, but startCountDown then only cancels.
        if ((evlaRexWrap?.startPosition ?: -1L) >= 0) {
            startCountDown(context, evlaRexWrap?.startPosition ?: 0L)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(
                    newConfig
                ), this, patchRedirect, false, 4683, arrayOf<Class<*>>(
                    Configuration::class.java
                ), Void.TYPE
            ).isSupport
        ) {
            return
        }
        super.onConfigurationChanged(newConfig)
        updateLayoutParams()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Each time the view becomes visible, focusOption is applied to the clock list.
        if (visibility == VISIBLE) focusOption(clockList)
    }

    override fun onDetachedFromWindow() {
        if (PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this,
                patchRedirect,
                false,
                4685,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        super.onDetachedFromWindow()
        // Stops any running countdown once the view leaves the window, so closePlayer is not
        // reached afterwards, and resets remainingTime to -1 if a timer existed.
        cancelCountDown(context)
    }

    /**
     * Declared inner so onFinish can reach the outer view through this@PlayerClockView.
     * CountDownTimer calls onTick about every 1000 ms with the milliseconds left, then onFinish
     * once; a 30-minute run ticks near 1,800,000, then 1,799,000, and so on.
     */
    inner class ClockCountDownTimer(val context: Context, timeLeft: Long) :
        CountDownTimer(timeLeft, 1000) {
        var patchRedirect: PatchRedirect? = null
        override fun onFinish() {
            if (PatchProxy.proxy(
                    arrayOfNulls<Any>(0),
                    this,
                    patchRedirect,
                    false,
                    4729,
                    arrayOf<Class<*>>(),
                    Void.TYPE
                ).isSupport
            ) {
                return
            }
            // remainingTime goes to -1 before closePlayer runs, marking that no countdown is
            // active.
            if (context is FragmentActivity) {
                ViewModelProvider(context)[PlayerClockViewModel::class.java].remainingTime.setValue(
                    -1L
                )
            }
            onTimerFinished(this@PlayerClockView,context)
        }

        override fun onTick(ms: Long) {
            if (PatchProxy.proxy(
                    arrayOf<Any>(
                        ms
                    ), this, patchRedirect, false, 4728, arrayOf<Class<*>>(
                        java.lang.Long.TYPE
                    ), Void.TYPE
                ).isSupport
            ) {
                return
            }
            if (context is FragmentActivity) {
                // Publishes each tick's remaining milliseconds; nothing is written when the
                // context is not a FragmentActivity.
                ViewModelProvider(context)[PlayerClockViewModel::class.java].remainingTime.setValue(
                    ms
                )
            }
        }
    }

    private fun loadClockOptions() {
        if (PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this,
                patchRedirect,
                false,
                4687,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        // 0 turns the timer off, -1 asks the user for a custom duration
        val r = listOf(
            ClockInfo("不开启", 0L),
            ClockInfo("30分钟", 30 * 60 * 1000L),
            ClockInfo("1小时", 60 * 60 * 1000L),
            ClockInfo("2小时", 2 * (60 * 60 * 1000L)),
            ClockInfo("3小时", 3 * (60 * 60 * 1000L)),
            ClockInfo("自定义", -1L)
        )
        // Durations are in milliseconds, so the two-hour row is 2 * 3,600,000 = 7,200,000. The
        // list is emptied before adding, so a repeat call does not duplicate rows.
        clockInfos.clear()
        clockInfos.addAll(r)
        clockList?.adapter?.notifyDataSetChanged()


    }

    /**
     * Static entry points that forward to the private instance methods, used by the anonymous
     * listeners and ClockCountDownTimer. Each has its own PatchProxy guard, passing null as the
     * target and true where the instance guards pass false.
     */
    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null

        @Suppress("UNCHECKED_CAST")
        fun onTimerFinished(view: PlayerClockView, context: Context) {
            if (PatchProxy.proxy(
                    arrayOf<Any?>(
                        view, context
                    ), null as Any?, PlayerClockView.patchRedirect, true, 4692, arrayOf<Class<*>?>(
                        *arrayOf(
                            PlayerClockView::class.java, Context::class.java
                        )
                    ), Void.TYPE
                ).isSupport
            ) {
                return
            }
            view.closePlayer(context)
        }

        @Suppress("UNCHECKED_CAST")
        fun onClockItemSelected(view: PlayerClockView, context: Context, info: ClockInfo) {
            if ((PatchProxy.proxy(
                    arrayOf<Any?>(
                        view, context, info
                    ), null as Any?, PlayerClockView.patchRedirect, true, 4694, arrayOf<Class<*>?>(
                        *arrayOf(
                            PlayerClockView::class.java, Context::class.java, ClockInfo::class.java
                        )
                    ), Void.TYPE
                )).isSupport
            ) {
                return
            }
            view.handleClockSelection(context, info)
        }

        @Suppress("UNCHECKED_CAST")
        fun startCountDownFor(view: PlayerClockView, context: Context, millisUntilFinished: Long) {
            if (PatchProxy.proxy(
                    arrayOf<Any?>(
                        view, context, java.lang.Long.valueOf(millisUntilFinished)
                    ),
                    null as Any?,
                    PlayerClockView.patchRedirect,
                    true,
                    4693,
                    arrayOf<Class<*>?>(
                        *arrayOf(
                            PlayerClockView::class.java,
                            Context::class.java,
                            java.lang.Long.TYPE
                        )
                    ),
                    Void.TYPE
                ).isSupport
            ) {
                return
            }
            view.startCountDown(context, millisUntilFinished)
        }
    }

    /**
     * Chooses by timeLeft. A value of -1 opens ClockSetDialog, 0 cancels the timer, and any other
     * value starts a countdown of that many milliseconds. Each path reports the choice in minutes
     * to PlayerDots.chooseTime; the dialog path does this only later, inside onConfirm.
     */
    private fun handleClockSelection(context: Context, info: ClockInfo) {
        if (PatchProxy.proxy(
                arrayOf<Any>(context, info), this, PlayerClockView.patchRedirect, false, 4688, arrayOf(
                    Context::class.java,
                    ClockInfo::class.java
                ), Void.TYPE
            ).isSupport) {
            return
        }
        var timeLeft = info.timeLeft
        when(timeLeft) {
            -1L -> {
                // The dialog is only shown here. The countdown starts later in onConfirm, after
                // flipState below has already been reset.
                val dialog = ClockSetDialog(context)
                dialog.setCallBack(object: ClockSetDialog.EventCallBack {
                    var patchRedirect: PatchRedirect? = null

                    override fun onConfirm(text: String?) {
                        if (PatchProxy.proxy(
                                    arrayOf<Any?>(
                                            text
                                    ), this, patchRedirect, false, 4546, arrayOf<Class<*>>(
                                    String::class.java
                            ), Void.TYPE
                            ).isSupport) {
                            return
                        }
                        text?.let {
                            // the entered value is in minutes
                            val m = DYNumberUtils.parseLong(text)
                            // Values of 0 or below start nothing and leave any running timer as it
                            // was; an entry of 45 becomes 45 * 60 * 1000 = 2,700,000 ms.
                            if (m > 0) {
                                startCountDownFor(this@PlayerClockView,context, m * 60 * 1000)
                            }
                            // Reported with the raw entered text, even when no countdown was
                            // started.
                            PlayerDots.chooseTime(text)
                        }
                    }

                    // negativeEvent does nothing, so any running timer is left as it was.
                    override fun negativeEvent() {
                    }

                })
                dialog.show()
            }
            0L -> {
                cancelCountDown(context)
                PlayerDots.chooseTime("0")
            }
            else -> {
                startCountDown(context, info.timeLeft)
                // Converts milliseconds to whole minutes for reporting, so 3,600,000 / 1000 / 60
                // gives "60".
                PlayerDots.chooseTime("" + info.timeLeft / 1000 / 60)
            }
        }



        // Runs after every branch, including -1, where the dialog has only just been shown, and
        // only for a FragmentActivity context.
        if (context is FragmentActivity) {
            ViewModelProvider(context)[PlayerFlipViewModel::class.java].flipState.setValue(
                PlayerFlipView.STATE_NONE
            )
        }
    }
}
