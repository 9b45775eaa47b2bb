package com.evmeto.module.base.mvp;

/**
 * The view side of a presenter: an activity or fragment that a presenter drives.
 */
public interface MvpView {
}
