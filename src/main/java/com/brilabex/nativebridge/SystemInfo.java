/*
 * Reports locale, country, user agent and SIM data as strings. Each method reads platform state on
 * demand and keeps no state between calls. Country codes come from three sources: SIM or network,
 * device locale, and a store stub that returns an empty string.
 */
package com.brilabex.nativebridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.util.Locale;

public class SystemInfo {

    @SuppressLint("NewApi")
  public static String getUserAgent(Context context) {
    String userAgent = "unknown";
    try {
      // Any exception leaves the "unknown" value in place.
      userAgent = WebSettings.getDefaultUserAgent(context);
    } catch (Exception e) {
      // Keep the "unknown" fallback.
    }

    return userAgent;
  }

  public static String getLanguage() {
    Locale locale = Locale.getDefault();
    if (locale == null) {
      return "";
    }
    String strLang = locale.toString();
    // Chinese locales map to two codes: zh_TW or zh_HK gives "zh-hk", any other "zh_" form gives
    // "zh-cn"; "zh" with no region falls through to "zh".
    if (strLang.contains("zh_")) {
      if (strLang.contains("zh_TW") || strLang.contains("zh_HK")) {
        return "zh-hk";
      }
      return "zh-cn";
    }
    // Otherwise only the language part is returned, e.g. "en_US" gives "en".
    return Locale.getDefault().getLanguage();
  }

  public static String getSimCountryCode(Context context) {
    String code = null;
    TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (null != telManager) {
      // The SIM's country is preferred; the network country is tried only when the SIM reports
      // nothing.
      code = telManager.getSimCountryIso();
      if (!TextUtils.isEmpty(code)) {
        return code.trim();
      }
      code = telManager.getNetworkCountryIso();
      if (!TextUtils.isEmpty(code)) {
        code = code.trim();
      }
    }

    // Null when no telephony service exists; may be an empty string when neither source reports a
    // country.
    return code;
  }

  public static String getSettingCountryCode() {
    // Region part of the default locale, e.g. "US" for en_US, or empty when the locale has no
    // region.
    return Locale.getDefault().getCountry().trim();
  }

  public static String getStoreCountryCode() {
    return "";
  }
}
