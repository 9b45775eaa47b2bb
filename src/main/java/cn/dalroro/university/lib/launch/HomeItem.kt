/*
 * Pairs a view with an optional fragment, two status flags and a mutable text label.
 */
package cn.dalroro.university.lib.launch

import android.view.View
import androidx.fragment.app.Fragment

data class HomeItem(
    val view: View,
    val fragment: Fragment?,
    val hasShowStatus : Boolean,//是否走了成功/失败回调
    val isMoreItem : Boolean,//是否更多item
    var text : String //文字状态
)
