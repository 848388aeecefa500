/*
 * Unity's activity extended to track the live instance and forward lifecycle calls. Start, stop,
 * pause and resume each go to mUnityPlayer only when it is non-null. The activity is also what
 * notification taps launch, since LocalPushWorker builds its class name from the package name.
 * LocalPushUtil reads UnityPlayer.currentActivity, not this field.
 */
package com.solretix.coloringbook;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Keeps a static reference to the latest created instance until that instance is destroyed.
 */
public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity {
    /**
     * A newer instance overwrites this on creation.
     */
    public static UnityPlayerActivity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        currentActivity = this;

        Log.e("zcc", "UnityPlayerActivity onCreate: " );
    }

    @Override
    protected void onPause() {
        super.onPause();
        UnityPlayer player = mUnityPlayer;
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnityPlayer player = mUnityPlayer;
        if (player != null) {
            player.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        UnityPlayer player = mUnityPlayer;
        if (player != null) {
            player.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        UnityPlayer player = mUnityPlayer;
        if (player != null) {
            player.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance from clearing the reference to a newer one
        // when it is destroyed later.
        if (currentActivity == this) {
            currentActivity = null;
        }
    }
}
