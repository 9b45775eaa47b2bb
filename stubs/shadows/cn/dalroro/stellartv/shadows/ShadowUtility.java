/*
 * Robolectric stand-in for libevlarex's URL encoder behind com.dalroro.playenginesdk.Utility:
 * percent-encodes one URL part (user, password or path segment) as UTF-8, leaving the RFC 3986
 * unreserved characters as they are.
 */
package cn.dalroro.stellartv.shadows;

import com.dalroro.playenginesdk.Utility;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

@Implements(Utility.class)
public class ShadowUtility {
    @Implementation
    protected static String nativeUrlEncode(String params) {
        if (params == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : params.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '~') {
                sb.append(c);
            } else {
                sb.append('%').append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }
}
