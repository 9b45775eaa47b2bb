/*
 * Builds one clickable settings row as a single TextView: a fixed-height, full-width row with a
 * dark title, the given icon on its left at its natural size, left padding, and the caller's click
 * listener. Its layout params are LinearLayout.LayoutParams, so the row is sized as intended only
 * when added to a LinearLayout.
 */
package com.evmeto.tribe.module.usercenter.utils

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.evmeto.lib.utils.DYDensityUtils

class MoreSettingsFactory {
    companion object {
        fun createMoreSettingItem(
            context: Context,
            title: String,
            @DrawableRes icon: Int,
            onClickListener: View.OnClickListener
        ): View {
            val settingItemView = TextView(context)
            // Each row spans the full width at a fixed 62dp height.
            settingItemView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DYDensityUtils.dpToPx(62.0f))
            settingItemView.text = title
            // Vertically centres both the text and the left icon.
            settingItemView.gravity = Gravity.CENTER_VERTICAL
            settingItemView.setTextColor(Color.parseColor("#121212"))
            // The textSize property setter takes scaled pixels, so 16.0f means 16sp.
            settingItemView.textSize = 16.0f
            val drawable = context.getResources().getDrawable(icon)
            // setCompoundDrawables draws nothing for a drawable with empty bounds, so the bounds
            // are set to its intrinsic size first.
            drawable.setBounds(
                0,
                0,
                drawable.intrinsicWidth,
                drawable.intrinsicHeight
            )
            settingItemView.setCompoundDrawables(drawable, null, null, null)
            settingItemView.compoundDrawablePadding = DYDensityUtils.dpToPx(14.0f)
            // Only the left side is inset by 20dp; the row height comes from the layout params,
            // not from padding.
            settingItemView.setPadding(DYDensityUtils.dpToPx(20.0f), 0, 0, 0)
            settingItemView.setOnClickListener(onClickListener)
            return settingItemView
        }
    }
}
