/*
 * Turns a hex string into bytes, two characters per byte, and returns an empty array for empty
 * input. Each character is decoded separately with Byte.decode, and the two values are combined
 * into one byte. On a bad character it returns the partly filled array rather than throwing.
 */
package com.evmeto.lib.identify.supplier.huawei;

import android.text.TextUtils;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.lib.identify.LibIdentifyLogUtil;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class HexUtil {
    public static PatchRedirect patchRedirect;

    public static byte[] hexToBytes(String str) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{str}, null, patchRedirect, true, 410, new Class[]{String.class}, byte[].class);
        if (proxy.isSupport) {
            return (byte[]) proxy.result;
        }
        if (TextUtils.isEmpty(str)) {
            return new byte[0];
        }
        // The English locale makes upper-casing of a–f independent of the device locale, so
        // lowercase input decodes the same as uppercase.
        String upperCase = str.toUpperCase(Locale.ENGLISH);
        // Integer division drops a trailing odd character: "ABC" gives a 1-byte array holding
        // 0xAB.
        byte[] bArr = new byte[(upperCase.length() / 2)];
        try {
            byte[] bytes = upperCase.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < bArr.length; i++) {
                // Each character decodes to 0–15; the high nibble is shifted left by 4 and XORed
                // with the low one, so "7F" gives 0x70 ^ 0x0F = 0x7F.
                bArr[i] = (byte) ((Byte.decode("0x" + new String(new byte[]{bytes[i * 2]}, StandardCharsets.UTF_8)).byteValue() << 4) ^ Byte.decode("0x" + new String(new byte[]{bytes[(i * 2) + 1]}, StandardCharsets.UTF_8)).byteValue());
            }
            return bArr;
        } catch (NumberFormatException e) {
            LibIdentifyLogUtil.log("DYOaidHelper", "HexUtil hex string 2 byte: " + e.getClass().getSimpleName());
            return bArr;
        } catch (Exception e2) {
            LibIdentifyLogUtil.log("DYOaidHelper", "HexUtil hex string 2 byte: " + e2.getMessage());
            return bArr;
        }
    }
}
