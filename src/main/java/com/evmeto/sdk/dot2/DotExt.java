/*
 * Carries a dot's extra key-value fields in a lazily created map, reused through a synchronized
 * pool that holds up to five instances. Callers get one with obtain and fill it with putExt.
 * recycle drops the map and returns the instance to the pool.
 */
package com.evmeto.sdk.dot2;

import androidx.collection.ArrayMap;
import androidx.core.util.Pools;

import java.io.Serializable;

/**
 * 打点 extend 扩展信息，需要从 DotExt 池中获取
 */
public final class DotExt implements Serializable {

    public ArrayMap<String, String> ext;
    public static Pools.SynchronizedPool<DotExt> sDotExtPool = new Pools.SynchronizedPool<DotExt>(5);

    public static DotExt obtain() {
        // Falls back to a fresh instance when the pool is empty, so obtain never returns null.
        DotExt dotExt = sDotExtPool.acquire();
        if (null == dotExt) {
            return new DotExt();
        }
        return dotExt;
    }

    public ArrayMap<String, String> getExt() {
        return ext;
    }

    public DotExt putExt(String k, String v) {
        if (null == ext) {
            ext = new ArrayMap<>();
        }
        ext.put(k, v);
        return this;
    }

    public DotExt setExt(ArrayMap<String, String> ext) {
        this.ext = ext;
        return this;
    }

    public void recycle() {
        // The map is dropped rather than cleared, so a map taken from getExt or given to setExt
        // stays intact for whoever still holds it. The instance itself must not be used after
        // this, because the next obtain may hand it to another caller.
        ext = null;
        sDotExtPool.release(this);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DotExt{");
        if (null != ext) {
            builder.append("  ext='").append(ext).append("'");
        }
        return builder.toString();
    }
}
