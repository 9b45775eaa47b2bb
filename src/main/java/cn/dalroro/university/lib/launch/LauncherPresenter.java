/*
 * Decides what the launcher screen shows at start-up. init reads the saved consent flag: without
 * it the view shows the consent dialog; with it, storage permission is requested once if missing,
 * and otherwise the launch intent is handled. handleIntent posts 0 to the shared launchDone
 * LiveData and then picks the main, university or external page from the intent's URI scheme.
 * Every view call is guarded by isViewAttached, so a detached view gets nothing.
 */
package cn.dalroro.university.lib.launch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import cn.dalroro.university.lib.launch.home.PersonalInfoProtectionDialog;

import com.evmeto.lib.dylog.DYLogSdk;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.lib.utils.DYPermissionUtils;
import com.evmeto.module.base.mvp.MvpBasePresenter;
import com.orhanobut.logger.MasterLog;

public class LauncherPresenter extends MvpBasePresenter<ILauncherView> {
    public static PatchRedirect patchRedirect;

    public static final String TAG = "LauncherPresenter";

    public static final String SCHEME_UNIVERSITY = "university";
    public static String launchScheme;


    public void init(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, this, patchRedirect, false, 3272, new Class[]{Activity.class}, Void.TYPE).isSupport) {
            return;
        }

        MasterLog.d(TAG, "start init");

        checkPermissionAndDispatch(activity);
    }

    private void checkPermissionAndDispatch(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, this, patchRedirect, false, 3274, new Class[]{Activity.class}, Void.TYPE).isSupport) {
            return;
        }

        // Until the consent dialog's accepted flag is true in DYKV, no intent is dispatched here
        // and only the dialog is requested.
        if (DYKV.getInstance().getBoolean(PersonalInfoProtectionDialog.PREF_KEY_PROTOCOL_ACCEPTED, false)) {
            // Storage, which the consent says the app reads, is asked for once; the answer runs
            // init again.
            if (!DYKV.getInstance().getBoolean(TribeLauncherActivity.KEY_PERMISSION_DIALOG_SHOWED, false)
                    && !hasRequiredPermissions(activity)) {
                // The flag is written before asking, so a denial does not bring the request back
                // on a later start.
                DYKV.getInstance().putBoolean(TribeLauncherActivity.KEY_PERMISSION_DIALOG_SHOWED, true);
                isPermissionGranted(activity);
                return;
            }
            handleIntent(activity.getIntent());
        } else {
            if (isViewAttached()) {
                getView().showPermissionDialog();
            }
        }
    }

    public boolean hasRequiredPermissions(Activity activity) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{activity}, this, patchRedirect, false, 3273, new Class[]{Activity.class}, Boolean.TYPE);
        if (result.isSupport) {
            return (Boolean) result.result;
        }

        String[] permissions = DYPermissionUtils.getPermissions(DYPermissionUtils.CODE_STORAGE);
        boolean granted = true;
        // A null or empty permission list counts as granted, which skips the request step.
        if (permissions != null && permissions.length != 0) {
            granted = DYPermissionUtils.hasPermissions(activity, permissions);
        }

        return granted;
    }

    /**
     * 正式跳转
     */
    public void handleIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, patchRedirect, false, 3275, new Class[]{Intent.class}, Void.TYPE).isSupport) {
            return;
        }

        ViewModelProvider viewModelProvider = new ViewModelProvider(LaunchStoreOwner.INSTANCE);
        LaunchEventModel launchEventModel = viewModelProvider.get(LaunchEventModel.class);
        MutableLiveData<Integer> launchDoneLiveData = launchEventModel.getLaunchDone();
        // Posted before any page is shown; the model comes from the shared LaunchStoreOwner, so
        // observers outside this screen see it, and setValue needs the main thread.
        launchDoneLiveData.setValue(0);

        dispatchActivity(intent);

    }

    private void dispatchActivity(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, patchRedirect, false, 3276, new Class[]{Intent.class}, Void.TYPE).isSupport) {
            return;
        }

        MasterLog.l("disPatchActivity start");

        // A null intent, or one without data, falls back to the main page.
        if (intent != null && intent.getData() != null) {
            dispatchUri(intent);
        } else {
            if (isViewAttached()) {
                getView().showMainPage();
            }
        }

    }

    private void dispatchUri(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, patchRedirect, false, 3277, new Class[]{Intent.class}, Void.TYPE).isSupport) {
            return;
        }

        Uri uri = intent.getData();
        String scheme = uri.getScheme();
        DYLogSdk.debug(TAG, "uri:" + uri);
        // TextUtils.equals tolerates a null scheme, e.g. a URI without one, which falls through to
        // the main page like any unlisted scheme.
        if (TextUtils.equals(scheme, SCHEME_UNIVERSITY)) {
            if (isViewAttached()) {
                getView().showUniversityPage();
            }
        } else if (TextUtils.equals(scheme, "mtd3uu")) {
            if (isViewAttached()) {
                getView().showExternalPage();
            }
        } else {
            if (isViewAttached()) {
                getView().showMainPage();
            }
        }
    }

    /**
     * Returns what DYPermissionUtils.checkPermissions reports for storage;
     * checkPermissionAndDispatch calls it but ignores the value.
     */
    public boolean isPermissionGranted(Activity activity) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{activity}, this, patchRedirect, false, 3278, new Class[]{Activity.class}, Boolean.TYPE);
        if (result.isSupport) {
            return (Boolean) result.result;
        }

        // Checks the same permission group code as hasRequiredPermissions.
        return DYPermissionUtils.checkPermissions(activity, DYPermissionUtils.CODE_STORAGE);
    }
}
