/*
 * Turns a URL into the key for the disk cache by hashing it with DYMD5Utils.getMD5. A process-wide
 * LruCache memoises the hashes, and each access to it is synchronized on the cache itself.
 */
package com.evmeto.tribe.lib.mp4.load;

import android.util.LruCache;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.lib.utils.DYMD5Utils;

/**
 * 功能：缓存key
 */
public class Key {
    public static PatchRedirect patchRedirect;

    /**
     * Holds up to 1000 URL-to-key pairs and evicts the least recently used pair once full; an
     * evicted URL is simply hashed again.
     */
    public static final LruCache<String, String> cache = new LruCache<>(1000);

    // 首先从缓存中获取，如果没有，那么重新生成
    public static String keyFor(String url) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{url}, null, patchRedirect, true, 926, new Class[]{String.class}, String.class);
        if (patchProxyResult.isSupport) {
            return (String) patchProxyResult.result;
        }
        String result;
        // The lookup and the store take the lock separately, so two threads that miss at the same
        // time may both hash the URL; both get the same key, so storing it twice changes nothing.
        synchronized (cache) {
            result = cache.get(url);
        }
        if (result == null) {
            result = hash(url);
        }
        synchronized (cache) {
// 关联url和生成的key
            cache.put(url, result);
        }
        return result;
    }

    public static String hash(String url) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{url}, null, patchRedirect, true, 927, new Class[]{String.class}, String.class);
        if (patchProxyResult.isSupport) {
            return (String) patchProxyResult.result;
        }
        return DYMD5Utils.getMD5(url);
    }

}
