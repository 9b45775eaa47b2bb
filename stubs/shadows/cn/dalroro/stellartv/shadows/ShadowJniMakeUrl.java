/*
 * Robolectric stand-in for the native URL signer makeurl behind com.evmeto.lib.http.JniMakeUrl:
 * the signature is the MD5 (hex) of the path, the query pairs and the form pairs, each set sorted
 * by key as "k=v" joined by "&", and the app version last set.
 */
package cn.dalroro.stellartv.shadows;

import com.evmeto.lib.http.JniMakeUrl;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniMakeUrl.class)
public class ShadowJniMakeUrl {
    private static String appVersion = "";

    /** Public: the log host's stand-in (StandInServer) checks a request's signature with it. */
    @Implementation
    public String nativeNewmakeUrl(String path, String[] keys, String[] values, String[] formKeys, String[] formValues) {
        String text = path + pairs(keys, values) + "|" + pairs(formKeys, formValues) + "|" + appVersion;
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected String nativeSetAppVersion(String version) {
        appVersion = version == null ? "" : version;
        return appVersion;
    }

    private static String pairs(String[] keys, String[] values) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (int i = 0; keys != null && i < keys.length; i++) {
            sorted.put(keys[i], values[i]);
        }
        StringBuilder sb = new StringBuilder();
        sorted.forEach((k, v) -> sb.append(sb.length() == 0 ? "" : "&").append(k).append('=').append(v));
        return sb.toString();
    }
}
