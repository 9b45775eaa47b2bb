/*
 * Receives the result of a GeeTest3Manager verification started by Account.startGeeTest and
 * reports it to one DYBridgeCallback. Success is forwarded directly as a JSON object. Error and
 * cancel each emit "1" through Observable.just, observed on the Android main thread, where
 * InternalErrorAction or CancelAction calls callback.onError with code -10001. Both actions reach
 * the callback through the public field of this delegate.
 */
package com.dalroro.sdk.bridge;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.bridge.DYBridgeCallback;
import com.evmeto.lib.geetest.GeeTest3Manager;
import com.evmeto.lib.geetest.bean.GeeTest3SecondValidateBean;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 极验认证回调
 */
public final class StartGeeTestDelegate implements GeeTest3Manager.GeeTest3Delegate {
    public static PatchRedirect patchRedirect;

    /**
     * Public so that CancelAction and InternalErrorAction, which hold this delegate as owner, can
     * report through it.
     */
    public final DYBridgeCallback callback;

    public StartGeeTestDelegate(DYBridgeCallback callback) {
        this.callback = callback;
    }

    /**
     * 验证成功
     *
     * @param geeBean 验证结果
     */
    @Override
    public void onSuccess(GeeTest3SecondValidateBean geeBean) {
        if (PatchProxy.proxy(new Object[]{geeBean}, this, patchRedirect, false, 4057, new Class[]{GeeTest3SecondValidateBean.class}, Void.TYPE).isSupport) {
            return;
        }
        JSONObject jSONObject = new JSONObject();
        // The keys are flat strings that contain brackets, such as "codeData[challenge]", not a
        // nested codeData object.
        jSONObject.put("codeData[challenge]", geeBean.getChallenge());
        jSONObject.put("codeData[validate]", geeBean.getValidate());
        jSONObject.put("codeData[seccode]", geeBean.getSeccode());
        // Called on whatever thread invoked onSuccess, unlike the error and cancel paths, which
        // move delivery to the main thread.
        callback.onResult(jSONObject);
    }

    /**
     * 验证失败
     */
    @Override
    public void onError(boolean isNetError) {
        if (PatchProxy.proxy(new Object[]{new Byte(isNetError ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 4056, new Class[]{Boolean.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        // "1" only carries the event through the stream. observeOn makes InternalErrorAction run
        // on the main thread.
        Observable.just("1").observeOn(AndroidSchedulers.mainThread())
                .subscribe(new InternalErrorAction(this));
    }

    /**
     * 取消验证
     */
    @Override
    public void onCancel() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 4055, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // The same main-thread path as onError, with CancelAction reporting the cancel message.
        Observable.just("1").observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CancelAction(this));
    }
}
