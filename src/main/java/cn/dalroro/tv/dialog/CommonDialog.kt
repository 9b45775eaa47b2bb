/*
 * Builds a confirm dialog with a title, an optional content line and OK and cancel buttons, and
 * reports the pressed button through EventCallBack. The constructor inflates the layout and looks
 * up the views, so the setters work right after construction. Click listeners are attached in
 * onCreate, and onClick dismisses before notifying. Every method first hands its arguments to
 * PatchProxy.proxy and returns at once, skipping its own body, when the result reports isSupport.
 */
package cn.dalroro.tv.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import cn.dalroro.stellarPlayer.tv.R
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy

/**
 * 公共弹窗：一个大标题两个按钮
 */
class CommonDialog(context: Context) : Dialog(context, R.style.alert_dialog),
    View.OnClickListener {
    /**
     * These stay null until initViews fills them; the setters use safe calls, so an id missing
     * from the layout only turns the matching setter into a no-op.
     */
    var titleBtnOk: TextView? = null
    var cancelButton: TextView? = null
    var titleView: TextView? = null

    //内容
    var contentView: TextView? = null

    //事件回调
    private var eventCallBack: EventCallBack? = null


    /**
     * 公共弹窗：标题、确认、取消
     */
    interface EventCallBack {
        //确定事件回调
        fun positiveEvent()

        //取消事件回调
        fun negativeEvent()

        companion object {
            @JvmField
            val patchRedirect: PatchRedirect? = null
        }
    }


    /**
     * 初始化UI
     */
    private fun initViews() {
        // On an early return here no view is looked up, so every view field stays null.
        if (PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this,
                patchRedirect,
                false,
                2406,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        // The layout must be set before the findViewById lookups below, which search this content
        // view.
        setContentView(R.layout.layout_common_dialog)
        titleBtnOk = findViewById(R.id.btn_ok)
        cancelButton = findViewById(R.id.btn_cancel)
        titleView = findViewById(R.id.title)
        contentView = findViewById(R.id.content)
    }


    /**
     * 设置内容
     */
    fun setContentText(ContentText: String) {
        if (PatchProxy.proxy(
                arrayOf<Any>(ContentText),
                this,
                patchRedirect,
                false,
                2405,
                arrayOf<Class<*>>(String::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }

        // Empty text is still assigned, and the view is then made INVISIBLE, which keeps its space
        // in the layout, so passing "" leaves a blank gap.
        contentView?.text = ContentText
        contentView?.apply {
            visibility = if (TextUtils.isEmpty(ContentText)) View.INVISIBLE else View.VISIBLE
        }
    }

    /**
     * 设置事件回调，使用时 谨慎传null
     */
    fun setEventCallBack(eventCallBack: EventCallBack?) {
        // With null the buttons still dismiss the dialog but notify no one.
        this.eventCallBack = eventCallBack
    }

    /**
     * Kotlin runs property initializers and init blocks in source order, so this block must stay
     * below the view fields; above them, their = null initializers would wipe what initViews
     * found.
     */
    init {
        initViews()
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
                2403,
                arrayOf<Class<*>>(String::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }

        // An empty label is ignored and the layout's text stays; setTitleText, by contrast,
        // applies an empty string.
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
                2402,
                arrayOf<Class<*>>(String::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }

        if (!TextUtils.isEmpty(okText)) {
            titleBtnOk?.text = okText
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
                2404,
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
                2409,
                arrayOf<Class<*>>(View::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        val id = v?.id
        // Either button dismisses first and then calls the callback; clicks from any other view do
        // nothing.
        if (id == R.id.btn_ok) {
            dismiss()
            eventCallBack?.positiveEvent()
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
                2407,
                arrayOf<Class<*>>(Bundle::class.java),
                Void.TYPE
            ).isSupport
        ) {
            return
        }
        super.onCreate(savedInstanceState)
        // The buttons reach onClick only once this runs; an early proxy return above leaves both
        // without listeners.
        titleBtnOk?.setOnClickListener(this)
        cancelButton?.setOnClickListener(this)
    }

    override fun show() {
        if (PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this,
                patchRedirect,
                false,
                2408,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupport
        ) {
            return
        }

        super.show()
        // Requested after super.show(), so the OK button holds the initial focus once the window
        // is shown.
        titleBtnOk?.requestFocus()
    }

    companion object {
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }
}
