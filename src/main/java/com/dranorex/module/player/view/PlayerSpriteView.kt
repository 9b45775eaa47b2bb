/*
 * Shows a sprite preview bitmap with current-time and duration labels, sizing the image from the
 * bitmap's aspect ratio. The constructor inflates the layout. When hosted in a FragmentActivity,
 * it observes PlayerSpriteViewModel so each posted time string updates both labels. findCachedView
 * remembers view lookups until clearCache empties the map.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dalroro.tribe.view.RCImageView
import com.evmeto.lib.utils.DYDensityUtils
import com.evmeto.module.player.R
import com.dranorex.module.player.utils.TimeFormatUtil

class PlayerSpriteView : PlayerBaseView {

    private var currentTimeView: TextView? = null
    private var durationTimeView: TextView? = null
    private var spriteView: RCImageView? = null
    var mBitmap: Bitmap? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.video_sprite_view, this, true)
        currentTimeView = findViewById(R.id.current_time)
        durationTimeView = findViewById(R.id.duration_time)
        spriteView = findViewById(R.id.sprite_view)
        spriteView?.radius = DYDensityUtils.dpToPx(4f)
        (context as? FragmentActivity)?.let {
            val model = ViewModelProvider(it).get(PlayerSpriteViewModel::class.java)
            model.timeLiveData.observe(it, object : Observer<Any> {
                override fun onChanged(t: Any?) {
                    updateTimeText(t as String?)
                }

                private fun updateTimeText(s: String?) {
                    currentTimeView?.text = s
                    // Duration is re-read from the base view's evlaRexWrap on every time update
                    // and shown as "/" plus the formatted value.
                    durationTimeView?.text = "/${TimeFormatUtil.formatTime(evlaRexWrap?.videoTimeLength?.toDouble())}"
                }

            })
        }
    }

    private fun setSpriteSize(width: Int, height: Int) {
        // Edits the current params in place, so constraints are kept, then reassigns them so a new
        // layout pass runs.
        val params = spriteView?.layoutParams as ConstraintLayout.LayoutParams?

        params?.width = width
        params?.height = height
        spriteView?.layoutParams = params
    }

    fun setSprite(sprite: Bitmap?, offset: Int) {
        mBitmap = sprite
        spriteView?.setImageBitmap(sprite)
        if (sprite == null) {
            return
        }
        // Scale the longer side down to the maximum size, keeping the aspect ratio
        val maxShort = DYDensityUtils.dpToPx(230f)
        val width = sprite.width
        val height = sprite.height
        // Example: where 230dp is 690px, a 460x230 bitmap becomes 690x345, with integer division
        // truncating. Portrait bitmaps use 160dp in landscape, and square ones keep their pixel
        // size.
        if (width > height) {
            setSpriteSize(maxShort, height * maxShort / width)
        } else if (height > width) {
            var maxShort = maxShort
            if (isLandscape()) {
                maxShort = DYDensityUtils.dpToPx(160f)
            }
            setSpriteSize(width * maxShort / height, maxShort)
        } else {
            setSpriteSize(width, height)
        }
    }

    private var viewCache19: HashMap<Int, View?>? = null

    override fun findCachedView(id: Int): View? {
        if (viewCache19 == null) {
            viewCache19 = HashMap()
        }
        // A null lookup is stored too, but get still returns null, so missing IDs are searched
        // again on every call.
        var view = viewCache19?.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache19?.put(id, view)
        }
        return view
    }

    override fun clearCache() {
        viewCache19?.clear()
    }
}
