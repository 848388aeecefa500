/*
 * Static, stateless helpers that report facts about the device and OS, mostly by querying system
 * services, files or the package manager through a passed Context. None of them keeps state, so
 * they can be called in any order. The Go-edition check is built from the private preinstall test
 * at the end, which looks at a package's system flags. Failures are turned into fixed fallbacks
 * ("Failed" or false) rather than thrown.
 */
package com.brilabex.nativebridge;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class AndroidUtils {

    public static int GetAndroidVersion(){
        return Build.VERSION.SDK_INT;
    }

    public static String getCpuName() {

        // The reader and file are closed by try-with-resources even when reading fails.
        try (FileReader fr = new FileReader("/proc/cpuinfo");
             BufferedReader br = new BufferedReader(fr)) {
            String text = "";
            String newLine = "";
            // Each pass overwrites text, so after the loop only the last line of the file is kept
            // and examined.
            while ((newLine = br.readLine()) != null) {
                text = newLine;
            }
            if (text.contains("Hardware")) {
                // Splits once on a colon plus whitespace, e.g. "Hardware\t: ABC123" gives
                // ["Hardware\t", "ABC123"], and the part after it is returned.
                String[] array = text.split(":\\s+", 2);
                return array[1];
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached on any read error or when the last line lacks "Hardware".
        return "Failed";
    }

    public static String getGlEsVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // The value packs the major version in the upper 16 bits and the minor in the lower bits.
        int version = info.reqGlEsVersion;
        int major = version >> 16;
        // Only the low 4 bits are kept as the minor, e.g. 0x30002 gives major 3 and minor 2,
        // returned as "3.2".
        int minor = version & 0xf;
        return "" + major + "." + minor;
    }

    public static long getTotalMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Total memory in bytes, as reported by the ActivityManager.
        return memoryInfo.totalMem;
    }
    public static boolean isAndroidGoEdition(Context context) {
        // Gmail Go for Android devices optimized for limited network connectivity.
        boolean isGmailGoInstalled = isPreInstalledApp(context, "com.google.android.gm.lite");
        // YouTube Go, helps you manage your use of mobile data.
        boolean isYouTubeGoInstalled = isPreInstalledApp(context, "com.google.android.apps.youtube.mango");
        // Google Search Go for low-memory or low-storage Android devices.
        boolean isGoogleSearchGoInstalled = isPreInstalledApp(context, "com.google.android.apps.searchlite");
        // Android Go uses Google Assistant Go.
        boolean isGoogleAssistantInstalled = isPreInstalledApp(context, "com.google.android.apps.assistant");

        // Non-short-circuit operators, so all four lookups always run; true if either of the last
        // two packages is present, or if both of the first two are.
        return isGoogleAssistantInstalled | isGoogleSearchGoInstalled | (isGmailGoInstalled &
                isYouTubeGoInstalled);
    }
    public static boolean isHarmonyOs() {
        try {
            final Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            // Loads the class reflectively and calls its no-argument getOsBrand, passing the Class
            // object as the receiver.
            final Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            if (osBrand == null) {
                return false;
            } else {
                // Case-insensitive match, so "Harmony" and "HARMONY" both count.
                return "harmony".equalsIgnoreCase(osBrand.toString());
            }
        } catch (Throwable ignore) {
            // Any failure, including a missing class or method, is reported as false.
            return false;
        }
    }
    private static boolean isPreInstalledApp(Context context, String packageName) {

        try {
            // Throws NameNotFoundException when the package is absent, handled below as false.
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (pkgInfo != null) {
                ApplicationInfo appInfo = pkgInfo.applicationInfo;
                // True when the app is a system app or an updated system app, so a store update of
                // a preinstalled package still counts.
                return (appInfo.flags & (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP | ApplicationInfo.FLAG_SYSTEM)) != 0; // Pre-installed app updated as well.
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }
}
