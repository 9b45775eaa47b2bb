/*
 * Rewrites the URLSpans that Linkify adds to text: each link's text is drawn as an out-link icon.
 * Six label characters follow the icon and become a UrlLinkSpan in the given colour. Clicks on the
 * label reach a listener attached afterwards with bindClickListener.
 */
package com.evmeto.tribe.lib.util

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.dalroro.tribe.view.VerticalCenterImageSpan
import com.evmeto.lib.base.DYEnvConfig
import java.util.regex.Pattern

object HyperLinkHelper {

    const val EMPTY = ""

    /**
     * Paints its text in highColor without underline and passes url to listener on click; with no
     * listener set, a click does nothing.
     */
    class UrlLinkSpan(val url: String, @ColorInt val highColor: Int) :
        ClickableSpan() {
        var listener: OnClickListener? = null

        override fun onClick(widget: View) {
            listener?.onUrlClick(widget, url)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = highColor
            ds.isUnderlineText = false
        }

        interface OnClickListener {
            fun onUrlClick(
                widget: View,
                url: String
            )
        }
    }

    //私有方法
    private fun addHttpPrefix(url: String): String =
        if (url.indexOf("http") == 0) url else "http://$url"


    /**
     * Gives every UrlLinkSpan in spanned the same listener; spans from linkifyText ignore clicks
     * until this runs.
     */
    fun bindClickListener(spanned: Spanned, listener: UrlLinkSpan.OnClickListener) {
        val whag = spanned.getSpans(0, spanned.length, UrlLinkSpan::class.java)
        for ((_, span) in whag.withIndex()) {
            span.listener = listener
        }
    }

    fun linkifyText(text: String, color: Int): Spannable {
        var content = text
        val ss = SpannableString.valueOf(content)
        Linkify.addLinks(
            ss, Pattern.compile(""),
            ""
        )

        val whag = ss.getSpans(0, ss.length, URLSpan::class.java) ?: return ss

        whag.forEachIndexed { index, urlSpan ->
            val start = ss.getSpanStart(urlSpan)
            val end = ss.getSpanEnd(urlSpan)
            // each earlier replacement appended six characters
            val addCount = index * 6

            // Offsets come from the unchanged ss, so the shift is added. With links at 0..10 and
            // 20..30, the second is replaced at 26..36.
            content = content.replaceRange(start + addCount, end + addCount, urlSpan.url + "一个超级链接").toString()
        }

        val newText = SpannableString.valueOf(content)
        // Linking the rebuilt text again yields the spans' final offsets, each url now followed by
        // its label.
        Linkify.addLinks(newText, Pattern.compile(""), "")
        val newSpan = newText.getSpans(0, newText.length, URLSpan::class.java)
        for (span in newSpan) {
            val start = newText.getSpanStart(span)
            val end = newText.getSpanEnd(span)
            newText.removeSpan(span)
            val drawable: Drawable? = ContextCompat.getDrawable(
                DYEnvConfig.application.baseContext, R.drawable.icon_out_link
            )
            newText.setSpan(
                VerticalCenterImageSpan(drawable),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            newText.setSpan(
                UrlLinkSpan(addHttpPrefix(span.url), color),
                end,
                end + 6,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return newText
    }

}
