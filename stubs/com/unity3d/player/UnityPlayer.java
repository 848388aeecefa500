/*
 * Stand-in for the Unity engine's player, which no registry serves: a plain view that renders
 * nothing. Creating one makes its activity the current one, as the engine does.
 */
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    /**
     * Empty here; Unity's player pauses and resumes its engine.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }
}
