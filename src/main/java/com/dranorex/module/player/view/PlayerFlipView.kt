/*
 * Hosts the player's overlay panels (subtitles, play list, speed, audio track, more, clock) and
 * shows at most one of them, chosen by an integer state code. When built inside a
 * FragmentActivity, it follows the PlayerFlipViewModel shared through that activity, so whatever
 * posts to flipState decides which panel is open. It also hides the subtitle panel whenever
 * TitleViewModel publishes a title. setEvlaRexWrap hands one player wrapper to every panel and to
 * PlayListViewModel's shared field.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.obmetix.stellarplayer.wrap.EvlaRexWrap
import com.evmeto.module.player.R
import com.dranorex.module.player.viewmodel.PlayListViewModel

class PlayerFlipView : FrameLayout {
    private var subtitleView: PlayerSubtitleView? = null
    private var playListView: PlayListContainerView? = null
    private var speedView: PlayerSpeedView? = null
    private var clockView: PlayerClockView? = null
    private var audioTrackView: PlayerAudioTrackView? = null
    private var moreView: PlayerMoreView? = null
    /**
     * switchState never changes this view's visibility; it only receives the wrapper in
     * setEvlaRexWrap.
     */
    private var bookmarkView: PlayerBookmarkFlipViewView? = null

    /**
     * The panel shown after the latest switchState, or null when none is shown; STATE_NONE and any
     * unknown code set it to null.
     */
    private var currentView: View? = null
    /**
     * Holds currentView as it was just before the latest switchState; comparing the two decides
     * which animation runs.
     */
    private var previousView: View? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.video_player_flip_view, this, true)
        subtitleView = findViewById(R.id.player_subtitle_contain_view)
        playListView = findViewById(R.id.player_play_list_contain_view)
        speedView = findViewById(R.id.player_speed_contain_view)
        clockView = findViewById(R.id.player_clock_contain_view)
        audioTrackView = findViewById(R.id.player_audio_track_contain_view)
        moreView = findViewById(R.id.player_more_contain_view)
        bookmarkView = findViewById(R.id.player_bookmark_flip_view)
        // Starts with every switchable panel hidden; both view references are null here, so no
        // animation plays.
        switchState(STATE_NONE)

        // With any other kind of context no view models are observed, and because switchState is
        // private, the view then stays in STATE_NONE.
        if (context is FragmentActivity) {
            val flipViewModel = ViewModelProvider(context).get(PlayerFlipViewModel::class.java)
            // LiveData hands a new observer its latest value once the activity is at least
            // started, so a state set before this view existed is applied then; a null value is
            // treated as STATE_NONE.
            flipViewModel.flipState.observe(context, Observer { state ->
                switchState(state ?: STATE_NONE)
            })

            // Any new title hides the subtitle panel
            val titleViewModel = ViewModelProvider(context).get(TitleViewModel::class.java)
            titleViewModel.title.observe(context, Observer {
                subtitleView?.visibility = View.GONE
            })
        }
    }

    private fun isLandscape(): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Each branch makes one of the six switchable panels VISIBLE and sets the other five to GONE,
     * while the else branch hides all six.
     */
    private fun switchState(state: Int) {
        // Captured before the when so the check below can compare the old panel with the new one.
        previousView = currentView
        when (state) {
            STATE_SUBTITLE -> {
                currentView = subtitleView
                subtitleView?.visibility = View.VISIBLE
                playListView?.visibility = View.GONE
                speedView?.visibility = View.GONE
                audioTrackView?.visibility = View.GONE
                moreView?.visibility = View.GONE
                clockView?.visibility = View.GONE
            }
            STATE_PLAY_LIST -> {
                currentView = playListView
                subtitleView?.visibility = View.GONE
                playListView?.visibility = View.VISIBLE
                speedView?.visibility = View.GONE
                audioTrackView?.visibility = View.GONE
                moreView?.visibility = View.GONE
                clockView?.visibility = View.GONE
            }
            STATE_SPEED -> {
                currentView = speedView
                subtitleView?.visibility = View.GONE
                playListView?.visibility = View.GONE
                speedView?.visibility = View.VISIBLE
                audioTrackView?.visibility = View.GONE
                moreView?.visibility = View.GONE
                clockView?.visibility = View.GONE
            }
            STATE_AUDIO_TRACK -> {
                currentView = audioTrackView
                subtitleView?.visibility = View.GONE
                playListView?.visibility = View.GONE
                speedView?.visibility = View.GONE
                audioTrackView?.visibility = View.VISIBLE
                moreView?.visibility = View.GONE
                clockView?.visibility = View.GONE
            }
            STATE_MORE -> {
                currentView = moreView
                subtitleView?.visibility = View.GONE
                playListView?.visibility = View.GONE
                speedView?.visibility = View.GONE
                audioTrackView?.visibility = View.GONE
                moreView?.visibility = View.VISIBLE
                clockView?.visibility = View.GONE
            }
            STATE_CLOCK -> {
                currentView = clockView
                subtitleView?.visibility = View.GONE
                playListView?.visibility = View.GONE
                speedView?.visibility = View.GONE
                audioTrackView?.visibility = View.GONE
                moreView?.visibility = View.GONE
                clockView?.visibility = View.VISIBLE
            }
            else -> {
                currentView = null
                subtitleView?.visibility = View.GONE
                playListView?.visibility = View.GONE
                speedView?.visibility = View.GONE
                audioTrackView?.visibility = View.GONE
                moreView?.visibility = View.GONE
                clockView?.visibility = View.GONE
            }
        }
        // Animation runs only on open and close: going from a panel to none plays an out animation
        // on the old panel, and going from none to a panel plays an in animation on the new one.
        // Moving between two panels, or repeating the same state, plays nothing. Example: SPEED
        // then NONE animates speedView out, and NONE then CLOCK animates clockView in.
        if (previousView != null && currentView == null) {
            // Orientation is read at each switch: portrait uses the vertical variant and landscape
            // the horizontal one.
            val anim = if (!isLandscape()) {
                AnimationUtils.loadAnimation(context, R.anim.publish_dialog_out_vertical)
            } else {
                AnimationUtils.loadAnimation(context, R.anim.publish_dialog_out_horizontal)
            }
            previousView?.startAnimation(anim)
        } else if (previousView == null && currentView != null) {
            val anim = if (!isLandscape()) {
                AnimationUtils.loadAnimation(context, R.anim.publish_dialog_in_vertical)
            } else {
                AnimationUtils.loadAnimation(context, R.anim.publish_dialog_in_horizontal)
            }
            currentView?.startAnimation(anim)
        }
    }

    /**
     * Passes the same wrapper, which may be null, to each panel including the bookmark view. It
     * also stores it in evlaRex, reached through the PlayListViewModel class rather than an
     * instance. The speed panel takes it through setEvlaRexWrapFunc instead of a property.
     */
    fun setEvlaRexWrap(evlaRexWrap: EvlaRexWrap?) {
        subtitleView?.evlaRexWrap = evlaRexWrap
        playListView?.evlaRexWrap = evlaRexWrap
        PlayListViewModel.evlaRex = evlaRexWrap
        speedView?.setEvlaRexWrapFunc(evlaRexWrap)
        audioTrackView?.evlaRexWrap = evlaRexWrap
        moreView?.evlaRexWrap = evlaRexWrap
        clockView?.evlaRexWrap = evlaRexWrap
        bookmarkView?.evlaRexWrap = evlaRexWrap
    }

    /**
     * These are the state codes switchState handles and flipState is expected to carry; any other
     * value behaves like STATE_NONE.
     */
    companion object {
        const val STATE_NONE = 0
        const val STATE_SUBTITLE = 1
        const val STATE_PLAY_LIST = 2
        const val STATE_SPEED = 3
        const val STATE_AUDIO_TRACK = 4
        const val STATE_MORE = 5
        const val STATE_CLOCK = 6
    }
}
