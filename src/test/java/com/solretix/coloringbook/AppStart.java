/*
 * Test helper that every test here calls first; it returns the controller of the resumed
 * UnityPlayerActivity, so callers can drive later lifecycle steps or get the activity.
 */
package com.solretix.coloringbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric the way Android does, printing each step: the device gets its
 * ANDROID_ID and the app its process name, the manifest's content providers are created (Robolectric creates them only on
 * first use), the BaseApplication is there, and the launcher activity goes through create, start
 * and resume.
 */
public final class AppStart {
    public static final String ANDROID_ID = "4f3c2b1a0d9e8f7a";

    private AppStart() {
    }

    public static ActivityController<UnityPlayerActivity> start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // Android names the app's process after its package; WorkManager runs work only there.
        app.getApplicationInfo().processName = app.getPackageName();
        // Providers are read from the package info together with their meta-data, so each one is
        // created with its own ProviderInfo and authority.
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        for (ProviderInfo info : providers) {
            // Class.forName throws when the manifest names a class that is not on the test
            // classpath, which fails the start.
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            System.out.println("start: provider " + info.name + " at " + info.authority);
        }
        System.out.println("start: application " + app.getClass().getName());
        // setup runs create, start, post-create, resume and visible in order.
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Runs any work posted to the main looper during startup before the content view is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // Expects the content view to have a child by now; with none, getChildAt returns null and
        // the print throws.
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        System.out.println("start: " + controller.get().getLocalClassName() + " resumed, showing "
                + content.getChildAt(0).getClass().getName());
        return controller;
    }
}
