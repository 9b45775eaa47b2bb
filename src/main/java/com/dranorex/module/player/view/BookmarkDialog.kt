/*
 * Lets the user add or edit one text bookmark for a media path. Bookmarks are JSON strings kept in
 * a string set under key path in the "video_bookmark" DYKV store. With no editSource, the OK
 * button adds a new entry holding time and content. Otherwise it replaces the entry equal to
 * editSource with a copy holding the new content. The views are wired from init, so the dialog is
 * ready as soon as it is built.
 */
package com.dranorex.module.player.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evmeto.lib.utils.DYKV
import com.evmeto.lib.utils.ToastUtils
import com.evmeto.module.player.R
import com.dranorex.module.player.dot.PlayerDots

class BookmarkDialog(
    context: Context,
    val path: String?,
    private val time: Long?,
    private val editSource: String? = null,
    private val onClickListener: View.OnClickListener? = null
): Dialog(context, R.style.alert_dialog) {

    init {
        initViews()
    }

    private fun initViews() {
        this.window?.setContentView(R.layout.video_player_bookmark_dialog)
        val view_cancel = findViewById<TextView>(R.id.video_player_bookmark_dialog_cancel)
        val btn_ok = findViewById<TextView>(R.id.video_player_bookmark_dialog_ok)
        val edt_text = findViewById<EditText>(R.id.video_player_bookmark_dialog_edit_text)
        val btn_close = findViewById<ImageView>(R.id.video_bookmark_dialog_close)
        // 编辑title
        if (editSource != null) {
            // editSource is parsed as a JSON object, and its "content" value fills the text field
            // in advance.
            val content: Any? = JSON.parseObject(editSource).get("content")
            edt_text.setText(content.toString())
        }
        view_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                PlayerDots.chooseTags("0", "")
            } })

        btn_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            } })

        btn_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Empty input shows a toast and keeps the dialog open; nothing is stored.
                if (edt_text.getText().length == 0) {
                    ToastUtils.showToast("请输入书签内容")
                    return
                }
                val sp: DYKV = DYKV.getInstance("video_bookmark")
                val bookmarks = sp.getStringSet(path)
                var obj: JSONObject?
                if (editSource == null) {
                    obj = JSONObject()
                } else {
                    obj = JSON.parseObject(editSource)
                }
                if (editSource == null) {
                    obj.put("time", time)
                    obj.put("content", edt_text.getText().toString())
                    bookmarks.add(obj.toJSONString())
                } else {
                    // Removal matches the exact stored string, so editSource must equal the saved
                    // JSON text. The reparsed object keeps its other fields, such as time.
                    bookmarks.remove(editSource)
                    obj.put("content", edt_text.getText().toString())
                    bookmarks.add(obj.toJSONString())
                }
                sp.putStringSet(path, bookmarks)
                // The listener runs only after the updated set is written back, and before the
                // dialog closes.
                if (onClickListener != null)
                    onClickListener.onClick(view)
                dismiss()
                PlayerDots.chooseTags("1", "1")
            } })
    }
}
