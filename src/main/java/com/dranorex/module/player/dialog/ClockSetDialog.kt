/*
 * Shows a fixed-size dialog where the user types a whole number of minutes and confirms it or
 * closes the dialog. The constructor sets the content view and finds the views, and onCreate
 * attaches one shared click listener and sizes the window. On confirm, the text is checked against
 * minValue..maxValue before the dialog closes and the caller's EventCallBack is told.
 */
package com.dranorex.module.player.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.utils.DYDensityUtils
import com.evmeto.lib.utils.DYNumberUtils
import com.evmeto.lib.utils.ToastUtils
import com.evmeto.module.player.R

class ClockSetDialog(context: Context) : Dialog(context, R.style.clock_set_dialog) {

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }

    /**
     * The bounds are inclusive and are read only at confirm time, so callers can change them
     * before showing the dialog; with the defaults, 300 is accepted and 301 is rejected.
     */
    var minValue = 0
    var maxValue = 300

    var positiveButton: TextView? = null
    var inputText: EditText? = null
    private var callBack: EventCallBack? = null

    /**
     * The content view is set in the constructor rather than in onCreate, so positiveButton and
     * inputText can be used as soon as the dialog is built.
     */
    init {
        val window = window
        window?.setContentView(R.layout.video_player_clock_set_dialog)
        window?.setBackgroundDrawableResource(R.color.transparent)
        this.positiveButton = window?.findViewById<TextView>(R.id.video_player_clock_set_positive_btn)
        this.inputText = window?.findViewById<EditText>(R.id.video_player_clock_set_text)
        this.inputText?.inputType = InputType.TYPE_CLASS_NUMBER
        this.inputText?.let {
            it.addTextChangedListener(
                LimitDigitsEditText(it)
                    .setDecimalDigits(3)
                    .setAllowDecimal(false)
            )
        }
    }

    fun setCallBack(callBack: EventCallBack?) {
        this.callBack = callBack
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // When the proxy reports isSupport, the method returns before super.onCreate, so no
        // listeners are attached and the window keeps its default size.
        if (PatchProxy.proxy(
                arrayOf<Any?>(savedInstanceState), this, patchRedirect, false, 4780,
                arrayOf<Class<*>>(Bundle::class.java), Void.TYPE
            ).isSupport
        ) {
            return
        }
        super.onCreate(savedInstanceState)
        val listener = OnClickListener(this)
        this.positiveButton?.setOnClickListener(listener)
        val iconClose = window?.findViewById<ImageView>(R.id.video_player_clock_set_icon_close)
        iconClose?.setOnClickListener(listener)
        // The dp sizes are converted to pixels and applied after super.onCreate, so this size
        // replaces the window's default layout.
        val width = DYDensityUtils.dpToPx(291f)
        val height = DYDensityUtils.dpToPx(197f)
        window?.setLayout(width, height)
    }

    /**
     * Both the confirm button and the close icon share this handler, which tells them apart by
     * view id; clicks from any other id do nothing.
     */
    class OnClickListener(private val dialog: ClockSetDialog) : View.OnClickListener {

        companion object {
            @JvmField
            var patchRedirect: PatchRedirect? = null
        }

        override fun onClick(v: View) {
            if (PatchProxy.proxy(
                    arrayOf<Any?>(v), this, patchRedirect, false, 4524,
                    arrayOf<Class<*>>(View::class.java), Void.TYPE
                ).isSupport
            ) {
                return
            }
            when (v.id) {
                R.id.video_player_clock_set_positive_btn -> {
                    // The text is trimmed, so input made only of spaces counts as empty and shows
                    // a toast without closing.
                    val value = dialog.inputText?.text.toString().trim()
                    if (TextUtils.isEmpty(value)) {
                        ToastUtils.showToast("\u8bf7\u8f93\u5165\u5185\u5bb9")
                        return
                    }
                    // The range check uses the parsed number, but onConfirm gets the trimmed text,
                    // so input such as "045" passes as 45 and reaches the callback as "045".
                    val inputMinute = DYNumberUtils.parseInt(value)
                    if (inputMinute !in dialog.minValue..dialog.maxValue) {
                        ToastUtils.showToast("\u8d85\u51fa\u81ea\u5b9a\u4e49\u65f6\u95f4\u8303\u56f4")
                        return
                    }
                    // The dialog is dismissed before the callback runs, and the callback is
                    // skipped when none was set.
                    dialog.dismiss()
                    dialog.callBack?.onConfirm(value)
                }
                // The close icon always dismisses and reports negativeEvent; it does not read or
                // check the input.
                R.id.video_player_clock_set_icon_close -> {
                    dialog.dismiss()
                    dialog.callBack?.negativeEvent()
                }
            }
        }
    }

    interface EventCallBack {
        companion object {
            lateinit var patchRedirect: PatchRedirect
        }
        fun onConfirm(msg: String?)

        fun negativeEvent()
    }
}
