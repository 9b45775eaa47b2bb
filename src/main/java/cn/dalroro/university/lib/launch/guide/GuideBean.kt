/*
 * Holds one guide page's settings: two gradient colors, a center image resource, and the resource
 * used for unselected indicator dots. It supports destructuring, copy, field equality and a text
 * form. copy and toString first call PatchProxy.proxy and return its result when isSupport is set,
 * while equals and hashCode always run their own bodies.
 */
package cn.dalroro.university.lib.launch.guide

import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy

class GuideBean(var startColor: Int, var endColor: Int, var centerImage: Int, var circleColor: Int) {
    operator fun component1() = startColor

    operator fun component2() = endColor

    operator fun component3() = centerImage

    operator fun component4() = circleColor

    fun copy(startColor: Int = this.startColor,
             endColor: Int = this.endColor,
             centerImage: Int = this.centerImage,
             circleColor: Int = this.circleColor): GuideBean {
        val patchProxyResult = PatchProxy.proxy(arrayOf(startColor, endColor, centerImage, circleColor), this, patchRedirect, false, 3194,
                arrayOf(Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE), GuideBean::class.java)
        if (patchProxyResult.isSupport) {
            return patchProxyResult.result as GuideBean
        } else {
            return GuideBean(startColor, endColor, centerImage, circleColor)
        }

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GuideBean) return false

        if (startColor != other.startColor) return false
        if (endColor != other.endColor) return false
        if (centerImage != other.centerImage) return false
        if (circleColor != other.circleColor) return false

        return true
    }

    /**
     * Folds the fields in order with factor 31, so (1, 2, 3, 4) gives 1, then 33, then 1026, then
     * 31810. It uses the same four fields as equals. Because they are mutable vars, a bean changed
     * after being used as a hash key hashes differently.
     */
    override fun hashCode(): Int {

        var result = startColor
        result = 31 * result + endColor
        result = 31 * result + centerImage
        result = 31 * result + circleColor
        return result
    }

    override fun toString(): String {
        val patchProxyResult = PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 3196,
                arrayOf(), String::class.java)
        if (patchProxyResult.isSupport) {
            return patchProxyResult.result as String
        } else {
            return "GuideBean(startColor=$startColor, endColor=$endColor, centerImage=$centerImage, circleColor=$circleColor)"
        }

    }

    companion object {
        var patchRedirect: PatchRedirect? = null
    }


}
