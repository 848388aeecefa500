/*
 * Stand-in for the HyBid ad SDK, which no registry serves: it keeps what it is given and logs it,
 * and shows no ads.
 */
package net.pubnative.lite.sdk;

import android.app.Application;
import android.util.Log;

public class HyBid {
    private static final String TAG = "HyBid";
    public static String appToken;
    public static Application application;
    public static boolean testMode;

    /**
     * Only stores and logs; the real HyBid.initialize sets up the ad SDK.
     */
    public static void initialize(String appToken, Application application) {
        HyBid.appToken = appToken;
        HyBid.application = application;
        Log.i(TAG, "initialize: " + appToken + " " + application);
    }

    public static void setTestMode(boolean testMode) {
        HyBid.testMode = testMode;
        Log.i(TAG, "setTestMode: " + testMode);
    }
}
