/*
 * Resolves a Context to a RequestManager. On the main thread, an Activity, given directly or
 * behind ContextWrappers, gets a manager stored on a headless RequestManagerFragment in its
 * FragmentManager and tied to that fragment's lifecycle. Everything else shares one lazily built
 * application manager whose lifecycle is always started. A newly added fragment is kept in
 * fragmentsByManager until its FragmentManager can find it by tag, and a message to the
 * main-looper handler then removes the entry.
 */
package com.evmeto.tribe.lib.mp4.manager;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.tribe.lib.mp4.TribeGif;
import com.evmeto.tribe.lib.mp4.load.RequestManager;

import java.util.HashMap;
import java.util.Map;

public class RequestManagerRetriever implements Handler.Callback {
    public static PatchRedirect patchRedirect;
    /**
     * Builds a plain RequestManager from the TribeGif instance, lifecycle and context, without
     * caching it; the callers store the result.
     */
    public static final RequestManagerFactory DEFAULT_FACTORY = new RequestManagerFactory() {
        public static PatchRedirect patchRedirect;

        @NonNull
        public RequestManager build(@NonNull TribeGif glide, @NonNull Lifecycle lifecycle, @NonNull Context context) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{glide, lifecycle, context}, this, patchRedirect, false, 955, new Class[]{TribeGif
                    .class, Lifecycle.class, Context.class}, RequestManager.class);
            if (result.isSupport) {
                return (RequestManager) result.result;
            }
            return new RequestManager(glide, lifecycle, context);
        }
    };
    public static final int MSG_REMOVE_FRAGMENT_MANAGER = 1;
    public static final int MSG_REMOVE_SUPPORT_FRAGMENT_MANAGER = 2;
    /**
     * The tag under which the manager fragment is added and looked up. The methods below repeat
     * the literal instead of using this constant, so any change must be made in both places.
     */
    public static final String FRAGMENT_TAG = "com.bumptech.glide.manager";
    public static final String LOG_TAG = "RMRetriever";
    /**
     * Covers the gap between adding a fragment and its FragmentManager finding it by tag;
     * handleMessage removes the entries on the main looper.
     */
    public final Map<FragmentManager, RequestManagerFragment> fragmentsByManager = new HashMap();
    public final RequestManagerRetriever.RequestManagerFactory factory;
    /**
     * Volatile so that the double-checked creation in getApplicationManager hands other threads a
     * fully built manager.
     */
    public volatile RequestManager applicationManager;
    public final Handler handler;

    public RequestManagerRetriever() {
        this.factory = DEFAULT_FACTORY;
        // Bound to the main looper, so handleMessage runs on the main thread whichever thread
        // posts the message.
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    public static boolean isMainThread() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 889, new Class[0], Boolean.TYPE);
        if (result.isSupport) {
            return (Boolean) result.result;
        }
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void assertNotDestroyed(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, null, patchRedirect, true, 893, new Class[]{Activity.class}, Void.TYPE).isSupport) {
            return;
        }
        if (activity.isDestroyed()) {
            throw new IllegalArgumentException("You cannot start a load for a destroyed activity");
        }
    }

    public static boolean isNotFinishing(Activity activity) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{activity}, null, patchRedirect, true, 886, new Class[]{Activity.class}, Boolean.TYPE);
        if (result.isSupport) {
            return (Boolean) result.result;
        }
        return !activity.isFinishing();
    }

    public RequestManager getForActivity(Activity activity) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{activity}, this, patchRedirect, false, 885, new Class[]{Activity.class}, RequestManager
                .class);
        if (result.isSupport) {
            return (RequestManager) result.result;
        }
        // Fragment lookups and transactions happen only on the main thread; any other thread gets
        // the application-wide manager instead.
        if (!isMainThread()) {
            return this.getForContext(activity.getApplicationContext());
        } else {
            assertNotDestroyed(activity);
            // A finishing activity still gets a fragment, but that fragment's lifecycle is not
            // started when it is created.
            return this.getFragmentRequestManager(activity, activity.getFragmentManager(), (Fragment) null,
                    isNotFinishing(activity));
        }
    }


    @NonNull
    public RequestManagerFragment findOrCreateFragment(@NonNull FragmentManager fm, @Nullable Fragment parentHint) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{fm, parentHint}, this, patchRedirect, false, 891, new Class[]{FragmentManager
                .class, Fragment.class}, RequestManagerFragment.class);
        if (result.isSupport) {
            return (RequestManagerFragment) result.result;
        }
        // Looks first for a committed fragment by tag, then for one that was added but not yet
        // committed, and only then creates one. For example, with two calls in the same
        // main-thread task, the first creates and records the fragment, and the second finds it in
        // the map because the commit has not run yet, so only one fragment is added.
        RequestManagerFragment current = (RequestManagerFragment) fm.findFragmentByTag("com.bumptech.glide.manager");
        if (current == null) {
            current = this.fragmentsByManager.get(fm);
            if (current == null) {
                current = new RequestManagerFragment();
                current.setParentFragment(parentHint);
                this.fragmentsByManager.put(fm, current);
                fm.beginTransaction().add(current, "com.bumptech.glide.manager").commitAllowingStateLoss();
                // This message is queued on the main looper after the commit, so by the time
                // handleMessage drops the map entry the fragment can be found by tag.
                this.handler.obtainMessage(1, fm).sendToTarget();
            }
        }

        return current;
    }

    private RequestManager getFragmentRequestManager(Context context, FragmentManager fm, Fragment parentHint,
                                                     boolean isParentVisible) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, fm, parentHint, new Byte(isParentVisible ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 890, new Class[]{Context.class, FragmentManager.class, Fragment.class, Boolean.TYPE}, RequestManager.class);
        if (result.isSupport) {
            return (RequestManager) result.result;
        }
        // The manager is built once per fragment and kept on it, so later calls for the same
        // FragmentManager return the same instance.
        RequestManagerFragment current = this.getRequestManagerFragment(fm, parentHint, isParentVisible);
        RequestManager requestManager = current.getRequestManager();
        if (requestManager == null) {
            TribeGif glide = TribeGif.getInstance(context);
            // Passing in the fragment's lifecycle ties the manager to that fragment's resume,
            // pause and destroy.
            requestManager = this.factory.build(glide, current.getLifecycle(), context);
            current.setRequestManager(requestManager);
        }

        return requestManager;
    }

    /**
     * Does the same lookup as findOrCreateFragment, except that a new fragment's lifecycle is
     * started at once when the parent is visible. Listeners added before the next resume then get
     * onStart rather than onPause.
     */
    private RequestManagerFragment getRequestManagerFragment(@NonNull FragmentManager fm, @Nullable Fragment parentHint, boolean isParentVisible) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{fm, parentHint, new Byte(isParentVisible ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 892, new Class[]{FragmentManager.class, Fragment.class, Boolean.TYPE}, RequestManagerFragment.class);
        if (result.isSupport) {
            return (RequestManagerFragment) result.result;
        }
        RequestManagerFragment current = (RequestManagerFragment) fm.findFragmentByTag("com.bumptech.glide.manager");
        if (current == null) {
            current = this.fragmentsByManager.get(fm);
            if (current == null) {
                current = new RequestManagerFragment();
                current.setParentFragment(parentHint);
                if (isParentVisible) {
                    current.getLifecycle().onStart();
                }

                this.fragmentsByManager.put(fm, current);
                fm.beginTransaction().add(current, "com.bumptech.glide.manager").commitAllowingStateLoss();
                this.handler.obtainMessage(1, fm).sendToTarget();
            }
        }

        return current;
    }

    public RequestManager getForContext(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, this, patchRedirect, false, 887, new Class[]{Context.class}, RequestManager.class);
        if (result.isSupport) {
            return (RequestManager) result.result;
        }
        // A null context is rejected. An Application context, or any call off the main thread,
        // goes straight to the application manager.
        if (context == null) {
            throw new IllegalArgumentException("You cannot start a load on a null Context");
        } else if (isMainThread() && !(context instanceof Application)) {
            // Both branches reach the same Activity overload, so a FragmentActivity also uses the
            // framework FragmentManager.
            if (context instanceof FragmentActivity) {
                return this.getForActivity((FragmentActivity) context);
            } else if (context instanceof Activity) {
                return this.getForActivity((Activity) context);
            } else {
                // Unwraps one ContextWrapper per call until an Activity turns up. For example, a
                // theme wrapper around an Activity resolves to that Activity's manager, while a
                // chain that ends in a non-wrapper context gets the application manager.
                return context instanceof ContextWrapper ? this.getForContext(((ContextWrapper) context).getBaseContext()) :
                        this.getApplicationManager(context);
            }
        } else {
            return this.getApplicationManager(context);
        }
    }

    @NonNull
    private RequestManager getApplicationManager(@NonNull Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, this, patchRedirect, false, 888, new Class[]{Context.class}, RequestManager.class);
        if (result.isSupport) {
            return (RequestManager) result.result;
        }
        // Double-checked locking: the unlocked read skips the lock once the manager exists, and
        // the second check keeps two threads from both building it.
        if (this.applicationManager == null) {
            synchronized (this) {
                if (this.applicationManager == null) {
                    TribeGif glide =
                            TribeGif.getInstance(context.getApplicationContext());
                    // Built from the application context with an ApplicationLifecycle, so it is
                    // shared by all callers, and its listeners are started at once and never
                    // paused or destroyed.
                    this.applicationManager =
                            this.factory.build(glide, new ApplicationLifecycle(), context.getApplicationContext());
                }
            }
        }

        return this.applicationManager;
    }

    public boolean handleMessage(Message message) {
        // Only MSG_REMOVE_FRAGMENT_MANAGER is handled here; any other message returns false and is
        // left to the Handler's own handling.
        if (message.what == MSG_REMOVE_FRAGMENT_MANAGER) {
            this.fragmentsByManager.remove((FragmentManager) message.obj);
            return true;
        }
        return false;
    }

    /**
     * Creates a RequestManager bound to a given lifecycle; the retriever calls it once per
     * fragment and once for the application manager.
     */
    public interface RequestManagerFactory {
        public static PatchRedirect patchRedirect = null;

        @NonNull
        RequestManager build(@NonNull TribeGif glide, @NonNull Lifecycle lifecycle, @NonNull Context context);
    }
}
