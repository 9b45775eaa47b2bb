package com.dalroro.tribe.activity;

import android.os.Handler;
import android.view.View;

import com.evmeto.module.base.SoraActivity;

/**
 * Base of the app's pages. Once a subclass has set its layout (setContentView with a layout id,
 * usually in onCreate), the page is built in this order: initView, bindListeners, initEvent,
 * initAdapter, setupAdapter, initData, loadData. Each step does nothing unless overridden.
 */
public abstract class BaseActivity extends SoraActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initView();
        bindListeners();
        initEvent();
        initAdapter();
        setupAdapter();
        initData();
        loadData();
    }

    /** Looks up the views of the layout. */
    public void initView() {
    }

    public void bindListeners() {
    }

    /** Sets up the page's event handling. */
    public void initEvent() {
    }

    public void initAdapter() {
    }

    public void setupAdapter() {
    }

    public void initData() {
    }

    public void loadData() {
    }

    /** Sets the page title shown in the toolbar. */
    public void setPageTitle(String title) {
        setTitleText(title);
    }

    /** Sets the name shown in the page's toolbar; the same as setPageTitle. */
    public void setToolbarName(String name) {
        setTitleText(name);
    }

    /** The main-thread handler of this page; its pending posts are removed in onDestroy. */
    public Handler getMainHandler() {
        return getHandler();
    }

    /** Lookup cache of subclasses that keep one; emptied when the page is destroyed. */
    public void clearViewCache() {
    }

    public View findCachedView(int viewId) {
        return findViewById(viewId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearViewCache();
    }
}
