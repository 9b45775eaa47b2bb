/*
 * On-screen remote-control keyboard: a six-column grid of keys in the order A–Z, 1–9, 0, plus
 * clear, backspace and system-key buttons. The typed text is kept in stringBuilder. Key taps,
 * backspace, clear and setValue all change it, then send the whole new string to
 * onValueChangeListener. The constructor has to fill keys before setupRecyclerView builds list
 * infos from them, and has to inflate the layout before looking up views.
 */
package cn.dalroro.module.browser.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dalroro.module.browser.R
import cn.dalroro.module.browser.view.KeyBoardListItem
import cn.dalroro.module.browser.view.KeyboardListInfo
import cn.dalroro.university.lib.list.ListAdapter
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem

/**
 * TV遥控器键盘
 */
class TVKeyboardWidget : ConstraintLayout, View.OnClickListener {

    /**
     * Set by the host; when it is null, edits still change the text but nobody is notified.
     */
    var onValueChangeListener: OnValueChangeListener? = null

    /**
     * A var because setValue replaces it with a new builder instead of editing it in place.
     */
    private var stringBuilder: StringBuilder = StringBuilder()

    private val keys = mutableListOf<String>()

    private var recyclerView: RecyclerView? = null
    private var allKeyView: TextView? = null
    private var systemKeyView: TextView? = null
    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Must run before setupRecyclerView, which reads keys to build the grid.
        initKeys()
        LayoutInflater.from(context).inflate(R.layout.view_tv_keyboard, this, true)
        recyclerView = findViewById(R.id.keyboard_rv)
        allKeyView = findViewById(R.id.all_key)
        systemKeyView = findViewById(R.id.system_key)
        // Clear and backspace are looked up only to attach this as their click listener.
        findViewById<View>(R.id.clear_btn)?.setOnClickListener(this)
        findViewById<View>(R.id.backspace_btn)?.setOnClickListener(this)
        systemKeyView?.setOnClickListener(this)
        setupRecyclerView()
        // The keyboard starts with the all-keys tab selected.
        setKeyTabSelected(true)
    }

    private fun initKeys(){
        val aCode = 'A'.toInt()
        val zCode = 'Z'.toInt()
        // The range is inclusive, giving 26 letters.
        for(i in aCode..zCode){
            keys.add("${i.toChar()}")
        }
        val oneCode = '1'.toInt()
        val nineCode = '9'.toInt()
        for(i in oneCode..nineCode){
            keys.add("${i.toChar()}")
        }
        // Zero is added after 9, making 36 keys: six full rows of six.
        keys.add("0")
    }

    /**
     * 初始化列表
     */
    private fun setupRecyclerView(){
        recyclerView?.layoutManager = GridLayoutManager(context, 6)
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration(){

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Every cell gets the same right and bottom gap, including cells in the last
                // column and row.
                outRect.right = resources.getDimensionPixelOffset(R.dimen.px16)
                outRect.bottom = resources.getDimensionPixelOffset(R.dimen.px16)
            }

        })
        val listItems = mutableListOf<ListItem>()
        // One item type serves every key; a tap appends the key's value and reports the full
        // string.
        listItems.add(KeyBoardListItem(object : KeyBoardListItem.OnItemClickListener {
            override fun onItemClick(index: Int, value: String) {
                stringBuilder.append(value)
                onValueChangeListener?.onValueChanged(stringBuilder.toString())
            }
        }))
        val listInfos = mutableListOf<ListInfo>()
        keys.forEach { key ->
            listInfos.add(KeyboardListInfo(key))
        }
        recyclerView?.adapter = ListAdapter(context, listItems, listInfos)
        recyclerView?.postDelayed({
            // Index 14 is 'O' (A is 0). If no child exists at that index yet, nothing gets focus.
            val child = recyclerView?.getChildAt(14)
            child?.requestFocus()//默认选中O字母
        }, 200)
    }

    /**
     * 设置输入框的值
     */
    fun setValue(value: String) {
        // Setting the same text does nothing and fires no callback, so a listener that passes back
        // the string it just received does not trigger itself again.
        if (value != stringBuilder.toString()) {
            stringBuilder = StringBuilder(value)
            onValueChangeListener?.onValueChanged(stringBuilder.toString())
        }
    }

    /**
     * The two tabs are exclusive: exactly one of them is marked selected.
     */
    fun setKeyTabSelected(isAllKey: Boolean){
        allKeyView?.isSelected = isAllKey
        systemKeyView?.isSelected = !isAllKey
    }

    /**
     * 处理点击事件
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.backspace_btn -> {
                val length = stringBuilder.length
                // Backspace on empty text does nothing and fires no callback; on "AB1" it leaves
                // "AB".
                if (length > 0) {
                    stringBuilder.deleteCharAt(length - 1)
                    onValueChangeListener?.let { it.onValueChanged(stringBuilder.toString()) }
                }
            }
            R.id.clear_btn -> {
                // Clearing empty text fires no callback.
                if (stringBuilder.isNotEmpty()) {
                    stringBuilder.clear()
                    onValueChangeListener?.let { it.onValueChanged(stringBuilder.toString()) }
                }
            }
            R.id.system_key -> {
                // The text is not changed; only the tab selection flips before the host is told.
                setKeyTabSelected(false)
                onValueChangeListener?.let { it.onSystemKey() }
            }
        }
    }

}
