/*
 * Shows an input dialog with confirm and cancel buttons and reports the outcome through an
 * EventCallBack. The constructor sets the layout and looks up the views, then onCreate attaches
 * one shared click listener and sizes the window. Confirm with non-empty input dismisses the
 * dialog before passing the text to the callback; cancel dismisses, then calls negativeEvent.
 */
package cn.dalroro.university.lib.launch

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import cn.dalroro.university.sdk.launch.R
import com.dalroro.tribe.WindowUtils
import com.evmeto.lib.utils.DYDensityUtils
import com.evmeto.lib.utils.ToastUtils

/**
 *
 * @description:激活码
 */

class CodeDialog(context: Context) : Dialog(context, R.style.alert_dialog){

    private var positiveButton: TextView? = null
    private var negativeButton: TextView? = null

    private var inputEdit: EditText? = null

    private var callback: EventCallBack? = null

    /**
     * Runs at construction, so the view fields are already set when onCreate attaches listeners to
     * them.
     */
    init {
        initViews()
    }

    fun setCallback(mCallback: EventCallBack?) {
        callback = mCallback
    }

    interface EventCallBack {
        fun onConfirm(text: String?)
        fun negativeEvent()

    }

    private fun initViews() {
        window?.setContentView(R.layout.idle_edit_price_dialog)
        positiveButton = window?.findViewById(R.id.positive_btn)
        negativeButton = window?.findViewById(R.id.negative_btn)
        inputEdit = window?.findViewById(R.id.idle_price_edit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(OnClickListener()) {
            positiveButton?.setOnClickListener(this)
            negativeButton?.setOnClickListener(this)
        }
        // Portrait screens (width less than height) get the full width minus 90dp, others get half
        // the width; for example, 1080x1920 with 90dp at 270px gives 810, and 1920x1080 gives 960.
        val width: Int
        if (WindowUtils.getScreenWidth(context) < WindowUtils.getScreenHeight(context)){
            width = WindowUtils.getScreenWidth(context)-DYDensityUtils.dpToPx(90f)
        }else{
            width = WindowUtils.getScreenWidth(context)/2
        }
        window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
    }
    inner class OnClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.positive_btn -> {
                    val mPrice = inputEdit?.text.toString()
                    // Empty input shows a toast and returns without dismissing, so the dialog
                    // stays open for another try.
                    if (TextUtils.isEmpty(mPrice)) {
                        ToastUtils.showToast("请输入邀请码")
                        return
                    }

                    dismiss()

                    callback?.onConfirm(mPrice.toString())
                }
                R.id.negative_btn -> {
                    dismiss()
                    callback?.negativeEvent()
                }
            }
        }
    }
}
