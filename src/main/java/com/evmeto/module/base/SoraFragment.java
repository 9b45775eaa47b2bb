/*
 * Base fragment that logs lifecycle steps under a per-class tag, tracks a stopped flag, reports
 * page start and end to MobclickAgent, and offers a lazily created DYMagicHandler cleared in
 * onDestroy. Analytics come from two paths: onResume and onPause report only while
 * getUserVisibleHint is true. setUserVisibleHint reports a start on every true and an end only on
 * a true-to-false change, tracked in lastUserVisible. createContentView inflates the root view
 * once and hands the same view back on later calls, running onViewInflated and onViewReady only on
 * the first inflation.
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
import androidx.fragment.app.Fragment;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.utils.handler.DYIMagicHandler;
import com.evmeto.lib.utils.handler.DYMagicHandler;
import com.evmeto.lib.utils.handler.DYMagicHandlerFactory;
import com.orhanobut.logger.MasterLog;
import com.umeng.analytics.MobclickAgent;

/**
 * 标准 Fragment 实现，已实现功能有：
 * </p>
 * <ul>
 * <li>页面访问统计</li>
 * <li>onActivityCreated 回调</li>
 * <li>Handler 获取</li>
 * </ul>
 * */
public abstract class SoraFragment extends Fragment implements DYIMagicHandler {

    public static PatchRedirect patchRedirect;

    public View rootView;

    public boolean restoring;
    public boolean lastUserVisible = false;
    public DYMagicHandler magicHandler = null;
    /**
     * Built at construction from the runtime subclass name, so each subclass logs under its own
     * tag.
     */
    public String logTag = "ZC_" + getClass().getSimpleName();
    /**
     * True between onStop and the next onStart.
     */
    public boolean stopped;

    private void tracePageEnd() {
        MobclickAgent.onPageEnd(getClass() == null ? "" : getClass().getName());
    }

    private void tracePageStart() {
        MobclickAgent.onPageStart(getClass() == null ? "" : getClass().getName());
    }

    private String getPageNameOrEmpty() {
        return TextUtils.isEmpty(getPageName()) ? "" : getPageName();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MasterLog.v(logTag, "[onActivityCreated]");
        // Gives subclasses a post-creation hook, with the saved state, once the host activity
        // exists.
        onPostCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MasterLog.v(logTag, "[onAttach]");
    }

    public View getRootView() {
        return rootView;
    }

    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState, int resource) {
        // On a repeat call the cached view may still belong to an old container. It is removed
        // from that parent and reused instead of being inflated again, and the new container is
        // ignored.
        if (rootView != null) {
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MasterLog.v(logTag, "[onCreate]");
    }

    public void onPostCreate(Bundle savedInstanceState) {
        MasterLog.v(logTag, "[onPostCreate]");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes queued handler work so it does not run after destruction.
        if (magicHandler != null) {
            magicHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MasterLog.v(logTag, "[onDetach]");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Tracking happens only when getUserVisibleHint() returns true.
        boolean trace = getUserVisibleHint();
        if (trace) {
            tracePageEnd();
        }

        MasterLog.v(logTag, "[onPause]" + trace);
    }

    @Override
    public void onResume() {
        super.onResume();

        // An off-screen page, such as one in a pager, has the hint false and is not counted on
        // resume; setUserVisibleHint reports it once it is shown.
        boolean trace = getUserVisibleHint();

        if (trace) {
            tracePageStart();
        }

        MasterLog.v(logTag, "[onResume]" + trace);
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
        MasterLog.v(logTag, "[onStart]");
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;

        // Only onStop is logged just in debug builds; the other lifecycle logs always run.
        if (DYEnvConfig.isDebug) {
            MasterLog.v(logTag, "[onStop]");
        }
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
        // Example: true then true gives two starts; true then false gives a start then an end; an
        // initial false gives nothing, because lastUserVisible starts false.
        if (isVisibleToUser) {
            tracePageStart();
        } else if (!isVisibleToUser && lastUserVisible) {
            tracePageEnd();
        }
        lastUserVisible = isVisibleToUser;
    }

    public DYMagicHandler getMagicHandler() {
        if (magicHandler == null) {
            // Uses getActivity(), so the first call should happen while the fragment is attached.
            magicHandler = DYMagicHandlerFactory.create(getActivity(), this);
        }
        return magicHandler;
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

    public Fragment asFragment() {
        return this;
    }
}
