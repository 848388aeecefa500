/*
 * Tracks activity lifecycle for a Unity-hosted app and forwards the events to one static
 * ILifecycleListener on a dedicated background thread. onCreate starts that worker thread, loads a
 * table of ad activity class names and registers activity callbacks that count starts and stops in
 * shared static counters. Those counters drive the foreground state, the first-start event and the
 * background/foreground transitions. The activity equal to UnityPlayer.currentActivity is treated
 * as the main activity. onCreate finally starts an asynchronous advertising-id lookup on the same
 * worker thread.
 */
package com.beldevel.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;

import startup.ContextInstaller;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BaseApplication extends Application {
    private static final String TAG = "-->>";
    /**
     * Holds the context passed to attachBaseContext, not the Application itself; it stays null
     * until that call.
     */
    private static Context sBaseContext = null;

    /**
     * Static, so it outlives any one instance and can be set or cleared from any thread; each
     * dispatch re-checks it for null.
     */
    private static ILifecycleListener mLifecycleListener;
    /**
     * Maps fully qualified ad activity class names to a short network label; only the keys are
     * consulted, through containsKey.
     */
    private final Map<String, String> mAdActivityList = new HashMap<>();

    /**
     * Both counters only ever increase; the gap between them is the number of started but not yet
     * stopped activities.
     */
    private static int sOnStartActivityCount = 0;
    private static int sOnStopActivityCount = 0;

    private static boolean sIsMainActivityShowing = false;

    /**
     * Stays empty until the background lookup in getGoogleAdInfo succeeds, and keeps its old value
     * if the lookup fails.
     */
    private static String sGoogleAdvertisingId = "";
    private static SharedPreferences sUnitySp;

    /**
     * Assigned in onCreate, so runInThread and getGoogleAdInfo must not be called before onCreate
     * has run.
     */
    private Handler workerHandler;

    public static SharedPreferences GetUnitySp() {
        return sUnitySp;
    }

    public static Context getContext() {
        return sBaseContext;
    }

    public static String getGoogleAdvertisingId() {
        return sGoogleAdvertisingId;
    }



    public static boolean isMainActivityShowing() {
        return sIsMainActivityShowing;
    }

    /**
     * Example: two activities started and one stopped gives 2 > 1, so the app counts as
     * foreground.
     */
    public static boolean isOnForeground() {
        return sOnStartActivityCount > sOnStopActivityCount;
    }

    public static void setApplicationLifecycleListener(ILifecycleListener pAppLifecycleListener) {
        mLifecycleListener = pAppLifecycleListener;
    }

    private void onAdActivityStart(final String activityName) {
        if (mLifecycleListener != null) {
            // The listener is checked again inside the task because the static field may be
            // cleared before the worker runs it.
            runInThread(() -> {
                if (mLifecycleListener != null) mLifecycleListener.onAdActivityStart(activityName);
            });
        }
    }

    private void onAdActivityStop(final String activityName) {
        if (mLifecycleListener != null) {
            runInThread(() -> {
                if (mLifecycleListener != null) mLifecycleListener.onAdActivityStop(activityName);
            });
        }
    }

    private void onApplicationFromBackgroundToForeground(final boolean isMainActivity)
    {

        // new Handler() binds to the calling thread's looper, the main thread for lifecycle
        // callbacks, and delays the hand-off to the worker by 150 ms; the other dispatchers post
        // to the worker at once.
        new Handler().postDelayed(() -> {
                if (mLifecycleListener != null) {
                    runInThread(() -> {
                        if (mLifecycleListener != null) mLifecycleListener
                                .onApplicationFromBackgroundToForeground(isMainActivity);
                    });
                }
            },150);

    }

    private void onApplicationFromForegroundToBackground(final boolean isMainActivity) {
        if (mLifecycleListener != null) {
            runInThread(() -> {
                if (mLifecycleListener != null) mLifecycleListener.onApplicationFromForegroundToBackground(isMainActivity);
            });
        }
    }

    private void onMainActivityFirstStart() {
        if (mLifecycleListener != null) {
            runInThread(() -> {
                if (mLifecycleListener != null) mLifecycleListener.onMainActivityFirstStart();
            });
        }
    }

    private void onMainActivityStart() {
        if (mLifecycleListener != null) {
            runInThread(() -> {
                if (mLifecycleListener != null) mLifecycleListener.onMainActivityStart();
            });
        }
    }

    private void onMainActivityStop() {
        if (mLifecycleListener != null) {
            runInThread(() -> {
                if (mLifecycleListener != null) mLifecycleListener.onMainActivityStop();
            });
        }
    }

    /**
     * All listener callbacks go through one HandlerThread looper, so they run one at a time, in
     * posting order, off the main thread.
     */
    private void runInThread(Runnable task) {
        workerHandler.post(task);
    }

    @Override
    protected void attachBaseContext(Context ctx) {
        super.attachBaseContext(ctx);
        ContextInstaller.install(this);
        // The base context is stored after ContextInstaller.install so getContext returns the
        // context Android supplied.
        sBaseContext = ctx;
    }

    /**
     * Runs on the worker thread because AdvertisingIdClient.getAdvertisingIdInfo blocks and must
     * not run on the main thread; all three declared exceptions are swallowed, leaving adInfo
     * null.
     */
    public void getGoogleAdInfo() {
        runInThread(() -> {
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(BaseApplication.this);
            } catch (GooglePlayServicesNotAvailableException e) {

            } catch (IOException e) {

            } catch (GooglePlayServicesRepairableException e) {

            }
            if (adInfo != null) {
                sGoogleAdvertisingId = adInfo.getId();
            }
        });
    }

    public void onCreate() {
        super.onCreate();
        // The Unity-side preferences are opened once here and shared through GetUnitySp.
        sUnitySp = this.getSharedPreferences("mf_default_prefs", Context.MODE_PRIVATE);

        // The thread is started before its looper is requested; getLooper waits until the looper
        // exists.
        HandlerThread thread = new HandlerThread("Unity-Lifecycle");
        thread.start();
        workerHandler = new Handler(thread.getLooper());

        // Every entry maps a class name to a label; repeated put calls on one key would keep only
        // the last label.
        this.mAdActivityList.put("com.mopub.mobileads.MoPubActivity", "mopub");
        this.mAdActivityList.put("com.mopub.mobileads.MraidActivity", "mopub");
        this.mAdActivityList.put("com.mopub.common.MoPubBrowser", "mopub");
        this.mAdActivityList.put("com.mopub.mobileads.MraidVideoPlayerActivity", "mopub");
        this.mAdActivityList.put("com.mopub.mobileads.RewardedMraidActivity", "mopub");
        this.mAdActivityList.put("com.mopub.common.privacy.ConsentDialogActivity", "mopub");

        this.mAdActivityList.put("com.google.android.gms.ads.AdActivity", "google");

        this.mAdActivityList.put("com.applovin.adview.AppLovinInterstitialActivity", "applovin");
        this.mAdActivityList.put("com.applovin.adview.AppLovinConfirmationActivity", "applovin");

        this.mAdActivityList.put("com.facebook.ads.AudienceNetworkActivity", "facebook");

        this.mAdActivityList.put("com.ironsource.sdk.controller.ControllerActivity", "ironsource");
        this.mAdActivityList.put("com.ironsource.sdk.controller.InterstitialActivity", "ironsource");
        this.mAdActivityList.put("com.ironsource.sdk.controller.OpenUrlActivity", "ironsource");

        this.mAdActivityList.put("com.tapjoy.TJAdUnitActivity", "tapjoy");
        this.mAdActivityList.put("com.tapjoy.mraid.view.ActionHandler", "tapjoy");
        this.mAdActivityList.put("com.tapjoy.mraid.view.Browser", "tapjoy");
        this.mAdActivityList.put("com.tapjoy.TJContentActivity", "tapjoy");

        this.mAdActivityList.put("com.unity3d.ads.android.view.UnityAdsFullscreenActivity", "unity");
        this.mAdActivityList.put("com.unity3d.services.ads.adunit.AdUnitActivity", "unity");


        this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            // The start count is raised before the checks below, so the comparisons see the value
            // that includes this activity.
            public void onActivityStarted(Activity activity) {
                BaseApplication.sOnStartActivityCount++;

                String localName = activity.getLocalClassName();
                // The Unity main activity is matched by identity with UnityPlayer.currentActivity,
                // not by class name.
                if (activity == UnityPlayer.currentActivity) {
                    BaseApplication.sIsMainActivityShowing = true;
                    BaseApplication.this.onMainActivityStart();
                }
                else if (mAdActivityList.containsKey(localName)) {
                    BaseApplication.this.onAdActivityStart(localName);
                }
                else {
                    BaseApplication.this.onAdActivityStart(localName);
                }
                
                // A start count of 1 occurs only on the first start of the process. Example: start
                // A (1,0) is the first start; stop A (1,1); start A again (2,1) has a gap of 1, so
                // it counts as returning from background.
                if (sOnStartActivityCount == 1) {
                    BaseApplication.this.onMainActivityFirstStart();
                }
                else if (sOnStartActivityCount - BaseApplication.sOnStopActivityCount == 1)
                {
                    // A second activity starting while another is visible gives a gap of 2, such
                    // as (2,0), so no transition is reported.
                    BaseApplication.this.onApplicationFromBackgroundToForeground(activity == UnityPlayer.currentActivity );
                }
            }

            public void onActivityResumed(Activity activity) {

            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
                // The stop count is raised first so the equality test below sees this activity as
                // stopped.
                BaseApplication.sOnStopActivityCount++;

                String localName = activity.getLocalClassName();
                if (activity == UnityPlayer.currentActivity) {
                    BaseApplication.sIsMainActivityShowing = false;
                    BaseApplication.this.onMainActivityStop();
                }
                else if (mAdActivityList.containsKey(localName)) {
                    BaseApplication.this.onAdActivityStop(localName);
                }
                else {
                    BaseApplication.this.onAdActivityStop(localName);
                }

                // Equal counts mean no activity is left started. Example: start A (1,0), start B
                // (2,0), stop A (2,1) reports nothing; stop B (2,2) reports going to background.
                if (sOnStartActivityCount == sOnStopActivityCount) {
                    BaseApplication.this.onApplicationFromForegroundToBackground(activity == UnityPlayer.currentActivity);
                }
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Started only after workerHandler exists, since the lookup is posted to that handler.
        getGoogleAdInfo();
    }
}
