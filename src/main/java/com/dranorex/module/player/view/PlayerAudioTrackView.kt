/*
 * Shows a panel listing the player's audio tracks and switches the engine to the track the user
 * taps. audioTracks is the single list that the ListAdapter renders and that the tap handler
 * indexes. loadAudioTracks rebuilds it from evlaRexWrap each time the panel becomes visible or
 * AudioTrackViewModel's selectedTrack changes. A tapped track's stream index is saved in DYKV
 * under a key built from the media path. When PlayerStateViewModel reports the video ready, that
 * index is read back and switched to again. The panel's size and anchor follow the orientation and
 * are applied again on attach and on configuration change.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dalroro.university.lib.list.ListAdapter
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import com.dalroro.playenginesdk.EvlaRex
import com.evmeto.lib.utils.DYDensityUtils
import com.evmeto.lib.utils.DYKV
import com.evmeto.lib.utils.DYWindowUtils
import com.evmeto.module.player.R
import com.dranorex.module.player.PlayerStateViewModel
import com.dranorex.module.player.dot.PlayerDots
import kotlin.math.min

class PlayerAudioTrackView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : PlayerBaseView(context, attrs, defStyleAttr) {
    /**
     * The media path is appended to this prefix, so each media file keeps its own saved track.
     */
    private val selectedPosKey = "audioTrackSelectedPosKey"
    private var backgroundView: View?
    private var trackRecyclerView: RecyclerView?
    private var layoutView: View?
    private var audioTracks: ArrayList<ListInfo> = arrayListOf()

    init {
        LayoutInflater.from(context).inflate(R.layout.video_player_audio_track_view, this, true)
        backgroundView = findViewById(R.id.player_audio_track_bg)
        // A listener that does nothing still makes the background clickable, so taps on it are
        // handled there and do not pass through to views beneath it.
        backgroundView?.setOnClickListener(PlayerAudioTrackBgClickListener)
        layoutView = findViewById(R.id.player_audio_track_layout)
        // Only a FragmentActivity host can supply the shared PlayerFlipViewModel; with any other
        // host, the tap does nothing.
        layoutView?.setOnClickListener {
            if (context is FragmentActivity) {
                val vm = ViewModelProvider(context)[PlayerFlipViewModel::class.java]
                vm.flipState.setValue(PlayerFlipView.STATE_NONE)
                showControlBar()
            }
        }
        trackRecyclerView = findViewById(R.id.player_audio_track_recycler_view)
        trackRecyclerView?.layoutManager = LinearLayoutManager(context)
        val trackList = arrayListOf<ListItem>()
        trackList.add(AudioTrackItem(object : OnAudioTrackClickListener {
            override fun onAudioTrackClick(pos: Int, view: View) {
                // pos is the adapter position, and it matches audioTracks because the adapter
                // renders that same list.
                val track: AudioTrackInfo = audioTracks[pos] as AudioTrackInfo
                evlaRexWrap?.switchAudioTrack(track.index, null)
                // The stream index is stored, not the list position, because videoReady passes it
                // straight back to switchAudioTrack.
                DYKV.getInstance().putInt("$selectedPosKey${evlaRexWrap?.mediaPath}", track.index)
                PlayerDots.clickChooseVoice()
            }
        }))
        trackRecyclerView?.adapter = ListAdapter(context, trackList, audioTracks)

        if (context is FragmentActivity) {
            ViewModelProvider(context)
                    .get(AudioTrackViewModel::class.java)
                    .selectedTrack
                    .observe(context, Observer {
                        loadAudioTracks()
                    })

            ViewModelProvider(context)
                    .get(PlayerStateViewModel::class.java)
                    .videoReady
                    .observe(context, Observer {
                        if (it) {
                            // Restore the track last chosen for this media
                            val pos = DYKV.getInstance().getInt("$selectedPosKey${evlaRexWrap?.mediaPath}", -1)
                            if (pos >= 0) {
                                loadAudioTracks()
                                // The switch is posted on this view to run 150 ms after the list
                                // is reloaded.
                                postDelayed({
                                    evlaRexWrap?.switchAudioTrack(pos, null)
                                }, 150)
                            }
                        }
                    })
        }
    }

    /**
     * Builds a label from the non-empty language and title, and falls back to "Audio n" with a
     * 1-based n when both are missing. It then appends the codec name, sample rate and channel
     * layout when each is known, joined by spaces. For example, language "eng", no title, a sample
     * rate of 44100 and empty codec and layout names give "eng 44100Hz".
     */
    private fun describeTrack(audioTrack: EvlaRex.AudioTrack?, index: Int): String {
        val bits = ArrayList<CharSequence>()

        if (audioTrack != null && audioTrack.language.isNotEmpty()) {
            bits.add(audioTrack.language)
        }
        if (audioTrack != null && audioTrack.title.isNotEmpty()) {
            bits.add(audioTrack.title)
        }
        if (bits.size == 0) {
            bits.add(String.format("Audio %d", index + 1))
        }

        val name: CharSequence = EvlaRex.CodecNameFromId(audioTrack?.codecId ?: 0)
        if (name.isNotEmpty()) {
            bits.add(name)
        }

        if ((audioTrack?.sampleRate ?: 0) > 0) {
            bits.add(String.format("%dHz", audioTrack?.sampleRate))
        }

        val channelLayout: CharSequence = EvlaRex.ChannelLayoutName(audioTrack?.channelLayout
                ?: 0)
        if (channelLayout.isNotEmpty()) {
            bits.add(channelLayout)
        }

        return bits.joinToString(separator = " ")
    }

    private fun loadAudioTracks() {
        // When the engine returns no list, the old entries are kept unchanged.
        val vector = evlaRexWrap?.audioTracks
        if (vector != null) {
            audioTracks.clear()

            val count = vector.size
            for (i in 0 until count) {
                val audioTrack = vector[i]
                val track = AudioTrackInfo()
                // A track is marked selected when its streamIdx equals the streamIdx of the
                // engine's selected track.
                track.selected = audioTrack?.streamIdx == (evlaRexWrap?.selectedAudioTrack?.streamIdx)
                track.title = describeTrack(audioTrack, i)
                track.index = audioTrack?.streamIdx ?: -1
                audioTracks.add(track)

            }
            trackRecyclerView?.adapter?.notifyDataSetChanged()
        }
    }

    private fun updateLayoutParams() {
        val params = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD)
        // In landscape, the panel's width is the shorter screen side (1080 on a 2340 by 1080
        // screen), it fills the height and sits at the end edge. In portrait, it spans the full
        // width, is 400 dp tall and sits at the bottom.
        if (isLandscape()) {
            params.width = min(DYWindowUtils.getScreenWidth(), DYWindowUtils.getScreenHeight())
            params.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            backgroundView?.layoutParams = params
            backgroundView?.setBackgroundResource(R.drawable.video_flip_bg_l)
        } else {
            params.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD
            params.height = DYDensityUtils.dpToPx(400f)
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            backgroundView?.layoutParams = params
            backgroundView?.setBackgroundResource(R.drawable.video_flip_bg_p)

        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateLayoutParams()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        updateLayoutParams()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Reloading each time the panel is shown keeps the selection mark in step with the engine
        // before focus moves into the list.
        if (visibility == View.VISIBLE) {
            loadAudioTracks()
            focusOption(trackRecyclerView)
        }
    }
}
