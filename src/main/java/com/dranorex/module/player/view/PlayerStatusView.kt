/*
 * Draws a player status strip with a clock, a network icon, a battery level and a charging
 * indicator. Construction inflates the layout, reads the starting charging and network state, and
 * creates the monitor and a repeating timer. Attaching to the window applies margins that depend
 * on orientation, registers the monitor and starts the timer; detaching undoes both. The timer
 * refreshes the clock and battery every five seconds, while MobileStatusMonitor callbacks push
 * network and power changes. Every network path ends in setNetState, and the charging flag is
 * shared by the first battery read, the power callback and updateBattery's choice of drawable.
 */
package com.dranorex.module.player.view

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.evmeto.lib.utils.DYDensityUtils
import com.evmeto.lib.utils.ToastUtils
import com.evmeto.lib.utils.handler.DYIMagicHandler
import com.evmeto.module.player.R
import com.evmeto.sdk.net.eventlistener.DYTelephonyManager
import com.orhanobut.logger.MasterLog
import com.dranorex.module.player.network.MobileStatusMonitor
import com.dranorex.module.player.viewmodel.PlayListViewModel

import java.util.Calendar
import java.util.TimeZone

/**
 * Acts as the MobileStatusMonitor holder itself, so the monitor it creates in initViews reports
 * straight back into the holder overrides below.
 */
class PlayerStatusView : ConstraintLayout, MobileStatusMonitor.Holder, DYIMagicHandler {

    companion object {
        const val TAG = "PlayerStatusView"
    }

    /**
     * The three mobile generations are kept apart here, but setNetState shows the same signal icon
     * for all of them.
     */
    enum class NetState {
        NONE, THREE_GENERATION, FOUR_GENERATION, FIVE_GENERATION, WIFI
    }

    var timeView: TextView? = null
    var netStatusView: ImageView? = null
    var batteryPercentView: TextView? = null
    var batteryProgress: ProgressBar? = null
    var batteryProgressBg: ImageView? = null
    var batteryProgressLayout: View? = null
    var chargingIcon: ImageView? = null
    private var mobileStatusMonitor: MobileStatusMonitor? = null
    /**
     * Created once in initViews and not started there; each attach restarts it and its ticks drive
     * the clock and battery refresh.
     */
    private var countDownTimer: StatusCountDownTimer? = null

    /**
     * Set at construction from the sticky battery broadcast and later by onPowerChanged;
     * updateBattery reads it to choose the drawable when the level is above 20.
     */
    private var charging: Boolean = false

    /**
     * Each constructor ends in initViews, so the views, starting states, monitor and timer all
     * exist before the view is attached.
     */
    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun updateChargingState() {
        val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Registering a null receiver only returns the last sticky ACTION_BATTERY_CHANGED intent,
        // without subscribing to later ones.
        val batteryStatus = context.registerReceiver(null, intentFilter)
        var plugged: Int? = null
        if (batteryStatus != null) {
            plugged = batteryStatus.getIntExtra(
                    BatteryManager.EXTRA_PLUGGED, -1)
        }
        MasterLog.d(TAG, "battery init status = $plugged")
        // Anything but 0 counts as charging: a missing broadcast (null) or a missing extra (-1)
        // also shows the icon, and only 0 hides it.
        charging = plugged == null || plugged != 0
        if (charging) {
            chargingIcon?.visibility = View.VISIBLE
        } else {
            chargingIcon?.visibility = View.GONE
        }
    }

    private fun updateNetworkState() {
        // 0: no network, 1: wifi, 2/3: 3G icon, 4: 4G, 5: 5G
        val netType = DYTelephonyManager.getNetworkType(context)
        // Codes outside 0 to 5 match no branch and leave the icon as the layout set it.
        when (netType) {
            0 ->
                setNetState(NetState.NONE)
            1 ->
                setNetState(NetState.WIFI)
            4 ->
                setNetState(NetState.FOUR_GENERATION)
            5 ->
                setNetState(NetState.FIVE_GENERATION)
            2, 3 ->
                setNetState(NetState.THREE_GENERATION)
        }
    }

    private fun initViews() {
        // Passing true adds the inflated children to this layout, so the findViewById calls below
        // resolve against them.
        LayoutInflater.from(context).inflate(R.layout.view_player_status, this, true)
        timeView = findViewById(R.id.time)
        netStatusView = findViewById(R.id.net_status_view)
        batteryPercentView = findViewById(R.id.battery_percent)
        batteryProgress = findViewById(R.id.battery_progress)
        batteryProgressBg = findViewById(R.id.battery_progress_bg)
        batteryProgressLayout = findViewById(R.id.battery_progress_layout)
        chargingIcon = findViewById(R.id.icon_charging)
        // Runs after chargingIcon is looked up, because the visibility change goes through that
        // field.
        updateChargingState()
        updateNetworkState()
        mobileStatusMonitor = MobileStatusMonitor(this)
        // Int.MAX_VALUE milliseconds is about 24.8 days, so with a 5000 ms interval the timer
        // keeps ticking every five seconds while the view stays attached.
        countDownTimer = StatusCountDownTimer(Int.MAX_VALUE.toLong(), 5000L)
    }

    private fun isLandscape() =
            context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Shows the mobile data usage toast only when the player is fullscreen or the current media
     * path starts with http; local paths outside fullscreen get no toast.
     */
    private fun warnMobileData() {
        if (PlayListViewModel.fullscreen ||
                PlayListViewModel.currentMedia?.path?.startsWith("http") == true) {
            ToastUtils.showToast("当前为移动网络，请注意流量消耗")
        }
    }

    inner class StatusCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * When the countdown runs out, the clock and battery stop refreshing until the next attach
         * restarts it.
         */
        override fun onFinish() {
        }

        override fun onTick(millisUntilFinished: Long) {
            updateTime()
            updateBattery()
        }
    }

    /**
     * Shows the percentage and fills the bar with it, choosing the drawable by level first and
     * charging second: at 15% layer1 is used even while charging; at 60% charging picks layer2 and
     * discharging picks layer3.
     */
    private fun updateBattery() {
        val batteryLevel = getBatteryLevel()
        batteryPercentView?.text = batteryLevel.toString()

        if (batteryLevel <= 20) {
            batteryProgress?.progressDrawable =
                    context.resources.getDrawable(R.drawable.battery_progress_layer1)
        } else {
            if (charging) {
                batteryProgress?.progressDrawable =
                        context.resources.getDrawable(R.drawable.battery_progress_layer2)
            } else {
                batteryProgress?.progressDrawable =
                        context.resources.getDrawable(R.drawable.battery_progress_layer3)
            }
        }
        batteryProgress?.progress = batteryLevel
    }

    /**
     * Called on attach and on every configuration change, so the margins follow the current
     * orientation.
     */
    private fun updateLayoutMargins() {
        // Both casts need the views to exist with ConstraintLayout params; a null view throws on
        // the cast to the non-null type.
        val batteryparams =
                batteryProgressLayout?.layoutParams as ConstraintLayout.LayoutParams
        if (isLandscape()) {
            batteryparams.marginEnd = DYDensityUtils.dpToPx(50f)
        } else {
            batteryparams.marginEnd = DYDensityUtils.dpToPx(16f)
        }
        batteryProgressLayout?.layoutParams = batteryparams
        val timeViewParams =
                timeView?.layoutParams as ConstraintLayout.LayoutParams
        // Landscape centres the time between both parent edges; portrait anchors it only to the
        // start edge with a 16 dp margin.
        if (isLandscape()) {
            timeViewParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            timeViewParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        } else {
            timeViewParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            timeViewParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
            timeViewParams.marginStart = DYDensityUtils.dpToPx(16f)
        }
        timeView?.layoutParams = timeViewParams
    }

    /**
     * The initial read and all monitor callbacks come through here to pick the icon.
     */
    private fun setNetState(state: NetState) {
        when (state) {
            NetState.WIFI -> {
                val wifiManager =
                        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifiManager.connectionInfo
                // RSSI is negative dBm, so its absolute value grows as the signal weakens: -45
                // gives 45 and wifi_level_3, -65 gives 65 and wifi_level_2, -80 gives
                // wifi_level_1.
                val level = Math.abs(wifiInfo.rssi)

                if (level < 50) {
                    netStatusView?.setImageResource(R.drawable.wifi_level_3)
                } else if (level < 70) {
                    netStatusView?.setImageResource(R.drawable.wifi_level_2)
                } else {
                    netStatusView?.setImageResource(R.drawable.wifi_level_1)
                }
            }
            NetState.FOUR_GENERATION,
            NetState.FIVE_GENERATION,
            NetState.THREE_GENERATION -> {
                netStatusView?.setImageResource(R.drawable.signal_4)
            }
            NetState.NONE -> {
                netStatusView?.setImageResource(R.drawable.net_state_none)
            }
        }
    }

    /**
     * Formats the current time as a zero-padded 24-hour HH:mm string; for example, 9:05 becomes
     * 09:05.
     */
    private fun updateTime() {
        val calendar = Calendar.getInstance()
        // The zone is fixed at GMT+8 and not taken from the device, so the shown hour ignores the
        // device's own time zone.
        calendar.timeZone = TimeZone.getTimeZone("GMT+8:00")
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        var hourStr = hour.toString()
        if (hour < 10) {
            hourStr = "0$hour"
        }
        var minuteStr = minute.toString()
        if (minute < 10) {
            minuteStr = "0$minute"
        }
        timeView?.text = "$hourStr:$minuteStr"
    }

    private fun getBatteryLevel(): Int {
        val batteryLevel: Int
        // Lollipop and newer read the percentage straight from BatteryManager; older versions work
        // it out from the sticky broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        } else {
            val iFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            val batteryStatus = ContextWrapper(context.applicationContext)
                    .registerReceiver(null, iFilter)
            val level = batteryStatus!!.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // Scales the raw level to a percentage with integer division: level 45 of scale 50
            // gives 90, and 7 of 9 gives 77.
            batteryLevel = level * 100 / scale
        }
        return batteryLevel
    }

    // ----------------------------------- MobileStatusMonitor.Holder begin -------------------------
    override fun getApplication(): Application {
        // Needs the view to be created with an Activity context; any other context fails this
        // cast.
        return (context as Activity).application
    }

    override fun onStatusChanged(status: MobileStatusMonitor.NetworkStatus) {
        // For mobile, the generation is read again from DYTelephonyManager; codes 0 and 1 there
        // keep the previous icon, and the data warning runs in every mobile case.
        if (status == MobileStatusMonitor.NetworkStatus.NETWORK_TYPE_WIFI) {
            setNetState(NetState.WIFI)
        } else if (status == MobileStatusMonitor.NetworkStatus.NETWORK_TYPE_MOBILE) {
            when (DYTelephonyManager.getNetworkType(context)) {
                4 ->
                    setNetState(NetState.FOUR_GENERATION)
                5 ->
                    setNetState(NetState.FIVE_GENERATION)
                2, 3 ->
                    setNetState(NetState.THREE_GENERATION)
            }
            warnMobileData()
        }
    }

    override fun onNetworkDisconnected() {
        setNetState(NetState.NONE)
    }

    override fun onNetworkTypeChanged(type: Int) {
        // Types 1 and 3 are handled as Wi-Fi and type 2 as mobile, the same way onStatusChanged
        // does it; any other type is ignored.
        when (type) {
            1, 3 -> {
                setNetState(NetState.WIFI)
            }
            2 -> {
                when (DYTelephonyManager.getNetworkType(context)) {
                    4 ->
                        setNetState(NetState.FOUR_GENERATION)
                    5 ->
                        setNetState(NetState.FIVE_GENERATION)
                    2, 3 ->
                        setNetState(NetState.THREE_GENERATION)
                }
                warnMobileData()
            }
        }
    }

    override fun onPowerChanged(isCharging: Boolean) {
        // The flag is set before updateBattery so that the drawable choice sees the new charging
        // state.
        charging = isCharging
        if (isCharging) {
            chargingIcon?.visibility = View.VISIBLE
        } else {
            chargingIcon?.visibility = View.GONE
        }
        updateBattery()
    }
    // ----------------------------------- MobileStatusMonitor.Holder end ---------------------------

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateLayoutMargins()
        mobileStatusMonitor?.register()
        // Cancelling before start makes each attach restart the countdown from its full length.
        countDownTimer?.cancel()
        countDownTimer?.start()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        updateLayoutMargins()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Matches the register and start in onAttachedToWindow, so nothing updates while the view
        // is detached.
        mobileStatusMonitor?.unregister()
        countDownTimer?.cancel()
    }
}
