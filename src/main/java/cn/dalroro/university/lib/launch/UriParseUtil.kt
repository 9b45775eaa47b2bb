/*
 * Turns a full URI or a bare query string into a map from parameter name to value and never
 * returns null. Null input gives an empty map. Any exception returns the entries added so far, in
 * HashMap order.
 */
package cn.dalroro.university.lib.launch

import android.net.Uri
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy

public class UriParseUtil {

    companion object {
        var patchRedirect: PatchRedirect? = null

        public fun parseQueryParams(input: String?): Map<String, String> {
            val patchProxyResult = PatchProxy.proxy(arrayOf(input), this, patchRedirect, false, 3244,
                    arrayOf(String::class.java), Map::class.java)
            if (patchProxyResult.isSupport) {
                return patchProxyResult.result as Map<String, String>
            } else {
                val linkedMapOf = hashMapOf<String, String>()
                input ?: return linkedMapOf

                try {
                    val uri = Uri.parse(input)
                    // With no scheme, as in id=7&from=home, the text splits on & and each piece at
                    // its first =, giving id=7 and from=home undecoded. A repeated key keeps its
                    // last value, and a piece without = throws and ends parsing.
                    if (uri.scheme == null) {
                        val split = input.split("&".toRegex())
                        split.forEach {
                            val splitIndex = it.indexOf("=")
                            val keyValue = it.substring(0, splitIndex)
                            val valuePosition = it.indexOf("=") + 1
                            val valueValue = it.substring(valuePosition)
                            linkedMapOf[keyValue] = valueValue
                        }

                    } else {
                        // Here Uri decodes values and returns the first value of a repeated name.
                        // An opaque URI throws and yields an empty map.
                        uri.queryParameterNames.forEach { entryName ->
                            linkedMapOf[entryName] = uri.getQueryParameter(entryName)!!
                        }
                    }

                } catch (e: Exception) {
                }
                return linkedMapOf

            }

        }

    }


}
