/*
 * Robolectric test checking that the device-fact helpers read their values from the system: the
 * language tag from the default locale, the country codes, the web user agent, the OS and GL
 * versions, memory, the CPU name and Go-edition detection. SystemInfo and AppInfo are given the
 * same inputs side by side, so they must agree. The last test builds a WAL database full of free
 * pages and checks that AppInfo.vacuum shrinks it, leaves it in rollback-journal mode and keeps
 * its data intact.
 */
package com.brilabex.nativebridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.MF.artnative.AppInfo;
import com.solretix.coloringbook.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    /** A device whose web view cannot give its user agent. */
    @Implements(WebSettings.class)
    public static class BrokenWebView {
        /**
         * Replaces WebSettings.getDefaultUserAgent only in the test that applies this shadow, so
         * both helpers must catch the exception and answer unknown.
         */
        @Implementation
        protected static String getDefaultUserAgent(Context context) {
            throw new IllegalStateException("no web view");
        }
    }

    private Context context;

    @Before
    public void start() throws Exception {
        context = AppStart.start().get();
    }

    @Test
    public void localeCountryAndUserAgentAreTheDevicesInBothHelpers() {
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux; Android 15)");
        // Each row holds language, country and expected tag: Chinese gives zh-hk for Taiwan and
        // Hong Kong, zh-cn for Singapore and plain zh with no country, while English gives only
        // the language code.
        String[][] languages = {{"zh", "TW", "zh-hk"}, {"zh", "HK", "zh-hk"}, {"zh", "SG", "zh-cn"}, {"zh", "", "zh"}, {"en", "US", "en"}};
        for (String[] language : languages) {
            Locale.setDefault(new Locale(language[0], language[1]));
            assertEquals(language[2], SystemInfo.getLanguage());
            assertEquals(language[2], AppInfo.getLanguage());
        }
        // Runs after the loop has left en_US as the default locale.
        assertEquals("US", SystemInfo.getSettingCountryCode());
        assertEquals("US", AppInfo.getSettingCountryCode());

        // The SIM country wins over the network country, and the surrounding spaces are trimmed.
        shadowOf(telephony).setSimCountryIso(" de ");
        shadowOf(telephony).setNetworkCountryIso(" fr ");
        assertEquals("de", SystemInfo.getSimCountryCode(context));
        assertEquals("de", AppInfo.getSimCountryCode(context));
        // An empty SIM country falls back to the network country.
        shadowOf(telephony).setSimCountryIso("");
        assertEquals("fr", SystemInfo.getSimCountryCode(context));
        assertEquals("fr", AppInfo.getSimCountryCode(context));

        assertEquals("Mozilla/5.0 (Linux; Android 15)", SystemInfo.getUserAgent(context));
        assertEquals("Mozilla/5.0 (Linux; Android 15)", AppInfo.getUserAgent(context));
        // The OS version is the release name of the SDK Robolectric runs, 15 for SDK 35.
        assertEquals("15", AppInfo.getOSVersion());
    }

    @Test
    @Config(shadows = BrokenWebView.class)
    public void userAgentIsUnknownWhenTheWebViewFails() {
        assertEquals("unknown", SystemInfo.getUserAgent(context));
        assertEquals("unknown", AppInfo.getUserAgent(context));
    }

    @Test
    public void deviceFactsComeFromTheSystem() throws Exception {
        // Robolectric runs these tests at SDK 35.
        assertEquals(35, AndroidUtils.GetAndroidVersion());

        // The expected CPU name is worked out from the host's /proc/cpuinfo the same way: if the
        // last line is "Hardware : X" the answer is X, otherwise Failed.
        String last = "";
        try (BufferedReader cpuinfo = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line; (line = cpuinfo.readLine()) != null; ) last = line;
        }
        assertEquals(last.startsWith("Hardware") ? last.replaceFirst("Hardware\\s*:\\s+", "") : "Failed",
                AndroidUtils.getCpuName());

        ActivityManager activityManager = context.getSystemService(ActivityManager.class);
        ConfigurationInfo gl = new ConfigurationInfo();
        // The GL ES version keeps the major number in the high 16 bits and the minor in the low
        // 16, so 0x00030002 reads as 3.2.
        gl.reqGlEsVersion = 0x00030002;
        shadowOf(activityManager).setDeviceConfigurationInfo(gl);
        assertEquals("3.2", AndroidUtils.getGlEsVersion(context));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3 << 30 is 3 GiB, which must come back unchanged.
        memory.totalMem = 3L << 30;
        shadowOf(activityManager).setMemoryInfo(memory);
        assertEquals(3L << 30, AndroidUtils.getTotalMemory(context));

        assertFalse(AndroidUtils.isHarmonyOs());
    }

    /**
     * Registers a package with the shadow package manager; system marks it as preinstalled through
     * FLAG_SYSTEM.
     */
    private void install(String packageName, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void goEditionNeedsPreinstalledGoApps() {
        // A Go app installed by the user does not count, one system Go app is not enough, and two
        // system ones are, in both pairings tried.
        assertFalse(AndroidUtils.isAndroidGoEdition(context));
        install("com.google.android.apps.assistant", false);
        install("com.google.android.gm.lite", true);
        assertFalse(AndroidUtils.isAndroidGoEdition(context));
        install("com.google.android.apps.youtube.mango", true);
        assertTrue(AndroidUtils.isAndroidGoEdition(context));
        shadowOf(context.getPackageManager()).removePackage("com.google.android.gm.lite");
        install("com.google.android.apps.searchlite", true);
        assertTrue(AndroidUtils.isAndroidGoEdition(context));
    }

    @Test
    public void vacuumCompactsTheDatabaseWithoutWriteAheadLog() throws Exception {
        File path = context.getDatabasePath("colors.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        // Auto-vacuum is turned off before the table exists (the VACUUM makes the setting take
        // effect), so deleted rows leave free pages behind; WAL is switched on, so vacuum must
        // also turn journaling back. 200 rows of 4 KB blobs are inserted and all but one are
        // deleted, which leaves the file large.
        db.execSQL("PRAGMA auto_vacuum = NONE");
        db.execSQL("VACUUM");
        db.enableWriteAheadLogging();
        db.execSQL("CREATE TABLE colors (id INTEGER PRIMARY KEY, data BLOB)");
        for (int i = 0; i < 200; i++) db.execSQL("INSERT INTO colors (data) VALUES (zeroblob(4096))");
        db.execSQL("DELETE FROM colors WHERE id > 1");
        db.close();
        long before = path.length();

        AppInfo.vacuum(context, "colors.db", 1);

        assertTrue(path.length() < before);
        assertFalse(new File(path.getPath() + "-wal").exists());
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // Byte 18 of the SQLite header is the file-format write version: 1 means rollback
            // journal and 2 means WAL.
            file.seek(18);
            assertEquals("rollback journal, not WAL", 1, file.read());
        }
        db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals("ok", android.database.DatabaseUtils.stringForQuery(db, "PRAGMA integrity_check", null));
        assertEquals(1, android.database.DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM colors", null));
        db.close();

        // Vacuuming a name that has no file creates the database instead of failing.
        AppInfo.vacuum(context, "new.db", 1);
        assertTrue(context.getDatabasePath("new.db").exists());
    }
}
