/*
 * Lets callers reach the ViewGroupSelector a container holds without knowing which layout class it
 * is.
 */
package cn.dalroro.tv.widget;

import cn.dalroro.tv.util.ViewGroupSelector;

import com.evmeto.lib.huskar.base.PatchRedirect;

public interface IViewGroupSelector {
    PatchRedirect patchRedirect = null;

    ViewGroupSelector getViewGroupSelector();
}
