/*
 * Holds a Position together with a request URL that is passed through OssImageUtils.formatUrl when
 * the object is built. Equality and hashing use both fields. create, equals, hashCode and toString
 * first call PatchProxy.proxy. When the returned result has isSupport set, they return its result
 * and skip their own body.
 */
package com.evmeto.tribe.lib.mp4;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.tribe.lib.util.OssImageUtils;

import java.util.Objects;

/**
 * 数据描述实体
 * position : 外层位置信息
 * url: 真实数据请求地址
 */
public class DataSource {

    /**
     * Hook handed to every PatchProxy.proxy call in this class. The isSupport flag of the returned
     * result decides whether a method's own body runs.
     */
    public static PatchRedirect patchRedirect;

    public Position position;

    public String url;

    public DataSource(Position position, String url) {
        this.position = position;
        // Only the formatted URL is kept, so getUrl, equals, hashCode and toString all see the
        // formatted form, never the raw argument.
        this.url = OssImageUtils.formatUrl(url);
    }

    /**
     * Builds Position(group, index), which copies group into key and takes page from
     * Position.defaultPage. For example, create(u, 3, 1) gives key 3, group 3, index 1 and page 0
     * while the default is unchanged.
     */
    public static DataSource create(final String url, final int group, final int index) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url, new Integer(group), new Integer(index)}, null, patchRedirect, true, 853, new Class[]{String.class, Integer.TYPE, Integer.TYPE}, DataSource.class);
        if (result.isSupport) {
            return (DataSource) result.result;
        }
        Position position = new Position(group, index);
        return new DataSource(position, url);
    }

    public Position getPosition() {
        return position;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{o}, this, patchRedirect, false, 854, new Class[]{Object.class}, Boolean.TYPE);
        if (result.isSupport) {
            return ((Boolean) result.result).booleanValue();
        }
        if (this == o) {
            return true;
        }
        // The class must match exactly, so a subclass instance never equals a DataSource.
        if (o == null || DataSource.class != o.getClass()) {
            return false;
        }
        DataSource dataSource = (DataSource) o;
        // Objects.equals lets a null position or URL compare equal to another null.
        return Objects.equals(position, dataSource.position) && Objects.equals(url, dataSource.url);
    }

    @Override
    public int hashCode() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 855, new Class[0], Integer.TYPE);
        if (result.isSupport) {
            return ((Integer) result.result).intValue();
        }
        // Hashes the same two fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(position, url);
    }

    @Override
    public String toString() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 856, new Class[0], String.class);
        if (result.isSupport) {
            return (String) result.result;
        }
        return "DataSource{" +
                "position=" + position +
                ", url='" + url + '\'' +
                '}';
    }

}
