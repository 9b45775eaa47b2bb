/*
 * Supplies a stateless InputFilter that rejects a newline typed on its own and accepts everything
 * else unchanged.
 */
package cn.dalroro.tv.dialog

import android.text.InputFilter
import android.text.Spanned
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.huskar.core.PatchProxyResult

object SpaceInputFilter : InputFilter {
    @JvmField
    var patchRedirect: PatchRedirect? = null

    /**
     * Per the InputFilter contract, returning "" drops the inserted text and null keeps it; only a
     * source equal to exactly "\n" is dropped, so pasted text such as "a\nb" passes through.
     */
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf(source, Integer.valueOf(start), Integer.valueOf(end), dest, Integer.valueOf(dstart), Integer.valueOf(dend)),
            this,
            patchRedirect,
            false,
            2610,
            arrayOf(CharSequence::class.java, Integer.TYPE, Integer.TYPE, Spanned::class.java, Integer.TYPE, Integer.TYPE),
            CharSequence::class.java
        )
        if (result.isSupport) {
            return result.result as CharSequence?
        }
        // 拦截换行输入
        return if (source.toString().contentEquals("\n")) {
            ""
        } else null
    }
}
