/*
 * Base for login flows that hold a context, a LoginCallback and a loading dialog. Subclasses
 * implement login, startVerify and isLoading; showDialog and dismissDialog act only while the
 * context is an Activity that is not finishing, and release clears the context, callback and
 * dialog reference so later results reach no listener.
 */
package com.evmeto.sdk.user.processor;

import android.app.Activity;
import android.content.Context;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.sdk.user.bean.LoginBean;
import com.orhanobut.logger.MasterLog;

import java.util.Map;

import tv.douyu.lib.ui.dialog2.DialogUtil;
import tv.douyu.lib.ui.dialog2.ILiveDialog;

public abstract class LoginProcessor {

    public Context context;

    public LoginCallback callback;

    public ILiveDialog dialog;

    public static PatchRedirect patchRedirect;

    /**
     * Set by subclasses while a request runs; isLoading is abstract, so each subclass decides what
     * to report.
     */
    public boolean loading = false;

    public LoginProcessor(Context context, LoginCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public abstract void startVerify();

    /**
     * Empty hook with no default behaviour; subclasses may override it.
     */
    public void onStart2() {
    }

    public abstract void login();

    public void release() {
        this.context = null;
        this.callback = null;
        if (dialog != null) {
            dialog = null;
        }
    }

    /**
     * 是否在 loading 中。
     *
     * @return
     */
    public abstract boolean isLoading();

    /**
     * Without an Activity context nothing is dismissed; the dialog reference is kept either way.
     */
    public void dismissDialog() {
        MasterLog.d("LoginProcessor", "dismissDialog1");
        if (this.context instanceof Activity) {
            if (dialog != null && !((Activity) context).isFinishing()) {
                dialog.dismiss();
            }
        }
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public void showDialog(String data) {
        if (this.context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                // Dismissing first means at most one loading dialog is tracked; the new one goes
                // through the platform FragmentManager.
                dismissDialog();
                dialog = DialogUtil.showLoadingDialog(((Activity) context).getFragmentManager(), data, true);
            }
        }
    }

    /**
     * Callback used by the processors: onSuccess carries the LoginBean and an optional union-login
     * parameter map, which the captcha flow passes as null.
     */
    public interface LoginCallback {

        public static PatchRedirect patchRedirect = null;

        void onSuccess(LoginBean loginBean, Map<String, String> unionLoginParam);

        void onError(int code, String msg);
    }
}
