/*
 * Turns per-activity start and stop events into app-wide foreground and background events by
 * counting activities that are started but not yet stopped, and calls the given Callback only when
 * that count leaves or returns to zero.
 */
package com.jaltatec.library.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells when the app comes to the foreground (its first started activity) and goes to the
 * background (its last activity stopped). Register it with
 * Application.registerActivityLifecycleCallbacks.
 */
public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public interface Callback {
        void onAppEnterForeground();

        void onAppEnterBackground();
    }

    private final Callback callback;
    /**
     * Started-but-not-stopped activities; 0 means the app is in the background.
     */
    private int startedCount;

    public AppLifecycleTracker(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment tests the old count, so only the 0 to 1 step fires; a second activity's
        // start takes the count from 1 to 2 and fires nothing.
        if (startedCount++ == 0) {
            callback.onAppEnterForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement tests the new count, so only the 1 to 0 step fires the background event.
        if (--startedCount == 0) {
            callback.onAppEnterBackground();
        }
    }

    /**
     * The remaining lifecycle events do not change the count and are ignored.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
