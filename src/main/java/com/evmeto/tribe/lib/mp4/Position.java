/*
 * Identifies a slot by key, group, index and page. The shorter constructors fill missing values
 * from the static defaults and reuse group as key. equals compares all four fields, while hashCode
 * mixes only group and index. Equal positions therefore still hash alike, and positions differing
 * only in key or page share a hash. equals, hashCode and toString first go through
 * PatchProxy.proxy and return its result when isSupport is set.
 */
package com.evmeto.tribe.lib.mp4;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

import java.util.Objects;

/**
 * 多重位置
 * group：分组
 * index：分组内部位置
 * key：唯一的下载任务标识
 */
public class Position {

    public static PatchRedirect patchRedirect;

    /**
     * 唯一key
     */
    public int key;

    /**
     * 外部分组id
     */
    public int group;

    /**
     * 组内序数
     */
    public int index;
    /**
     * These mutable statics are read at construction time by the shorter constructors. Changing
     * one affects only positions built afterwards.
     */
    public static int defaultGroup = 0;

    public static int defaultIndex = 0;

    public static int defaultPage = 0;

    /**
     * 分页数
     */
    public int page = 0;

    public Position(int group) {
        this(group, defaultIndex, defaultPage);
    }

    public Position(int group, int index) {
        this(group, index, defaultPage);
    }

    public Position(int group, int index, int page) {
        // Key is copied from group. For example, Position(5, 2) gives key 5, group 5, index 2 and
        // page equal to defaultPage.
        this(group, group, index, page);
    }

    /**
     * The only constructor that lets key differ from group. All other constructors end here.
     */
    public Position(int key, int group, int index, int page) {
        this.key = key;
        this.group = group;
        this.index = index;
        this.page = page;
    }

    public int getGroup() {
        return group;
    }

    public int getIndex() {
        return index;
    }

    public int getKey() {
        return key;
    }

    public int getPage() {
        return page;
    }

    @Override
    public boolean equals(Object o) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{o}, this, patchRedirect, false, 812, new Class[]{Object.class}, Boolean.TYPE);
        if (result.isSupport) {
            return ((Boolean) result.result).booleanValue();
        }
        if (this == o) {
            return true;
        }
        if (o == null || Position.class != o.getClass()) {
            return false;
        }
        Position position = (Position) o;
        // All four fields must match. Two positions with the same group and index but different
        // pages are not equal.
        return group == position.group && key == position.key && index == position.index && page == position.page;
    }

    @Override
    public int hashCode() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 813, new Class[0], Integer.TYPE);
        if (result.isSupport) {
            return ((Integer) result.result).intValue();
        }
        // Key and page are left out, which keeps the hash consistent with equals but makes such
        // positions collide.
        return Objects.hash(Integer.valueOf(group), Integer.valueOf(index));
    }

    @Override
    public String toString() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 814, new Class[0], String.class);
        if (result.isSupport) {
            return (String) result.result;
        }
        return "Position{key=" + this.key + ", group=" + this.group + ", index=" + this.index + ", page=" + this.page + '}';
    }
}
