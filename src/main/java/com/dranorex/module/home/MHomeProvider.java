/*
 * Implements IModuleHomeApi under @Route. Each getter builds a new home fragment, and
 * startDebugSetActivity opens DebugSetActivity. Every method first passes its arguments, the
 * shared static patchRedirect and its own number to PatchProxy.proxy. When the result reports
 * isSupport, the getters return that result and the void method does nothing more, so the normal
 * body is skipped. No other state is held, so the methods may be called in any order.
 */
package com.dranorex.module.home;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import cn.dalroro.module.home.fragment.HistoryFragment;
import cn.dalroro.module.home.fragment.LocalFragment;
import cn.dalroro.module.home.fragment.NetFragment;
import cn.dalroro.p.cast.fragment.ScreenCastFragment;
import cn.dalroro.p.setting.fragment.SettingsFragment;

import com.evmeto.lib.dyrouter.annotation.Route;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.dranorex.api.home.IModuleHomeApi;
import com.dranorex.module.home.activity.DebugSetActivity;

/**
 * home 组件之间跳转实现类
 */
@Route
public class MHomeProvider implements IModuleHomeApi {


    /**
     * Passed as the redirect argument to every PatchProxy.proxy call in this class, which never
     * assigns it.
     */
    public static PatchRedirect patchRedirect;

    @Override
    public Fragment getHistoryFragment() {
        // The empty Object and Class arrays match this no-argument signature, and Fragment.class
        // gives the expected return type. The other getters differ only in their number.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 556, new Class[0], Fragment.class);
        if (result.isSupport) {
            return (Fragment) result.result;
        }
        // Reached only when the proxy did not handle the call. A new instance is built each time,
        // so two calls never share a fragment.
        return new HistoryFragment();
    }

    @Override
    public Fragment getScreenCastFragment() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 558, new Class[0], Fragment.class);
        if (result.isSupport) {
            return (Fragment) result.result;
        }
        return new ScreenCastFragment();
    }

    @Override
    public Fragment getNetFragment() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 557, new Class[0], Fragment.class);
        if (result.isSupport) {
            return (Fragment) result.result;
        }
        return new NetFragment();
    }

    @Override
    public void startDebugSetActivity(Context context) {
        // Inverted check: the activity starts only when isSupport is false. The Intent carries no
        // FLAG_ACTIVITY_NEW_TASK, so the context should be an Activity. A null context throws
        // NullPointerException here.
        if (!PatchProxy.proxy(new Object[]{context}, this, patchRedirect, false, 554, new Class[]{Context.class}, Void.TYPE).isSupport) {
            context.startActivity(new Intent(context, DebugSetActivity.class));
        }
    }

    @Override
    public Fragment getSettingsFragment() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 559, new Class[0], Fragment.class);
        if (result.isSupport) {
            return (Fragment) result.result;
        }
        return new SettingsFragment();
    }

    @Override
    public Fragment getLocalFragment() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 555, new Class[0], Fragment.class);
        if (result.isSupport) {
            return (Fragment) result.result;
        }
        return new LocalFragment();
    }
}
