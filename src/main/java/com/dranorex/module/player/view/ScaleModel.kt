/*
 * Pairs an integer zoom factor with the gesture detector that drives scaling.
 */
package com.dranorex.module.player.view

import com.dranorex.module.player.view.gesture.ScaleGestureDetector

class ScaleModel {
    /** 缩放因子  */
    var scale = 1

    /** 缩放手势封装类  */
    var gestureDetector: ScaleGestureDetector? = null

}
