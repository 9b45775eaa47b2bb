/*
 * A headless Fragment that carries one RequestManager and an ActivityFragmentLifecycle, forwarding
 * its own resume, pause and destroy to that lifecycle as start, pause and destroy. Given a parent
 * fragment that is attached to an activity, it registers as a child of the root fragment that the
 * retriever keeps in that activity's FragmentManager. It leaves that root again on detach, or
 * before registering anew.
 */
package com.evmeto.tribe.lib.mp4.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;

import androidx.annotation.Nullable;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.tribe.lib.mp4.TribeGif;
import com.evmeto.tribe.lib.mp4.load.RequestManager;

import java.util.HashSet;
import java.util.Set;

public class RequestManagerFragment extends Fragment {
    public static PatchRedirect patchRedirect;
    public final ActivityFragmentLifecycle lifecycle;
    /**
     * Holds fragments that registered with this one as their root; an entry leaves only when that
     * child calls its own unregisterFromParent.
     */
    public final Set<RequestManagerFragment> childRequestManagerFragments = new HashSet();
    public Fragment parentFragment;
    /**
     * The root this fragment is registered with; null while it is not registered.
     */
    public RequestManagerFragment rootRequestManagerFragment;
    public RequestManager requestManager;

    public RequestManagerFragment() {
        this(new ActivityFragmentLifecycle());
    }

    /**
     * The framework recreates fragments through the no-argument constructor, so a lifecycle passed
     * in here does not survive recreation.
     */
    @SuppressLint({"ValidFragment"})
    public RequestManagerFragment(ActivityFragmentLifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    private void addChildRequestManagerFragment(RequestManagerFragment child) {
        if (PatchProxy.proxy(new Object[]{child}, this, patchRedirect, false, 950, new Class[]{RequestManagerFragment.class}, Void.TYPE).isSupport) {
            return;
        }
        this.childRequestManagerFragments.add(child);
    }

    private void removeChildRequestManagerFragment(RequestManagerFragment child) {
        if (PatchProxy.proxy(new Object[]{child}, this, patchRedirect, false, 951, new Class[]{RequestManagerFragment.class}, Void.TYPE).isSupport) {
            return;
        }
        this.childRequestManagerFragments.remove(child);
    }

    public void setParentFragment(@Nullable Fragment parentFragment) {
        if (PatchProxy.proxy(new Object[]{parentFragment}, this, patchRedirect, false, 946, new Class[]{Fragment.class}, Void.TYPE).isSupport) {
            return;
        }
        this.parentFragment = parentFragment;
        // With no parent, or with a parent not yet attached to an activity, there is nothing to
        // register with, so only the field is updated.
        if (parentFragment != null && parentFragment.getActivity() != null) {
            this.registerWithActivity(parentFragment.getActivity());
        }

    }

    private void registerWithActivity(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, this, patchRedirect, false, 948, new Class[]{Activity.class}, Void.TYPE).isSupport) {
            return;
        }
        // Leaving any previous root first keeps this fragment in at most one root's child set.
        this.unregisterFromParent();
        // Passing null as the parent hint means that a newly created root gets no parent, so it
        // does not try to register itself in turn.
        this.rootRequestManagerFragment = TribeGif.getInstance(activity).getRetriever().findOrCreateFragment(activity.getFragmentManager(), (Fragment) null);
        // The root can be this very fragment when it is itself the tagged fragment in the
        // activity's manager; in that case it is not added to its own child set.
        if (!this.equals(this.rootRequestManagerFragment)) {
            this.rootRequestManagerFragment.addChildRequestManagerFragment(this);
        }

    }

    private void unregisterFromParent() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 947, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        if (this.rootRequestManagerFragment != null) {
            this.rootRequestManagerFragment.removeChildRequestManagerFragment(this);
            this.rootRequestManagerFragment = null;
        }

    }

    public ActivityFragmentLifecycle getLifecycle() {
        return this.lifecycle;
    }

    public RequestManager getRequestManager() {
        return this.requestManager;
    }

    public void setRequestManager(@Nullable RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public void onDetach() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 949, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        super.onDetach();
        this.unregisterFromParent();
    }

    public void onResume() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 952, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        super.onResume();
        // Resume, not the fragment's start, marks the lifecycle as started, so listeners see start
        // at resume and pause at pause.
        this.lifecycle.onStart();
    }

    public void onPause() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 953, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        super.onPause();
        this.lifecycle.onPause();
    }

    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 954, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        super.onDestroy();
        this.lifecycle.onDestroy();
    }
}
