/*
 * Builds the player's top control bar, with a back button, title, menu, subtitle and audio-track
 * buttons, and a download-speed label. Each option button writes a panel state into the
 * activity-scoped PlayerFlipViewModel and then posts HIDE to PlayerControlViewModel, so the
 * controls close as the chosen panel opens. The title comes from TitleViewModel and, on attach,
 * from PlayListViewModel.currentMedia, and both paths switch music mode. While attached, the view
 * listens to StellarBTManager and updates the speed label from torrent alerts for the playing
 * file, then unregisters on detach.
 */
package com.dranorex.module.player.view

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cn.obmetix.stellarplayer.wrap.StellarBTManager
import cn.obmetix.stellarplayer.wrap.StellarBtListener

import com.dalroro.playenginesdk.BTBusiness
import com.evmeto.lib.base.DYEnvConfig
import com.evmeto.lib.dyrouter.api.DYRouter
import com.evmeto.lib.utils.DYDensityUtils
import com.evmeto.lib.utils.DYWindowUtils
import com.evmeto.module.player.R
import com.evmeto.ybimagepicker.ImageUtil
import com.dranorex.api.home.IModuleHomeApi
import com.dranorex.module.player.dot.PlayerDots
import com.dranorex.module.player.utils.PlayerUtil
import com.dranorex.module.player.viewmodel.PlayListViewModel

class PlayerControllerTopView : PlayerBaseView, StellarBtListener {

    private var backButton: View? = null
    private var titleText: TextView? = null

    private var moreButton: ImageView? = null
    private var subtitleButton: ImageView? = null
    private var audioButton: ImageView? = null
    private var speedText: TextView? = null

    /**
     * Music mode hides only the three option buttons; the back button, title and speed label keep
     * their current visibility.
     */
    private fun setMusic(isMusic: Boolean) {
        moreButton?.visibility = if (isMusic) View.GONE else View.VISIBLE
        subtitleButton?.visibility = if (isMusic) View.GONE else View.VISIBLE
        audioButton?.visibility = if (isMusic) View.GONE else View.VISIBLE
    }

    /**
     * Returns the last dot-separated segment with a leading dot, e.g. "clip.final.MP4" gives
     * ".MP4"; the caller lowercases it before matching.
     */
    private fun getFileExtension(fileName: String): String {
        val parts = fileName.split(".")
        return if (parts.isNotEmpty()) {
            ".${parts.last()}"
        } else {
            ""
        }
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The layout is inflated into this view first, so every findViewById below searches its
     * children; each lookup is null-safe, so a missing id leaves that member null and its listener
     * unset.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.video_player_controller_top_view, this, true)

        backButton = findViewById(R.id.video_top_back)
        // Back is delegated to the hosting Activity; with any other context the tap does nothing.
        backButton?.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                (context as? Activity)?.onBackPressed()
            }
        })

        speedText = findViewById(R.id.video_top_speed_text)

        // debug模式下 长按back按钮跳转到首页
        if (DYEnvConfig.isDebug) {
            // The listener returns true whether or not the home module resolves, so the long press
            // is always consumed.
            backButton?.setOnLongClickListener {
                DYRouter.getInstance().navigation(IModuleHomeApi::class.java)
                    ?.let { homeApi ->
                        homeApi.startDebugSetActivity(context)
                        true
                    } ?: true
            }
        }

        titleText = findViewById<TextView>(R.id.video_top_title)

        // ViewModelProvider keyed on the activity returns that activity's cached
        // PlayerFlipViewModel, so whatever observes flipState there receives STATE_MORE; the
        // controls are then hidden and the click is logged.
        moreButton = findViewById<ImageView>(R.id.video_top_more)?.apply {
            setOnClickListener(object : View.OnClickListener {
                public override fun onClick(view: View) {
                    (context as? FragmentActivity)?.let { activity ->
                        ViewModelProvider(activity).get<PlayerFlipViewModel>(
                            PlayerFlipViewModel::class.java
                        ).flipState.setValue(PlayerFlipView.STATE_MORE)
                    }
                    sendHideControlAction()
                    PlayerDots.clickMenu()
                }
            })
        }


        // Same sequence as the menu button, but with STATE_SUBTITLE and its own click log.
        subtitleButton = findViewById<ImageView>(R.id.video_top_subtitle)?.apply {
            setOnClickListener(object : View.OnClickListener {
                public override fun onClick(view: View) {
                    (context as? FragmentActivity)?.let { activity ->
                        ViewModelProvider(activity).get<PlayerFlipViewModel>(
                            PlayerFlipViewModel::class.java
                        ).flipState.setValue(PlayerFlipView.STATE_SUBTITLE)
                    }
                    sendHideControlAction()
                    PlayerDots.clickSubtitle()
                }
            })
        }
        audioButton = findViewById<ImageView>(R.id.video_top_audio)?.apply {
            setOnClickListener(object : View.OnClickListener {
                public override fun onClick(view: View) {
                    (context as? FragmentActivity)?.let { activity ->
                        ViewModelProvider(activity).get<PlayerFlipViewModel>(
                            PlayerFlipViewModel::class.java
                        ).flipState.setValue(PlayerFlipView.STATE_AUDIO_TRACK)
                    }
                    sendHideControlAction()
                    PlayerDots.clickVoice()
                }
            })
        }
        (context as? FragmentActivity)?.let { activity ->
            ViewModelProvider(activity).get<TitleViewModel>(
                TitleViewModel::class.java
            ).title.observe(
                activity,
                Observer<String> {
                    // Each new title also re-decides music mode through PlayerUtil.isAudioUrl, so
                    // button visibility follows the title value.
                    titleText?.text = it

                    if (PlayerUtil.isAudioUrl(it)) {
                        setMusic(true)
                    } else {
                        setMusic(false)
                    }
                })
        }

        // A tap on empty space in the bar asks the base view to show the control bar again.
        setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                showControlBar()
            }
        })
    }

    /**
     * setValue delivers synchronously and must run on the main thread; its callers here are click
     * handlers, which already run there.
     */
    private fun sendHideControlAction() {
        (context as? FragmentActivity)?.let { activity ->
            ViewModelProvider(activity).get<PlayerControlViewModel>(
                PlayerControlViewModel::class.java
            ).controlBarAction.setValue(
                ControlBarAction.HIDE
            )
        }
    }

    /**
     * Recomputes the back and menu margins and the title width for the current orientation, and in
     * playlist fullscreen it reserves 50dp more for the title.
     */
    private fun updateLayoutParams() {
        var f2 = 0.0f
        // Both casts require these buttons to sit directly inside a ConstraintLayout.
        val layoutParams = backButton?.getLayoutParams() as ConstraintLayout.LayoutParams
        if (isLandscape()) {
            layoutParams.setMarginStart(marginStartEnd - DYDensityUtils.dpToPx(20f))
            layoutParams.topMargin = DYDensityUtils.dpToPx(14f)
        } else {
            layoutParams.setMarginStart(DYDensityUtils.dpToPx(0f))
            layoutParams.topMargin = DYDensityUtils.dpToPx(24f)
        }
        backButton?.setLayoutParams(layoutParams)
        val layoutParams2 =
            moreButton?.getLayoutParams() as ConstraintLayout.LayoutParams
        if (PlayListViewModel.fullscreen) {
            f2 = 50.0f
        }
        if (isLandscape()) {
            layoutParams2.setMarginEnd(marginStartEnd - DYDensityUtils.dpToPx(4f))
            // Taking the larger side gives the long edge whichever dimension reports it. E.g. on
            // 1080x2400 px at density 3, the long edge is 2400, so the title gets 2400 − 996 =
            // 1404 px, or 1254 px in fullscreen.
            val max: Int = Math.max(DYWindowUtils.getScreenHeight(context), DYWindowUtils.getScreenWidth())
            titleText?.setMaxWidth(max - DYDensityUtils.dpToPx(332.0f) - DYDensityUtils.dpToPx(f2))
        } else {
            // Portrait uses the screen width, e.g. 1080 − 600 = 480 px at density 3, less 150 px
            // more in fullscreen.
            layoutParams2.setMarginEnd(DYDensityUtils.dpToPx(6f))
            titleText?.setMaxWidth(
                DYWindowUtils.getScreenWidth() - DYDensityUtils.dpToPx(200.0f) - DYDensityUtils.dpToPx(f2)
            )
        }
        moreButton?.setLayoutParams(layoutParams2)
    }

    override fun onAlert(alertType: Int, alert: BTBusiness.BTBaseAlert?) {
        // Only alerts with this type code that are torrent-state alerts are handled; all others
        // return without touching the label.
        if (alertType == 1001 && alert is BTBusiness.BTTorrentStateAlert) {
            val mediaPath = evlaRexWrap?.mediaPath
            // 路径按 "/" 分为四段：第三段为 btHash，第四段为文件序号
            val parts = mediaPath?.split("/")
            // Any other path shape leaves the label as it is.
            if (parts != null && parts.size == 4) {
                val btHash = parts[2]
                val fileIndex = parts[3]
                if (alert.btHash == btHash) {
                    val btTorrentInfo = StellarBTManager.btBusiness.getTorrentInfo(parts[2])
                    // toInt throws if the fourth segment is not a decimal integer; nothing here
                    // catches it.
                    val fileIndexInt: Int = fileIndex.toInt()
                    // These bounds checks protect both indexings below. Null torrent info counts
                    // as zero files, so the check fails and the speed is shown.
                    if (fileIndexInt < alert.eachFileDownloaded.size &&
                        fileIndexInt < (btTorrentInfo?.files?.size ?: 0)
                    ) {
                        val fileSize = alert.eachFileDownloaded[fileIndexInt]
                        // Equal downloaded and total sizes mean the file is complete, so the label
                        // is hidden and the method returns before showing speed.
                        if (fileSize == btTorrentInfo?.files?.get(fileIndexInt)?.fileSize) {
                            speedText?.visibility = View.GONE
                            return
                        }
                    }
                    speedText?.visibility = View.VISIBLE
                    // The speed label is shown for every matching alert until the file completes.
                    speedText?.text = "${ImageUtil.formatFileSize(alert.downloadSpeed)}/s"
                }
            }
        }
    }

    /**
     * On attach, the layout is refreshed, the title is set from the current media, music mode is
     * chosen by file extension, and the view is registered for torrent alerts.
     */
    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateLayoutParams()
        titleText?.let { titleText ->
            titleText.text = PlayListViewModel.currentMedia?.name
        }

        val audioExtensions = PlayerUtil.audioExtensions
        val currentMedia = PlayListViewModel.currentMedia
        val name = currentMedia?.name ?: ""
        val fileExtension = getFileExtension(name)
        // E.g. the name "Song.FLAC" gives ".FLAC", then ".flac", which is looked up in
        // PlayerUtil.audioExtensions.
        if (audioExtensions.contains(fileExtension.lowercase())) {
            setMusic(true)
        } else {
            setMusic(false)
        }

        // This is paired with removeListener in onDetachedFromWindow, so alerts reach this view
        // only while it is in a window.
        StellarBTManager.addListener(this)
    }

    /**
     * Orientation changes arrive here, so the margins and title width follow the new screen shape.
     */
    public override fun onConfigurationChanged(configuration: Configuration?) {
        super.onConfigurationChanged(configuration)
        updateLayoutParams()
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        StellarBTManager.removeListener(this)
    }

}
