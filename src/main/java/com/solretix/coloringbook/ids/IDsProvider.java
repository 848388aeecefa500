/*
 * A ContentProvider that keeps the persistent ids in SharedPreferences and hands them out through
 * ContentResolver.call. onCreate loads the stored cuid, cuid type, gaid and app install id, then
 * schedules updateID. That task fetches the advertising id, derives a cuid if the stored one is
 * invalid, and creates an app install id once. On the client side, updateIds runs on the same
 * executor, requests METHOD_GET (optionally with an upgrade cuid that replaces the stored one) and
 * feeds its three callbacks in the order gaid, cuid, app install id. Instance fields are read and
 * written under lock.
 */
package com.solretix.coloringbook.ids;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class IDsProvider extends ContentProvider {
    @NonNull
    static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private static final String METHOD_GET = "m_get";
    private static final String METHOD_ENABLE_GAID = "m_enable_gaid";
    private static final String KEY_GAID = "gaid";
    private static final String KEY_CUID = "cuid";
    private static final String KEY_CUID_TYPE = "cuid_t";
    private static final String KEY_APP_INSTALL_ID = "app_install_id";
    /**
     * call makes up to three attempts with a 5 ms sleep after each null result, then one final
     * attempt, for at most four calls.
     */
    private static final int FORCE_CALL_MAX_COUNT = 3;
    private static final long RETRY_SLEEP_MILLIS = 5;
    /**
     * Upper bound on the number of "-0+" groups in the all-zero pattern.
     */
    private static final int MAX_RE_SIZE = 5;
    /**
     * Compared with equalsIgnoreCase, so values such as "NULL" or "Unknown" are also rejected.
     */
    private static final List<String> INVALID_VALUES = Collections.unmodifiableList(Arrays.asList("", "null", "others", "unknown", "none"));
    /**
     * Pattern i is the first part followed by i copies of the second; for example, i = 2 gives
     * "0+-0+-0+".
     */
    private static final Pair<String, String> INVALID_RE = new Pair<>("0+", "-0+");
    @NonNull
    private final Object lock = new Object();
    private SharedPreferences sp;
    @NonNull
    private String cuid = "";
    @NonNull
    private CUIDType cuidType = CUIDType.NULL;
    @NonNull
    private String gaid = "";
    @NonNull
    private String appInstallId = "";
    /**
     * Built from the package name of the first context passed in, and reused after that.
     */
    private static Uri uri;
    /**
     * Null means the manifest has not been read yet; after the first read it holds the cached
     * answer.
     */
    private static Boolean disableGaid;

    @NonNull
    public static Uri createContentUri(@NonNull final Context context) {
        if (uri != null) {
            return uri;
        }
        return uri = Uri.parse("content://" + context.getPackageName() + ".IDsProvider");
    }

    /**
     * Reads the boolean meta-data "<package>.disableGaid" from the application info. A missing key
     * yields false. A null metaData throws a RuntimeException that is caught, which leaves the
     * field null and then false. METHOD_ENABLE_GAID overwrites the cached value with false.
     */
    public static boolean disableGoogleAdId(@NonNull final Context context) {
        if (disableGaid != null) {
            return disableGaid;
        }
        try {
            disableGaid = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean(context.getPackageName() + ".disableGaid");
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            e.printStackTrace();
        }
        if (disableGaid == null) {
            disableGaid = false;
        }
        return disableGaid;
    }

    @NonNull
    private static String doGetGoogleAdId(@NonNull final Context context) {
        if (disableGoogleAdId(context)) {
            return "";
        }
        try {
            AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            String id = advertisingIdInfo.getId();
            return id != null ? id : "";
        } catch (Throwable t) {
            return "";
        }
    }

    public static void enableGaid(@NonNull final Context context) {
        call(context, METHOD_ENABLE_GAID, null);
    }

    @NonNull
    private SharedPreferences getSp(@NonNull final Context context) {
        if (sp != null) {
            return sp;
        }
        return sp = context.getSharedPreferences(context.getPackageName() + ".IDs", Context.MODE_PRIVATE);
    }

    @NonNull
    private static Bundle call(@NonNull final Context context, @NonNull final String method, final Bundle extra) {
        final Uri contentUri = IDsProvider.createContentUri(context);
        Bundle bundle = null;
        try {
            // Retry while the provider is not yet ready, then make one last attempt.
            for (int i = 0; i < FORCE_CALL_MAX_COUNT; i++) {
                if ((bundle = context.getContentResolver()
                        .call(contentUri, method, null, extra)) != null) {
                    return bundle;
                }
                try {
                    Thread.sleep(RETRY_SLEEP_MILLIS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            bundle = context.getContentResolver()
                    .call(contentUri, method, null, extra);
        } catch (SecurityException | IllegalStateException | IllegalArgumentException ignored) {
        }
        return bundle != null ? bundle : new Bundle();
    }

    /**
     * Rejects null, the placeholder strings and ids made only of zeros in one to six
     * dash-separated groups. For example, "00000000-0000-0000-0000-000000000000" has four dashes
     * and matches at i = 4.
     */
    private static boolean isValid(final String value) {
        if (value == null) {
            return false;
        }
        for (String filter : INVALID_VALUES) {
            if (filter.equalsIgnoreCase(value)) {
                return false;
            }
        }
        // Rejects all-zero ids such as "0000" or "0000-0000-0000".
        for (int i = 0; i <= MAX_RE_SIZE; i++) {
            final StringBuilder re = new StringBuilder(INVALID_RE.first);
            for (int j = 0; j < i; j++) {
                re.append(INVALID_RE.second);
            }
            if (value.matches(re.toString())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs on the executor under lock. The gaid is refetched on each run. An invalid gaid is
     * blanked in memory but not written, so the prefs keep the last valid one. The cuid is
     * replaced only when invalid: the gaid is preferred, otherwise a random UUID is used, and
     * either is persisted with its type. The app install id is created only while empty. apply
     * writes asynchronously.
     */
    private void updateID(@NonNull final Context context, @NonNull final SharedPreferences sp) {
        executor.schedule(() -> {
            synchronized (lock) {
                gaid = doGetGoogleAdId(context);
                final SharedPreferences.Editor editor = sp.edit();
                boolean validGaid = isValid(gaid);
                if (validGaid) {
                    editor.putString(KEY_GAID, gaid);
                } else {
                    gaid = "";
                }
                if (!isValid(cuid)) {
                    if (validGaid) {
                        cuid = gaid;
                        cuidType = CUIDType.GAID;
                    } else {
                        cuid = UUID.randomUUID().toString();
                        cuidType = CUIDType.UUID;
                    }
                    editor.putString(KEY_CUID, cuid)
                            .putString(KEY_CUID_TYPE, cuidType.name());
                }
                if (TextUtils.isEmpty(appInstallId)) {
                    editor.putString(KEY_APP_INSTALL_ID, appInstallId = UUID.randomUUID().toString());
                }
                editor.apply();
            }
        }, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public Bundle call(@NonNull final String method, final String arg, final Bundle extra) {
        if (method.equals(METHOD_GET)) {
            synchronized (lock) {
                final Context context = getContext();
                if (extra != null && context != null) {
                    final String cuid = extra.getString(KEY_CUID, null);
                    if (cuid != null) {
                        this.cuid = cuid;
                        cuidType = CUIDType.UUID;
                        getSp(context).edit()
                                .putString(KEY_CUID, this.cuid)
                                .putString(KEY_CUID_TYPE, cuidType.name())
                                .apply();
                    }
                }
                final Bundle result = new Bundle();
                result.putString(KEY_CUID, cuid);
                result.putString(KEY_CUID_TYPE, cuidType.name());
                result.putString(KEY_GAID, gaid);
                result.putString(KEY_APP_INSTALL_ID, appInstallId);
                return result;
            }
        }
        if (method.equals(METHOD_ENABLE_GAID)) {
            synchronized (lock) {
                // Clearing the static flag makes doGetGoogleAdId skip the manifest lookup;
                // updateID then refetches the gaid.
                disableGaid = false;
                final Context context = getContext();
                if (context != null) {
                    updateID(context, getSp(context));
                }
                return new Bundle();
            }
        }
        return super.call(method, arg, extra);
    }

    /**
     * A client-side entry point that runs on the executor thread and calls the provider
     * synchronously from there. An upgradeCuid that is null or invalid is not sent, so the stored
     * cuid stays in place.
     */
    public static void updateIds(@NonNull final Context context,
                                 final String upgradeCuid,
                                 @NonNull final Callback<String> gaid,
                                 @NonNull final Callback<Pair<String, CUIDType>> cuid,
                                 @NonNull final Callback<String> appInstallId) {
        executor.schedule(() -> {
            final Bundle extra = new Bundle();
            if (isValid(upgradeCuid)) {
                extra.putString(IDsProvider.KEY_CUID, upgradeCuid);
            }
            final Bundle bundle = IDsProvider.call(context, METHOD_GET, extra);
            final String cuidTemp = bundle.getString(IDsProvider.KEY_CUID, "");
            final CUIDType cuidTypeTemp = CUIDType.valueOf(bundle.getString(IDsProvider.KEY_CUID_TYPE, CUIDType.NULL.name()));
            final String gaidTemp = bundle.getString(IDsProvider.KEY_GAID, "");
            final String appInstallIdTemp = bundle.getString(IDsProvider.KEY_APP_INSTALL_ID, "");
            gaid.onComplete(gaidTemp);
            cuid.onComplete(new Pair<>(cuidTemp, cuidTypeTemp));
            appInstallId.onComplete(appInstallIdTemp);
        }, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean onCreate() {
        final Context context = getContext();
        if (context == null) {
            return false;
        }
        final SharedPreferences sp = getSp(context);
        cuid = sp.getString(KEY_CUID, "");
        cuidType = CUIDType.valueOf(sp.getString(KEY_CUID_TYPE, CUIDType.NULL.name()));
        gaid = sp.getString(KEY_GAID, "");
        appInstallId = sp.getString(KEY_APP_INSTALL_ID, "");
        updateID(context, sp);
        return true;
    }

    @Override
    public Cursor query(@NonNull final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        return null;
    }

    @Override
    public String getType(@NonNull final Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        return 0;
    }
}
