/*
 * A FrameLayout overlay for bookmark mode. It follows BookmarkModel.state for its visibility,
 * shows how many bookmarks are stored for the current media path, and keeps an edit button aligned
 * with the seek bar. The constructor inflates the layout, wires the clicks and subscribes to the
 * activity's ViewModels. Seek bar changes move the edit button, while title changes and regaining
 * window focus re-read the "video_bookmark" set to refresh the count. The edit button opens a
 * BookmarkDialog and pauses playback while it is open. Until setEvlaRexWrap is called, the path,
 * position and play state it reads are null.
 */
package com.dranorex.module.player.view

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.obmetix.stellarplayer.wrap.EvlaRexWrap
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.utils.DYDensityUtils
import com.evmeto.lib.utils.DYKV
import com.evmeto.lib.utils.DYWindowUtils
import com.evmeto.module.player.R
import com.dranorex.module.player.dot.PlayerDots

class PlayerBookmarkView : FrameLayout {

    /**
     * Count badge container. It is hidden when the stored set is empty, and onConfigurationChanged
     * widens its end margin in landscape.
     */
    private var labelLayout: View? = null
    private var labelText: TextView? = null
    /**
     * Edit button whose marginStart follows the seek bar progress.
     */
    private var editButton: ImageView? = null

    private var evlaRexWrap: EvlaRexWrap? = null
    /**
     * Records whether playback was running when the dialog opened. Dismissing the dialog then
     * resumes only playback that this view paused.
     */
    private var resumeOnDismiss: Boolean = false


    @JvmOverloads
    constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // The layout is inflated with attachToRoot true, so its views become children of this
        // FrameLayout and the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.video_player_bookmark_view, this, true)
        labelLayout = findViewById(R.id.video_bookmark_label_layout)
        labelText = findViewById(R.id.video_bookmark_label_text)

        labelLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (PatchProxy.proxy(arrayOf(v),
                                this, patchRedirect, false, 4746, arrayOf(View::class.java), Void.TYPE).isSupport) {
                    return
                }

                // Tapping the count opens the bookmark list, which shows while the state is on; the
                // bars hide, as for the other panels.
                (context as? FragmentActivity)?.let {
                    ViewModelProvider(it).get(BookmarkModel::class.java).state.value = true
                    ViewModelProvider(it).get(PlayerControlViewModel::class.java).controlBarAction.value = ControlBarAction.HIDE
                }
                PlayerDots.clickTagsDone()
            }
        })

        editButton = findViewById<ImageView>(R.id.video_bookmark_edit)
        editButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (PatchProxy.proxy(arrayOf(v),
                                this, patchRedirect, false, 4591, arrayOf(View::class.java), Void.TYPE).isSupport) {
                    return
                }
                val dialog = BookmarkDialog(context, evlaRexWrap?.mediaPath, evlaRexWrap?.position)
                dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        if (PatchProxy.proxy(arrayOf(dialog),
                                        this, patchRedirect, false, 4767, arrayOf(DialogInterface::class.java), Void.TYPE).isSupport) {
                            return
                        }
                        // pausePlay(false) resumes playback. It is skipped when playback was
                        // already paused before the dialog opened.
                        if (resumeOnDismiss) {
                            evlaRexWrap?.pausePlay(false)
                        }
                    }
                })
                dialog.show()
                // pause while the dialog is open, resumed again on dismiss
                if (evlaRexWrap?.playState == EvlaRexWrap.STATE_PLAYING) {
                    resumeOnDismiss = true
                    evlaRexWrap?.pausePlay(true)
                } else {
                    resumeOnDismiss = false
                }
                PlayerDots.clickTags()
            }
        })
        // With any other context no observers are registered. In that case visibility, the edit
        // button position and the title-driven count refresh never update from the models.
        if (context is FragmentActivity) {
            with(ViewModelProvider(context)) {
                // 书签 in the more panel turns bookmark mode on and off.
                this.get(BookmarkModel::class.java).state.observe(context, Observer {
                    visibility = if (it) View.VISIBLE else View.GONE
                })
                this.get(PlayerSeekBarViewModel::class.java).seekBarChangeInfo.observe(context, object : Observer<PlayerSeekBarChangeInfo> {
                    override fun onChanged(t: PlayerSeekBarChangeInfo?) {
                        if (PatchProxy.proxy(arrayOf(t),
                                        this, patchRedirect, false, 4650, arrayOf(PlayerSeekBarChangeInfo::class.java), Void.TYPE).isSupport) {
                            return
                        }

                        // move the edit button along with the seek bar position
                        val layoutParams = editButton?.layoutParams
                        if (layoutParams is ConstraintLayout.LayoutParams && t != null) {
                            // A max of 0 is treated as 1 so the division cannot throw.
                            val max = if (t.max != 0) t.max else 1
                            // Long arithmetic keeps the product from overflowing Int. Example at 1
                            // px per dp: width 432, progress 50, max 100 gives (432-32)*50/100 =
                            // 200; on a 1080 screen (1080-432+32)/2 = 340; 200+340-14 = 526 as
                            // marginStart.
                            var currentPos = (t.width.toLong() - DYDensityUtils.dpToPx(32f)) * t.progress / max
                            // This adds the seek bar's left offset, assuming the bar is centred on
                            // screen, plus 16 dp (half of 32 dp).
                            currentPos += (DYWindowUtils.getScreenWidth(context as Activity) - t.width + DYDensityUtils.dpToPx(32f)) / 2
                            currentPos -= DYDensityUtils.dpToPx(14f)
                            layoutParams.marginStart = currentPos.toInt()
                        }
                        // Reassigning layoutParams requests a new layout so the margin change
                        // shows. It also runs when the params were not updated.
                        editButton?.layoutParams = layoutParams
                    }
                })

                // A title change is taken as the cue to recount. The logic matches
                // onWindowFocusChanged and reads the set for whatever media path the engine
                // reports at that moment.
                this.get(TitleViewModel::class.java).title.observe(context, object : Observer<String?> {
                    override fun onChanged(t: String?) {
                        if (PatchProxy.proxy(arrayOf(t),
                                        this, patchRedirect, false, 4334, arrayOf(String::class.java), Void.TYPE).isSupport) {
                            return
                        }

                        val kv = DYKV.getInstance("video_bookmark")
                        val list = kv.getStringSet(evlaRexWrap?.mediaPath)
                        // An empty set hides the badge entirely instead of showing 0.
                        labelLayout?.visibility = if (list.isEmpty()) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                        labelText?.text = list.size.toString()

                    }
                })
            }
        }
    }

    private fun isLandscape(): Boolean {
        val result = PatchProxy.proxy(arrayOf(),
                this, patchRedirect, false, 4423, arrayOf(), Boolean::class.java)
        if (result.isSupport) {
            return result.result as Boolean
        }
        return (context.resources
                .configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        if (PatchProxy.proxy(arrayOf(newConfig),
                        this, patchRedirect, false, 4422, arrayOf(Configuration::class.java), Void.TYPE).isSupport) {
            return
        }

        super.onConfigurationChanged(newConfig)
        // This requires labelLayout to be present and to sit in a ConstraintLayout; otherwise the
        // cast throws.
        val layoutParams = labelLayout?.layoutParams as ConstraintLayout.LayoutParams
        if (isLandscape()) {
            // Landscape uses a 50 dp end margin and portrait uses 16 dp, recomputed on each
            // configuration change.
            layoutParams.marginEnd = DYDensityUtils.dpToPx(50f)
        } else {
            layoutParams.marginEnd = DYDensityUtils.dpToPx(16f)
        }
        labelLayout?.layoutParams = layoutParams
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        if (PatchProxy.proxy(arrayOf(hasWindowFocus),
                        this, patchRedirect, false, 4421, arrayOf(Boolean::class.java), Void.TYPE).isSupport) {
            return
        }
        super.onWindowFocusChanged(hasWindowFocus)
        // Regaining focus, such as when the bookmark dialog closes, re-reads the stored set. Adds
        // and deletes made while this view was unfocused then show in the count.
        if (hasWindowFocus) {
            val kv = DYKV.getInstance("video_bookmark")
            val list = kv.getStringSet(evlaRexWrap?.mediaPath)
            labelLayout?.visibility = if (list.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            labelText?.text = list.size.toString()
        }
    }

    /**
     * Counts and dialogs read the engine when events arrive. After this call, the count first
     * refreshes on the next title change or focus gain.
     */
    fun setEvlaRexWrap(evlaRexWrap: EvlaRexWrap?) {
        this.evlaRexWrap = evlaRexWrap
    }

    companion object {

        /**
         * This field is shared by all instances and is passed to every PatchProxy.proxy call in
         * this view.
         */
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }
}
