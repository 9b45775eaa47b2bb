package com.evmeto.tribe.module.usercenter.utils

import android.content.Context
import android.graphics.Color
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
            // -1 is MATCH_PARENT, so each row spans the full width at a fixed 62dp height.
            settingItemView.layoutParams = LinearLayout.LayoutParams(-1, DYDensityUtils.dpToPx(62.0f))
            settingItemView.text = title
            // 16 is Gravity.CENTER_VERTICAL, which vertically centres both the text and the left
            // icon.
            settingItemView.gravity = 16
            settingItemView.setTextColor(Color.parseColor("#121212"))
            settingItemView.textSize = 16.0f
            val drawable = context.getResources().getDrawable(icon)
            // setCompoundDrawables draws with the bounds already set, so without this the icon has
            // zero size and is invisible.
            drawable.setBounds(
                0,
                0,
                drawable.intrinsicWidth,
                drawable.intrinsicHeight
            )
            settingItemView.setCompoundDrawables(drawable, null, null, null)
            settingItemView.compoundDrawablePadding = DYDensityUtils.dpToPx(14.0f)
            settingItemView.setPadding(DYDensityUtils.dpToPx(20.0f), 0, 0, 0)
            settingItemView.setOnClickListener(onClickListener)
            return settingItemView
        }
    }
}
