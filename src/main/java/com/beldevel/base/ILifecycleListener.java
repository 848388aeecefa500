/*
 * Callback contract through which the app reports activity changes to the game: ad activities
 * starting and stopping, the main activity's starts and stops, and moves between foreground and
 * background.
 */
package com.beldevel.base;

/**
 * The game's side of the app's lifecycle, set with BaseApplication.setApplicationLifecycleListener.
 * Every callback runs on the "Unity-Lifecycle" thread.
 */
public interface ILifecycleListener {
    void onAdActivityStart(String activityName);

    void onAdActivityStop(String activityName);

    void onApplicationFromBackgroundToForeground(boolean isMainActivity);

    void onApplicationFromForegroundToBackground(boolean isMainActivity);

    void onMainActivityFirstStart();

    void onMainActivityStart();

    void onMainActivityStop();
}
