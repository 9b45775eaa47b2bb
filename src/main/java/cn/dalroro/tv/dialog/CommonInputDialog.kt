/*
 * Shows a dialog with a title, a text field and OK and cancel buttons, and hands the trimmed input
 * to EventCallBack.onConfirm. The constructor inflates the layout, finds the views, installs
 * SpaceInputFilter on the field and wires both buttons, so setters work right after construction.
 * show posts a delayed task that passes the field to DYKeyboardUtils.showSoftInput. Each method
 * returns early, skipping its body, when PatchProxy.proxy reports isSupport.
 */
package cn.dalroro.tv.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.dalroro.stellarPlayer.tv.R
import cn.dalroro.tv.util.TVToastUtils
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.utils.DYKeyboardUtils

/**
 * 公共输入弹窗
 */
class CommonInputDialog(
    context: Context
) : Dialog(context, R.style.alert_dialog), View.OnClickListener {
    /**
     * All view fields stay null until initViews runs from the init block; setters use safe calls,
     * so a missing view makes them no-ops.
     */
    private var titleView: TextView? = null

    //文本输入框
    var editText: EditText? = null
    private var okButton: TextView? = null
    private var cancelButton: TextView? = null
    private var eventCallBack: EventCallBack? = null

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }


    /**
     * 初始化UI
     */
    private fun initViews() {
        if (PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this,
                patchRedirect,
                false,
                2393,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        okButton = findViewById(R.id.btn_ok)
        cancelButton = findViewById(R.id.btn_cancel)
        titleView = findViewById(R.id.title)
        editText = findViewById(R.id.name_edit)
        if (editText != null) {
            setEditTextInputSpace(editText!!)
        }
    }

    private fun setEditTextInputSpace(editText: EditText) {
        if (PatchProxy.proxy(
                arrayOf<Any>((editText as Any)),
                this,
                patchRedirect,
                false,
                2396,
                arrayOf<Class<*>>(EditText::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }

        // This replaces the whole filters array, dropping any filter the layout set, such as one
        // from a maxLength attribute; length limits therefore have to come from setMaxLength,
        // which appends.
        editText.filters = arrayOf<InputFilter>(SpaceInputFilter)
    }

    /**
     * 设置提示文字
     *
     * @param hintText
     */
    fun setHint(hintText: String?) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(hintText),
                this,
                patchRedirect,
                false,
                2388,
                arrayOf<Class<*>>(String::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }

        editText?.hint = hintText
    }

    /**
     * @param maxLength 设置最大输入文本长度，负数不设置长度
     */
    fun setMaxLength(maxLength: Int) {
        if (PatchProxy.proxy(
                arrayOf<Any>(maxLength),
                this,
                patchRedirect,
                false,
                2390,
                arrayOf<Class<*>>(Integer.TYPE),
                Void.TYPE
            ).isSupport
        ) {
            return
        }

        // Zero and negative values are ignored. The LengthFilter is appended, keeping
        // SpaceInputFilter; repeated calls stack, and the smallest bound wins, e.g.
        // setMaxLength(10) then setMaxLength(20) still caps input at 10.
        if (maxLength > 0) {
            // Without an edit field the list starts empty and the safe-call assignment below does
            // nothing.
            var filters = editText?.filters?.asList()?.toMutableList() ?: mutableListOf()
            filters.add(InputFilter.LengthFilter(maxLength))
            editText?.filters = filters.toTypedArray()
        }
    }

    /**
     * 设置事件回调，使用时谨慎传null
     */
    fun setEventCallBack(eventCallBack: EventCallBack?) {
        this.eventCallBack = eventCallBack
    }

    /**
     * 设置弹窗内容
     */
    fun setText(text: String?) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(text),
                this,
                patchRedirect,
                false,
                2389,
                arrayOf<Class<*>>(String::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }

        // Null or empty text leaves the current content as it is, so this call cannot clear the
        // field.
        if (text != null && text.length > 0) {
            editText?.setText(text)
            editText?.run {
                // Moves the cursor to the end of the new text, e.g. "abc" puts the selection at 3.
                setSelection(editText?.text?.length ?: 0)
            }
        }
    }


    /**
     * 公共弹窗：标题、确认、取消按钮
     */
    interface EventCallBack {
        //确定事件回调
        fun onConfirm(text: String?)

        //取消事件回调
        fun negativeEvent()

        companion object {
            @JvmField
            val patchRedirect: PatchRedirect? = null
        }
    }

    /**
     * 设置取消按钮文字
     */
    fun setCancelText(cancelText: String) {
        if (PatchProxy.proxy(
                arrayOf<Any>(cancelText),
                this,
                patchRedirect,
                false,
                2386,
                arrayOf<Class<*>>(String::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton?.text = cancelText
        }
    }

    /**
     * 设置ok按钮文字
     */
    fun setOkText(okText: String) {
        if (PatchProxy.proxy(
                arrayOf<Any>(okText),
                this,
                patchRedirect,
                false,
                2385,
                arrayOf<Class<*>>(String::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }

        if (!TextUtils.isEmpty(okText)) {
            okButton?.text = okText
        }
    }

    /**
     * 设置标题文字
     */
    fun setTitleText(title: String) {
        if (PatchProxy.proxy(
                arrayOf<Any>(title),
                this,
                patchRedirect,
                false,
                2387,
                arrayOf<Class<*>>(String::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }

        titleView?.text = title
    }

    override fun onClick(v: View?) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(v),
                this,
                patchRedirect,
                false,
                2395,
                arrayOf<Class<*>>(View::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        val id = v?.id
        if (id == R.id.btn_ok) {
            // Trimmed before both the check and the callback, e.g. "  ab " is delivered as "ab"
            // and input of only spaces counts as empty.
            val text = editText?.text.toString().trim()
            if (TextUtils.isEmpty(text)) {
                // Blank input shows a toast and returns without dismissing, so the dialog stays
                // open and onConfirm is not called.
                TVToastUtils.showShortToast("请输入内容")
                return
            }
            dismiss()
            eventCallBack?.onConfirm(text)
        } else if (id == R.id.btn_cancel) {
            dismiss()
            eventCallBack?.negativeEvent()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(savedInstanceState),
                this,
                patchRedirect,
                false,
                2391,
                arrayOf<Class<*>>(Bundle::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        super.onCreate(savedInstanceState)
    }

    override fun show() {
        if (PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this,
                patchRedirect,
                false,
                2394,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupport
        ) {
            return
        }

        super.show()
        // Posted on the edit field's queue with a 70 ms delay, so it runs after show returns;
        // without an edit field nothing is posted.
        editText?.postDelayed(ShowKeyboardRunnable(this), 70)
    }

    /**
     * 延迟弹出软键盘
     */
    private class ShowKeyboardRunnable(private val dialog: CommonInputDialog) : Runnable {
        /**
         * Being nested rather than inner, the task reaches the dialog only through the reference
         * it was given, and reads editText when it runs, not when posted.
         */
        override fun run() {
            if (PatchProxy.proxy(
                    arrayOfNulls<Any>(0),
                    this,
                    patchRedirect,
                    false,
                    2512,
                    arrayOf<Class<*>>(),
                    Void.TYPE
                ).isSupport
            ) {
                return
            }
            DYKeyboardUtils.showSoftInput(dialog.context, dialog.editText)
        }

        /**
         * This patchRedirect feeds the proxy call in run and is separate from the dialog's own.
         */
        companion object {
            @JvmField
            var patchRedirect: PatchRedirect? = null
        }
    }

    /**
     * Order matters: setContentView must precede the lookups in initViews, and bindClickListeners
     * needs the buttons initViews found. The block also sits below the field declarations, whose =
     * null initializers would otherwise overwrite the found views.
     */
    init {
        setContentView(R.layout.layout_input_dialog)
        initViews()
        bindClickListeners()
    }

    /**
     * 按钮点击事件
     */
    private fun bindClickListeners() {
        if (PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this,
                patchRedirect,
                false,
                2392,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        // Bound during construction, unlike CommonDialog, since onCreate here only calls super.
        okButton?.setOnClickListener(this)
        cancelButton?.setOnClickListener(this)
    }
}
