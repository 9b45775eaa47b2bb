/*
 * Base dialog fragment that logs each lifecycle step under a per-class tag, reports page start and
 * end to MobclickAgent, and offers a lazily created DYMagicHandler that onDestroy clears.
 * Analytics follow two signals: onResume and onPause report only while getUserVisibleHint is true.
 * setUserVisibleHint reports a start whenever the hint turns on, and an end only when it turns off
 * after being on, as remembered in lastUserVisible. createContentView inflates the root view once
 * and reuses it, calling onViewInflated and onViewReady only on that first inflation.
 */
package com.evmeto.module.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.utils.handler.DYIMagicHandler;
import com.evmeto.lib.utils.handler.DYMagicHandler;
import com.evmeto.lib.utils.handler.DYMagicHandlerFactory;
import com.orhanobut.logger.MasterLog;
import com.umeng.analytics.MobclickAgent;

/**
 * 标准 DialogFragment 实现，已实现功能有：
 * </p>
 * <ul>
 * <li>页面访问统计</li>
 * </ul>
 * */
public abstract class SoraDialogFragment extends DialogFragment implements DYIMagicHandler {

    public static PatchRedirect patchRedirect;

    public boolean restoring;
    public boolean lastUserVisible = false;
    public DYMagicHandler magicHandler = null;
    /**
     * Built at construction from the runtime subclass name, so each subclass logs under its own
     * tag.
     */
    public String logTag = "ZC_" + getClass().getSimpleName();

    /**
     * Set by the first createContentView call and reused by later ones.
     */
    public View rootView;
    private String getPageNameOrEmpty() {
        return TextUtils.isEmpty(getPageName()) ? "" : getPageName();
    }

    private void tracePageEnd() {
        MobclickAgent.onPageEnd(getClass() == null ? "" : getClass().getName());
    }

    private void tracePageStart() {
        MobclickAgent.onPageStart(getClass() == null ? "" : getClass().getName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MasterLog.v(logTag, "[onActivityCreated]");
        // Gives subclasses a hook, with the saved state, that runs after the host activity is
        // created.
        onPostCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MasterLog.v(logTag, "[onAttach]");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MasterLog.v(logTag, "[onCreate]");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued handler work so it does not run after the fragment is destroyed.
        if (magicHandler != null) {
            magicHandler.removeCallbacksAndMessages(null);
        }
    }

    public DYMagicHandler getMagicHandler() {
        if (magicHandler == null) {
            // Uses getActivity(), so the first call should happen while the fragment is attached.
            magicHandler = DYMagicHandlerFactory.create(getActivity(), this);
        }
        return magicHandler;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MasterLog.v(logTag, "[onDetach]");
    }

    public View getRootView() {
        return rootView;
    }

    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState, int resource) {
        // On a repeat call the cached view may still sit in an old container. It is detached from
        // that parent and returned without inflating again, and the new container is ignored.
        if (rootView != null){
           ViewGroup p = (ViewGroup) rootView.getParent();
           if (p != null){
               p.removeView(rootView);
           }
           return rootView;
        }
        rootView = inflater.inflate(resource, container, false);
        onViewInflated(asFragment(), rootView);
        onViewReady();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Tracking here happens only when getUserVisibleHint() returns true.
        boolean trace = getUserVisibleHint();

        if (trace) {
            tracePageEnd();
        }

        MasterLog.v(logTag, "[onPause]" + trace);
    }

    public void onPostCreate(Bundle savedInstanceState) {
        MasterLog.v(logTag, "[onPostCreate]");
    }

    @Override
    public void onResume() {
        super.onResume();

        // A page that is off screen, such as one in a pager, has the hint false, so resuming does
        // not count it; setUserVisibleHint reports it once it is shown.
        boolean trace = getUserVisibleHint();

        if (trace) {
            tracePageStart();
        }

        MasterLog.v(logTag, "[onResume]" + trace);
    }

    @Override
    public void onStart() {
        super.onStart();
        MasterLog.v(logTag, "[onStart]");
    }

    @Override
    public void onStop() {
        super.onStop();
        MasterLog.v(logTag, "[onStop]");
    }

    @Override
    public Context getContext() {
        // The host activity, or null while detached.
        return getActivity();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        MasterLog.v(logTag, "[setUserVisibleHint] " + isVisibleToUser);
        // Example: true then true gives two starts; true then false gives a start then an end;
        // false first gives nothing, because lastUserVisible starts false.
        if (isVisibleToUser) {
            tracePageStart();
        } else if (!isVisibleToUser && lastUserVisible) {
            tracePageEnd();
        }
        lastUserVisible = isVisibleToUser;
    }

    /**
     * Required from subclasses; the analytics calls here report the class name, not this value.
     */
    public abstract String getPageName();

    public String getOptionalPageName() {
        return "";
    }

    public void onViewInflated(Fragment fragment, View rootView) {
    }

    public void onViewReady() {
    }

    public void onStateRestored(Bundle saveState) {

    }

    public Fragment asFragment() {
        return this;
    }
}
