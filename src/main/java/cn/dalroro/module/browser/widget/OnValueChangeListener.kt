/*
 * Callback for typed text changes and for requests to open the system keyboard.
 */
package cn.dalroro.module.browser.widget

/**
 * 键盘值改变监听
 */
interface OnValueChangeListener {

    fun onValueChanged(value: String)

    /**
     * 系统键盘唤起监听
     */
    fun onSystemKey()
}
