/*
 * Asks the user for a custom playback speed. init inflates the layout, shows the allowed range and
 * limits input to decimal numbers. onCreate wires the confirm button and the close icon to one
 * listener and sizes the window to 291×197 dp. show() opens the soft keyboard once the dialog is
 * up. Confirm accepts only non-empty text inside [minSpeed, maxSpeed], then dismisses and reports
 * it. Close dismisses and reports a cancel. Results reach the caller only if setEventCallBack was
 * called first.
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

import com.evmeto.lib.utils.DYDensityUtils
import com.evmeto.lib.utils.DYKeyboardUtils
import com.evmeto.lib.utils.DYNumberUtils
import com.evmeto.lib.utils.ToastUtils
import com.evmeto.module.player.R

class SpeedSetDialog(context: Context) : Dialog(context,R.style.speed_set_dialog){

    private var positiveButton: TextView? = null
    private var speedEditText: EditText? = null
    private var hintText: TextView? = null
    private var eventCallBack : EventCallBack? = null

    /**
     * Inclusive bounds, used both in the hint text and in validation.
     */
    private var minSpeed: Float = 0.1f
    private var maxSpeed: Float = 6.0f

    init {
        initView()
    }

    private fun initView() {
        window?.apply {
            setContentView(R.layout.video_player_speed_set_dialog)
            positiveButton = findViewById(R.id.positive_btn)
            speedEditText  = findViewById(R.id.speed_edit_text)
            hintText  = findViewById(R.id.dialog_hint)
        }
        hintText?.setText("自定义倍速范围${minSpeed}~${maxSpeed}")
        speedEditText?.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        // The watcher wraps the same EditText it listens to and limits how many decimal digits are
        // accepted.
        speedEditText?.let { it.addTextChangedListener(LimitDigitsEditText(it).setDecimalDigits(2)) }
    }

    fun setEventCallBack(callBack: EventCallBack?) {
        this.eventCallBack = callBack
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val onClickListener = OnClickListener()
        positiveButton?.setOnClickListener(onClickListener)
        window?.findViewById<ImageView>(R.id.icon_close)?.setOnClickListener(onClickListener)
        val width = DYDensityUtils.dpToPx(291f)
        val height = DYDensityUtils.dpToPx(197f)
        window?.setLayout(width, height)
        window?.setBackgroundDrawableResource(R.color.transparent)
    }

    override fun show() {
        super.show()
        // The 70 ms delay makes the keyboard request after the dialog window is shown.
        speedEditText?.postDelayed({
            DYKeyboardUtils.showSoftInput(context, speedEditText)
        }, 70)
    }


    inner class OnClickListener : View.OnClickListener{
        override fun onClick(v: View) {
            when(v.getId()){
                R.id.positive_btn->{

                    val content = speedEditText?.text.toString().trim()
                    if(TextUtils.isEmpty(content)){
                        ToastUtils.showToast("请输入内容")
                        return
                    }

                    val speed = DYNumberUtils.parseFloat(content)
                    // For example, "1.5" passes, while "7" or "0.05" shows a toast and leaves the
                    // dialog open.
                    if(speed < minSpeed || speed > maxSpeed){
                        ToastUtils.showToast("超出自定义倍速范围")
                        return
                    }
                    dismiss()
                    // The caller gets the trimmed text, not the parsed float, and only after
                    // dismissal.
                    eventCallBack?.onSpeedSet(content)
                }

                R.id.icon_close->{
                    dismiss()
                    eventCallBack?.negativeEvent()
                }

            }
        }
    }


    /**
     * Reports either a confirmed speed text or a close.
     */
    interface EventCallBack {
        fun onSpeedSet(speedText : String?)
        fun negativeEvent()
    }

}
