/*
 * Builds one GT3GeetestUtils and one GT3ConfigBean in the constructor; the config's listener turns
 * the SDK's callbacks into the three GeeTest3Delegate calls. setDelegate must come before
 * startVerify, because callbacks that arrive with no delegate are dropped. startVerify puts the
 * first-stage JSON into the shared config and starts the custom flow, and dismiss closes the
 * dialog.
 */
package com.evmeto.lib.geetest;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.evmeto.lib.geetest.bean.GeeTest3SecondValidateBean;
import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;
import com.orhanobut.logger.MasterLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one GeeTest v3 check. The app's server hands over the first-stage data (codeData);
 * startVerify shows the captcha, and the delegate gets the second-stage values to send back to
 * that server, an error, or a cancel.
 */
public class GeeTest3Manager {

    private static final String TAG = "GeeTest3Manager";

    private final GT3GeetestUtils geetestUtils;
    private final GT3ConfigBean configBean;
    private GeeTest3Delegate delegate;

    public interface GeeTest3Delegate {
        void onSuccess(GeeTest3SecondValidateBean bean);

        void onError(boolean isNetError);

        void onCancel();
    }

    public GeeTest3Manager(Context context) {
        geetestUtils = new GT3GeetestUtils(context);
        configBean = new GT3ConfigBean();
        configBean.setPattern(1);
        configBean.setListener(new GT3Listener() {
            @Override
            public void onButtonClick() {
                geetestUtils.getGeetest();
            }

            @Override
            public void onDialogResult(String result) {
                // Parsing comes before the delegate check; a parse failure leaves bean null and is
                // reported as an error instead of being thrown.
                GeeTest3SecondValidateBean bean = null;
                try {
                    bean = JSON.parseObject(result, GeeTest3SecondValidateBean.class);
                } catch (Exception e) {
                    MasterLog.d(TAG, "bad result " + result);
                }
                if (delegate == null) {
                    return;
                }
                if (bean == null) {
                    // Every error path in this class passes false, so a delegate never gets
                    // isNetError true from here.
                    delegate.onError(false);
                } else {
                    delegate.onSuccess(bean);
                }
            }

            @Override
            public void onFailed(GT3ErrorBean errorBean) {
                MasterLog.d(TAG, "failed " + errorBean);
                if (delegate != null) {
                    delegate.onError(false);
                }
            }

            @Override
            public void onClosed(int num) {
                // Any close of the dialog, whatever num is, is reported as a cancel.
                if (delegate != null) {
                    delegate.onCancel();
                }
            }
        });
        geetestUtils.init(configBean);
    }

    public void setDelegate(GeeTest3Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * @param codeData the first-stage JSON from the app's server
     */
    public void startVerify(String codeData) {
        JSONObject api1Json = null;
        try {
            // A null codeData skips parsing; it and invalid JSON both end in onError(false)
            // without starting the SDK.
            api1Json = codeData == null ? null : new JSONObject(codeData);
        } catch (JSONException e) {
            MasterLog.d(TAG, "bad codeData " + codeData);
        }
        if (api1Json == null) {
            if (delegate != null) {
                delegate.onError(false);
            }
            return;
        }
        // The config bean is shared by all calls, so each startVerify overwrites the first-stage
        // data of the one before.
        configBean.setApi1Json(api1Json);
        geetestUtils.startCustomFlow();
    }

    public void dismiss() {
        geetestUtils.dismissGeetestDialog();
    }
}
