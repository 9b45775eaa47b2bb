/*
 * A full-screen media player screen. It attaches a cached or new EvlaRexWrap player to the engine,
 * controller, flip, gesture and indicator views, then acts on that player's callbacks. onCreate
 * reads the intent extras and may dispose every cached player. initPlayer then picks or creates
 * the player, sets this activity as its listener and publishes it through PlayListViewModel.
 * Player events drive loading, orientation and cover updates, and are passed to the views as
 * values on ViewModel LiveData. onStop pauses or switches to audio-only and onResume undoes it,
 * while key handlers give the controller first claim on remote and D-pad keys.
 */
package com.dranorex.module.player

import android.content.pm.ActivityInfo
import android.database.Cursor
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import cn.obmetix.stellarplayer.wrap.EvlaRexWrap
import cn.obmetix.stellarplayer.wrap.EvlaRexWrapEventListener
import cn.obmetix.stellarplayer.wrap.StellarPlayerManager
import com.dalroro.playenginesdk.EvlaRex
import com.evmeto.lib.utils.DYKV
import com.evmeto.lib.utils.ToastUtils
import com.evmeto.module.base.SoraActivity
import com.evmeto.module.player.R
import com.orhanobut.logger.MasterLog
import com.dranorex.AppInitManager
import com.dranorex.OnAppLifeCallback
import com.dranorex.module.group.upowner.view.utils.StatusBarUtil
import com.dranorex.module.player.dot.PlayerDots
import com.dranorex.module.player.manager.HeadsetManager
import com.dranorex.module.player.manager.OrientationDetector
import com.dranorex.module.player.utils.PlayerUtil
import com.dranorex.module.player.view.AudioTrackViewModel
import com.dranorex.module.player.view.ControlBarAction
import com.dranorex.module.player.view.PlayerControlViewModel
import com.dranorex.module.player.view.PlayerControllerView
import com.dranorex.module.player.view.PlayerEngineView
import com.dranorex.module.player.view.PlayerFlipView
import com.dranorex.module.player.view.PlayerFlipViewModel
import com.dranorex.module.player.view.PlayerGestureView
import com.dranorex.module.player.view.PlayerIndicatorView
import com.dranorex.module.player.view.PlayerMusicView
import com.dranorex.module.player.view.PlayerSeekBarInfo
import com.dranorex.module.player.view.PlayerSeekBarViewModel
import com.dranorex.module.player.view.SubtitleViewModel
import com.dranorex.module.player.view.TitleViewModel
import com.dranorex.module.player.view.WindowViewModel
import com.dranorex.module.player.viewmodel.PlayListViewModel
import com.dranorex.module.player.window.PlayerWindowManager

/**
 * The listener roles are set up in onCreate and initPlayer. All but the player's event listener
 * are always removed in onDestroy; that one is removed only when keepPlaying is false.
 */
class VideoActivity : SoraActivity(), EvlaRexWrapEventListener, OnAppLifeCallback,
		OrientationDetector.OrientationChangeListener, ViewTreeObserver.OnGlobalFocusChangeListener {

	private val TAG = "VideoActivity"
	private var url: String? = null
	/**
	 * -1 means no texture id was passed, so onCreate disposes all cached players and initPlayer
	 * creates a fresh one. Any other value is the key for looking up a cached player in
	 * StellarPlayerManager.
	 */
	private var textureId = -1
	private var evlaRexWrap: EvlaRexWrap? = null
	/**
	 * Set when a landscape header arrives before the enter animation has finished;
	 * onEnterAnimationComplete then applies the landscape request it deferred.
	 */
	private var orientationPending = false
	private var isBtPlayer = false
	/**
	 * Set to true the first time WindowViewModel.windowState emits any value. It also keeps the
	 * event listener attached in onDestroy.
	 */
	private var keepPlaying = false // when set, playback is left running after this screen stops
	/**
	 * Recorded in onStop so that onResume does not restart a player that was already paused when
	 * the screen stopped.
	 */
	private var pausedBeforeStop = false
	/**
	 * Start position taken from the "settTime" extra. 0 means onBuffered resumes from the saved
	 * history position instead.
	 */
	private var seekTime: Long = 0
	private var playerEngineView: PlayerEngineView? = null
	private var landscapeRequested = false
	/**
	 * Set only in onEnterAnimationComplete. onVideoHeader reads it to decide whether the
	 * orientation can change now or must wait.
	 */
	private var enterAnimationDone = false
	private var playerMusicView: PlayerMusicView? = null
	private var playerGestureView: PlayerGestureView? = null
	private var playerControllerView: PlayerControllerView? = null
	private var playerIndicatorView : PlayerIndicatorView? = null
	private var playerFlipView: PlayerFlipView? = null

	private var orientationDetector: OrientationDetector? = null
	private val headsetManager = HeadsetManager()

	// resume from the last saved position of the current media
	private fun autoSeekToLastTime() {
		// A null media path is looked up as an empty string, and a missing duration counts as 0,
		// which blocks the seek.
		val url = evlaRexWrap?.mediaPath
		val lastTime = PlayListViewModel.getPlayedTime(url ?: "")
		val duration = evlaRexWrap?.videoTimeLength ?: 0L
		if (lastTime >= 1 && duration > lastTime) {
			MasterLog.d(TAG, "autoSeekLastTime $lastTime")
			// The seek is capped 5000 before the end and floored at 0. Example: duration 60000,
			// saved 58000 gives min(58000, 55000) = 55000. Duration 4000, saved 3000 gives -1000,
			// which is floored to 0, so no seek happens.
			val seekTime = Math.max(Math.min(lastTime, duration - 5000), 0L)
			if (seekTime > 0) evlaRexWrap?.seek(seekTime, false)
		}
	}

	override fun initToolbarViews() {}
	override fun setupToolbarLayout(type: Int) {}

	/**
	 * The orientation detector must exist before initPlayer, which may clear its listener and
	 * hands it to the controller. The headset manager is registered after initPlayer so it
	 * receives the real player rather than null.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		AppInitManager.getInstance().lifecycleCallbacks.addCallback(this)
		url = intent.getStringExtra("url")
		textureId = intent.getIntExtra("textureId", -1)

		// The texture id may arrive as a Long extra. getIntExtra then returns the default -1, so
		// the code reads it again as a Long and narrows it to Int.
		if (textureId == -1) {
			val videoTextureId = intent.getLongExtra("textureId", -1)
			textureId = videoTextureId.toInt()
		}

		isBtPlayer = intent.getBooleanExtra("btPlayer", false)
		seekTime = intent.getLongExtra("settTime", 0)
		val ignoreHistory = intent.getBooleanExtra("ignoreHistory", false)
		PlayListViewModel.fullscreen = isBtPlayer
		// History saving is suspended for the bt player and whenever the caller asks to ignore
		// history.
		PlayListViewModel.historySuspended = isBtPlayer || ignoreHistory
		setContentView(R.layout.video_player_activity)
		slideBackEnabled = false

		orientationDetector = OrientationDetector(this)
		orientationDetector?.setOrientationChangeListener(this)
		// With no texture id, every cached player is stopped and disposed. An exception from one
		// player is swallowed so the rest still get disposed, and then the registry is cleared.
		if (textureId == -1) {
			for (wrap in StellarPlayerManager.players.values) {
				try {
					wrap.stop()
					wrap.dispose()
				} catch (e: Exception) {
				}
			}
			StellarPlayerManager.players.clear()
		}
		initPlayer()

		overridePendingTransition(R.anim.anim_enter_right, R.anim.anim_leave_left)
		PlayerDots.exposeVideoPage()

		headsetManager.register(this, evlaRexWrap)
		window.decorView.viewTreeObserver.addOnGlobalFocusChangeListener(
			this
		)
	}

	private fun initPlayer() {
		// PlayListViewModel is initialized before the player exists; evlaRex is assigned to it
		// further down.
		PlayListViewModel.initialize(context, url)

		MasterLog.d(TAG, "init here")

		playerEngineView = findViewById(R.id.player_engine_view)
		playerMusicView = findViewById(R.id.player_music_view)
		// Audio URLs show the music view and detach the orientation listener, so the screen does
		// not rotate for audio.
		if (PlayerUtil.isAudioUrl(url ?: "")) {
			playerMusicView?.visibility = View.VISIBLE
			orientationDetector?.clearOrientationChangeListener()

		} else {
			playerMusicView?.visibility = View.GONE
		}

		// reuse a cached player for the given texture id
		if (textureId != -1 && StellarPlayerManager.getPlayer(textureId.toString()) != null) {
			evlaRexWrap = StellarPlayerManager.getPlayer(textureId.toString())
			// the cached player is already playing, so hide the loading view
			if (evlaRexWrap != null && evlaRexWrap?.playState == EvlaRexWrap.STATE_PLAYING) {
				playerEngineView?.hideLoading()
			}
		} else {
			// close any floating player window
			PlayerWindowManager.removeFloatWindow(this)
			evlaRexWrap = EvlaRexWrap()
			evlaRexWrap?.index = hashCode()
			StellarPlayerManager.addPlayer(hashCode().toString(), evlaRexWrap!!)
		}
		if (isBtPlayer) {
			evlaRexWrap?.setBtBusiness()
		}
		// From this point on, every player callback below reaches this activity.
		evlaRexWrap?.setEventListener(this)
		PlayListViewModel.evlaRex = evlaRexWrap
		playerControllerView = findViewById(R.id.player_controller_view)
		playerControllerView?.bindEvlaRex(evlaRexWrap)
		playerControllerView?.setOrientationDetector(orientationDetector)
		// Any emission at all sets keepPlaying; the emitted value is ignored.
		ViewModelProvider(this)[WindowViewModel::class.java].windowState.observe(this) {
			keepPlaying = true
		}
		playerEngineView?.setEvlaRex(evlaRexWrap, url)
		playerEngineView?.onVideoHeaderChanged(evlaRexWrap?.videoHeader)

		playerFlipView = findViewById(R.id.player_flip_view)
		playerFlipView?.setEvlaRexWrap(evlaRexWrap)

		playerGestureView = findViewById(R.id.player_gesture_view)
		playerIndicatorView = findViewById(R.id.player_indicator_view)
		playerGestureView?.evlaRexWrap = evlaRexWrap
		playerGestureView?.playerIndicatorView = playerIndicatorView

		// Posts 0 to the VideoHeader LiveData. onVideoHeader posts the same value again once a
		// real header arrives.
		ViewModelProvider(this)[VideoHeader::class.java].getHeaderLiveData().setValue(0)
		// Each title change re-checks the current playlist item. Audio shows the music view,
		// detaches orientation and looks up tags in MediaStore by the player's current path. Video
		// hides the music view and re-attaches this activity as the orientation listener.
		ViewModelProvider(this)[TitleViewModel::class.java].title.observe(this) {
			val model = PlayListViewModel.currentMedia
			val url = model?.path ?: ""
			if (PlayerUtil.isAudioUrl(url)) {
				playerMusicView?.visibility = View.VISIBLE
				orientationDetector?.clearOrientationChangeListener()
				val url = evlaRexWrap?.mediaPath ?: ""
				queryLocalAudio(url)
			} else {
				playerMusicView?.visibility = View.GONE
				orientationDetector?.setOrientationChangeListener(this)
			}

		}
	}

	/**
	 * Saves the playback position whenever the whole app goes to the background, not only this
	 * screen.
	 */
	override fun onAppBackground() {
		// save last play of media
		PlayListViewModel.savePlayedTime()
	}

	/**
	 * The position is saved before stop and dispose, while the player can still report it.
	 */
	override fun onBackPressed() {
		PlayListViewModel.savePlayedTime()
		evlaRexWrap?.stop()
		evlaRexWrap?.dispose()
		super.onBackPressed()
	}

	/**
	 * Applies a landscape request that onVideoHeader deferred, and clears the flag so it happens
	 * only once.
	 */
	override fun onEnterAnimationComplete() {
		super.onEnterAnimationComplete()
		enterAnimationDone = true
		if (orientationPending) {
			orientationPending = false
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
			landscapeRequested = true
		}
	}

	override fun onWindowFocusChanged(hasFocus: Boolean) {
		if (hasFocus) {
			// The immersive flags are set again every time the window regains focus.
			window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
		}
		super.onWindowFocusChanged(hasFocus)
	}

	override fun onVideoHeader(header: EvlaRex.VideoHeader?) {

		val width = header?.width?: 0
		val height = header?.height?: 0
		// Landscape is requested only for a wide frame with no quarter-turn rotation. Example:
		// 1920x1080 at rotation 0 turns landscape, but at rotation 90 it does not. A null header
		// gives 0x0 and changes nothing.
		if (width > height && (header?.rotation == 0 || header?.rotation == 180)) {
			if (enterAnimationDone) {
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				landscapeRequested = true
			} else {
				orientationPending = true
			}
		}
		playerEngineView?.onVideoHeaderChanged(header)

		val playMedia = PlayListViewModel.currentMedia
		// HLS playlists (paths ending in m3u8) make the engine view transparent as soon as the
		// header is known.
		if (playMedia != null && playMedia.path?.endsWith("m3u8") == true) {
			playerEngineView?.setTransparent(true)
		}
		ViewModelProvider(this)[VideoHeader::class.java].getHeaderLiveData().setValue(0)
		// Tells observers that the video is ready by setting videoReady to true.
		ViewModelProvider(this)[PlayerStateViewModel::class.java].videoReady.setValue(true)

	}

	override fun onAudioTrackSelected(track: EvlaRex.AudioTrack?) {
		// Posts 0 as a change signal; the selected track itself is not forwarded.
		ViewModelProvider(this)[AudioTrackViewModel::class.java].selectedTrack.setValue(0)
	}

	override fun onAudioTracks(tracks: Array<out EvlaRex.AudioTrack?>?) {}
	override fun onBuffering() {
		playerEngineView?.showLoading()
	}

	override fun onBuffered() {
		playerEngineView?.hideLoading()
		// autoPlay is consumed here, so the start seek runs only on the first buffering after it
		// was set, not after later rebuffers.
		if (PlayListViewModel.autoPlay) {
			PlayListViewModel.autoPlay = false
			PlayListViewModel.refreshCover()
			// without a given seek time, resume from the saved position
			if (seekTime == 0L) {
				autoSeekToLastTime()
			} else {
				evlaRexWrap?.seek(seekTime, false)
			}
		}
	}

	override fun onThumbnail(bitmap: Bitmap?, bizType: Int) {
		MasterLog.c("didRequestVideoThumbnail bizType $bizType")
		// A bizType equal to the current media's hashCode marks a cover request and updates the
		// playlist cover as Base64. Any other value goes to the controller as a seek-preview
		// sprite. With no current media the comparison is against 0.
		if (bizType == (PlayListViewModel.currentMedia?.hashCode() ?: 0)) {
			PlayListViewModel.updateCover(PlayerUtil.encodeBitmapToBase64(bitmap), bizType)
		} else {
			playerControllerView?.updateSpritePreview(bitmap, bizType)
		}
	}

	override fun onPlayingProgress(progress: Long, duration: Long) {
		val info = PlayerSeekBarInfo().apply {
			this.progress = progress
			this.duration = duration
		}
		// Each progress tick publishes a new PlayerSeekBarInfo object for the seek bar to observe.
		ViewModelProvider(this)[PlayerSeekBarViewModel::class.java].seekBarInfo.setValue(info)

		// Once autoPlay is cleared, video media makes the engine view transparent on every tick;
		// audio files leave it as it is.
		if (!PlayListViewModel.autoPlay) {
			if (PlayerUtil.isAudioFile(PlayListViewModel.currentMedia?.path)) {
				MasterLog.c("audio type")
			} else {
				// regular video type
				playerEngineView?.setTransparent(true)
			}
		}
	}

	override fun onPlayingEnded() {
		MasterLog.d(TAG, "onPlayingEnded")
		// Transparency is turned off before any next item starts, so the engine view shows its
		// non-transparent state.
		playerEngineView?.setTransparent(false)

		// next video
		val nextMedia = PlayListViewModel.nextMedia
		nextMedia?.let {
			MasterLog.d(TAG, "onPlayingEnded playNext ${it.name}")
			PlayListViewModel.playMedia(it)
		}
		// The controller bar is shown whether or not there is a next item.
		ViewModelProvider(this)[PlayerControlViewModel::class.java].controlBarAction.setValue(ControlBarAction.SHOW)
	}

	override fun onPlayFailed() {
		ToastUtils.showToast("文件播放失败")
		// The loading indicator is hidden so it does not stay up after a failure.
		playerEngineView?.hideLoading()
	}

	override fun onPlayStateChanged(state: Int) {
		// The body is posted through getHandler() rather than run inline. LiveData.setValue must
		// be called on the main thread.
		getHandler().post {
			MasterLog.d(TAG, "onPlayStateChange state $state")
			if (state == EvlaRexWrap.STATE_STOPPED) {
				playerEngineView?.setTransparent(false)
			}
			if (state == EvlaRexWrap.STATE_PAUSED) {
				// While paused, the control bar stays shown with FOREVER_SHOW instead of hiding on
				// its own.
				ViewModelProvider(this)[PlayerControlViewModel::class.java].controlBarAction.setValue(ControlBarAction.FOREVER_SHOW)
			}
			ViewModelProvider(this)[PlayerStateViewModel::class.java].playState.setValue(state)
		}
	}

	override fun onRequestedOrientationChanged(requestedOrientation: Int) {
		setRequestedOrientation(requestedOrientation)
	}

	/**
	 * Scans every external audio row and compares its DATA path with the given path. Each matching
	 * row posts album, name and artist to the music view. The name is cut at its first dot, so
	 * "song.live.mp3" becomes "song".
	 */
	private fun queryLocalAudio(audioUrl:String) {
		val contentResolver = contentResolver
		var cursor: Cursor? = null
		try {
			val projections = arrayOf(
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DATA
			)
			cursor = contentResolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				projections,
				null,
				null,
				null
			)
			cursor?.moveToPosition(-1)

			while (cursor != null && cursor.moveToNext()) {
				val thumbName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM))
				val musicName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME))
				val artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST))

				val data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
				if(data == audioUrl) {
					playerMusicView?.post {
						val musicName = musicName.split(".")[0]
						playerMusicView?.setMusicInfo(thumbName, musicName, artistName)
					}
				}
			}
		} catch (e:Exception) {

		} finally{
			// The cursor is closed whether the scan finishes, breaks off or throws.
			cursor?.close()
		}
	}

	override fun onStop() {
		super.onStop()

		// Clearing keep-screen-on here pairs with onResume, which adds it back.
		asFragmentActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
		pausedBeforeStop = evlaRexWrap?.playState == EvlaRexWrap.STATE_PAUSED

		// Audio URLs, and any case where keepPlaying is set, keep playing untouched. Video pauses
		// unless the "backPlay" preference is on, in which case it switches to audio-only mode.
		if (!keepPlaying) {
			val url = evlaRexWrap?.mediaPath ?: ""
			if (!PlayerUtil.isAudioUrl(url)) {
				if(!DYKV.getInstance().getBoolean("backPlay", false)) {
					evlaRexWrap?.pausePlay(true)
				} else {
					evlaRexWrap?.engine?.enableOnlyAudioMode(true)
				}
			}
		}

		// The detector is disabled between onStop and onStart, so it cannot request rotations
		// while the screen is stopped.
		orientationDetector?.disable()
	}

	override fun onStart() {
		super.onStart()
		orientationDetector?.enable()
	}

	override fun onResume() {
		super.onResume()

		// Fullscreen and keep-screen-on are applied on every resume, not only the first one.
		StatusBarUtil.hideStatusBar(this)
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
		asFragmentActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
		// This reverses what onStop did: playback resumes unless it was already paused before stop, and audio-only mode is turned off.
		if (!pausedBeforeStop) {
			evlaRexWrap?.pausePlay(false)
		}

		evlaRexWrap?.engine?.enableOnlyAudioMode(false)
	}

	override fun onDestroy() {
		super.onDestroy()
		// Resets the shared playlist state so the next player screen starts clean.
		PlayListViewModel.reset()
		if (!keepPlaying) {
			// When keepPlaying is set, the player keeps this activity as its event listener after
			// destruction.
			evlaRexWrap?.setEventListener(null)
		}
		AppInitManager.getInstance().lifecycleCallbacks.removeCallback(this)
		orientationDetector?.clearOrientationChangeListener()
		orientationDetector = null
		headsetManager.unregister(this)
		window.decorView.viewTreeObserver.removeOnGlobalFocusChangeListener(
			this
		)
	}

	override fun onOnlyAudioMode() {

	}

	/**
	 * Downloaded subtitles are loaded only while the player still plays the URL this screen was
	 * opened with. The download state is set to 1 in every case.
	 */
	override fun onSubtitleDownloaded(url: String?, subs: Array<out String>?) {
		if (this.url == evlaRexWrap?.mediaPath) {
			subs?.let { evlaRexWrap?.loadSubtitleFromFiles(it.toList()) }
		}
		ViewModelProvider(this)[SubtitleViewModel::class.java].downloadState.setValue(1)
	}

	override fun onSubtitleLoaded(loaded: Boolean, subtitleUrl: String?, subtitlePath: String?) {
		if (loaded) {
			// Only a successful load publishes the subtitle path; a failed load posts nothing.
			ViewModelProvider(this)[SubtitleViewModel::class.java].subtitlePath.setValue(subtitlePath)
		}
	}

	override fun onHdrSupport() {

	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		MasterLog.c("onKeyDown event = $event")
		// A visible controller gets the first chance at every key, and any key it consumes stops
		// here.
		if (playerControllerView?.visibility == View.VISIBLE) {
			if (playerControllerView?.onKeyDown(keyCode, event) == true) return true
		}

		// Back first closes a focused flip panel, then hides a visible controller. Only when
		// neither applies does it fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
			|| keyCode == KeyEvent.KEYCODE_ESCAPE) {
			// A panel holding the focus is closed first, and the seek bar has the focus again.
			if (playerFlipView?.hasFocus() == true) {
				ViewModelProvider(this)[PlayerFlipViewModel::class.java].flipState.setValue(PlayerFlipView.STATE_NONE)
				playerControllerView?.showPersistent()
				return true
			}
			if (playerControllerView?.visibility == View.VISIBLE) {
				playerControllerView?.visibility = View.GONE
				return true
			}
			return super.onKeyDown(keyCode, event)
		}

		when (keyCode) {
			// Menu toggles the controller between hidden and persistently shown, and always
			// consumes the key.
			KeyEvent.KEYCODE_MENU -> {
				if (playerControllerView?.visibility == View.VISIBLE) {
					playerControllerView?.visibility = View.GONE
				} else {
					playerControllerView?.showPersistent()
				}
				return true
			}

			// When the controller is hidden, left or right only shows it and consumes the key, unless a
			// panel holds the focus and moves it.
			KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
				return if (playerControllerView?.visibility == View.VISIBLE || playerFlipView?.hasFocus() == true) {
					super.onKeyDown(keyCode, event)
				} else {
					playerControllerView?.showPersistent()
					true
				}
			}

			KeyEvent.KEYCODE_DPAD_CENTER,KeyEvent.KEYCODE_ENTER -> {
				// Playing is paused and paused is resumed. Any other state is ignored,
				// but the key is still consumed.
				if (evlaRexWrap != null
					&& evlaRexWrap?.playState == EvlaRexWrap.STATE_PLAYING) {
					evlaRexWrap?.pausePlay(true);
				} else if (evlaRexWrap != null
					&& evlaRexWrap?.playState == EvlaRexWrap.STATE_PAUSED) {
					evlaRexWrap?.pausePlay(false);
					// Playing again, the controller (shown, the seek bar focused) hides 4 s on, as before the pause.
					playerControllerView?.showPersistent()
				}
				return true
			}
		}
		return super.onKeyDown(keyCode, event)
	}

	override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
		MasterLog.c("onKeyUp event = $event")
		// Key releases follow the same rule as key presses: a visible controller that consumes the
		// key stops it here.
		if (playerControllerView?.visibility == View.VISIBLE) {
			if (playerControllerView?.onKeyUp(keyCode, event) == true) return true
		}
		return super.onKeyUp(keyCode, event)
	}

	override fun onAppForeground() {

	}

	/**
	 * Focus changes are only logged here; no other handling depends on them.
	 */
	override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
		MasterLog.d(TAG, "oldFocus = $oldFocus, newFocus = $newFocus");
	}
}
