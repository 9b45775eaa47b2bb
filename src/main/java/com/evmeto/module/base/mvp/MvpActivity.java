package com.evmeto.module.base.mvp;

import android.os.Bundle;

import com.evmeto.module.base.SoraActivity;

/**
 * An activity that is its presenter's view: the presenter is created and attached in onCreate
 * and detached in onDestroy.
 */
public abstract class MvpActivity extends SoraActivity implements MvpView {

    private MvpPresenter presenter;

    public abstract MvpPresenter createPresenter();

    public abstract void initView();

    public abstract void onViewReady();

    public abstract int getTitleBarHeight();

    public MvpPresenter getPresenter() {
        return presenter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        presenter = createPresenter();
        presenter.attachView(this);
        super.onCreate(savedInstanceState);
        initView();
        onViewReady();
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }
}
