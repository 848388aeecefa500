/*
 * Starts the HyBid SDK with a caller-supplied token and the current Application, looked up by
 * reflection so callers need no Context, and switches its test mode.
 */
package com.solretix.coloringbook;

import android.app.Application;

import java.lang.reflect.Method;

import net.pubnative.lite.sdk.HyBid;

public class HybidInitializer {

    public static void initializeHybid(String appToken) {
        // If the reflective lookup fails, HyBid is given null as the Application.
        HyBid.initialize(appToken, getApplicationInner());
    }

    public static void setTestMode(boolean test){
        HyBid.setTestMode(test);
    }

    // Obtains the running Application through the hidden ActivityThread API.
    public static Application getApplicationInner() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");

            Method currentActivityThread = activityThreadClass.getDeclaredMethod("currentActivityThread");
            // A null receiver works here because currentActivityThread is a static method.
            Object currentActivityThreadInstance = currentActivityThread.invoke(null);

            Method getApplication = activityThreadClass.getDeclaredMethod("currentApplication");

            return (Application) getApplication.invoke(currentActivityThreadInstance);

        } catch (Exception e) {
            // Any failure (class or method not found, access denied, a bad cast) is printed, and
            // null is returned.
            e.printStackTrace();
        }
        return null;
    }
}
