package com.evmeto.sdk.dot2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the app's first start, foreground and background moves on to every added
 * AppStatusObserver, in the order they were added.
 */
public abstract class AbsLifecycle {

    public List<AppStatusObserver> observers = new CopyOnWriteArrayList<>();

    public void addObserver(AppStatusObserver observer) {
        observers.add(observer);
    }

    public void onFirstStart() {
        for (AppStatusObserver observer : observers) {
            observer.onAppStart();
        }
    }

    public void onForeground() {
        for (AppStatusObserver observer : observers) {
            observer.onForeground();
        }
    }

    public void onBackground() {
        for (AppStatusObserver observer : observers) {
            observer.onBackground();
        }
    }
}
