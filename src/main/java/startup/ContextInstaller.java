/*
 * Keeps one static reference to the process's Application, which each install call replaces; the
 * class itself cannot be instantiated.
 */
package startup;

import android.app.Application;

/**
 * Holds the process's context. BaseApplication installs itself here while its base context is
 * attached, before any other code of the app runs.
 */
public final class ContextInstaller {
    private static Application sApplication;

    private ContextInstaller() {
    }

    public static void install(Application application) {
        sApplication = application;
    }
}
