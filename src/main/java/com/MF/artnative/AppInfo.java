/*
 * Static helpers that report device facts: OS release, a country code from telephony or the
 * default locale, a language tag and the WebView user agent, plus a routine that compacts a SQLite
 * file. The methods share no state, so they can be called in any order, and each reads platform
 * services or the default Locale on demand.
 */
package com.MF.artnative;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.util.Locale;

public class AppInfo {


    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    // Prefers the SIM country, falling back to the network country
    public static String getSimCountryCode(Context context) {
        String countryCode = null;
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // If the telephony service is unavailable, the method returns null.
        if(telephonyManager != null) {
            String simCountryIso = telephonyManager.getSimCountryIso();
            if(!TextUtils.isEmpty(simCountryIso)) {
                countryCode = simCountryIso.trim();
            } else {
                // An empty network code is returned as is, so callers may get "" rather than null.
                countryCode = telephonyManager.getNetworkCountryIso();
                if(!TextUtils.isEmpty(countryCode)) {
                    countryCode = countryCode.trim();
                }
            }
        }

        return countryCode;
    }

    public static String getSettingCountryCode() {
        // Returns "" when the default locale has no country part.
        return Locale.getDefault().getCountry().trim();
    }

    // Compacts the given database file, turning off write-ahead logging first where supported
    public static void vacuum(Context context, String name, int version) {
        // The empty callbacks mean opening never changes the schema.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, name, null, version) {
            public void onCreate(SQLiteDatabase db) {
            }

            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        SQLiteDatabase database = helper.getWritableDatabase();
        // disableWriteAheadLogging exists only from API 16, so older devices skip it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            database.disableWriteAheadLogging();
        }

        database.execSQL("VACUUM");
        database.close();
        helper.close();
    }

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        if(locale == null) {
            return "";
        } else {
            String localeName = locale.toString();
            if(localeName.contains("zh_")) {
                // For example "zh_TW" or "zh_HK" gives "zh-hk", and "zh_CN" gives "zh-cn".
                return !localeName.contains("zh_TW") && !localeName.contains("zh_HK")?"zh-cn":"zh-hk";
            } else {
                // For example "en_US" yields "en".
                return Locale.getDefault().getLanguage();
            }
        }
    }

    @SuppressLint({"NewApi"})
    public static String getUserAgent(Context context) {
        String userAgent = "unknown";

        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            userAgent = "unknown";
        }

        return userAgent;
    }

}
