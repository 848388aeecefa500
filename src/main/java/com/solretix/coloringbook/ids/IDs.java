/*
 * Process-wide cache of three identifiers (gaid, cuid and app install id) that IDsProvider
 * supplies, served to callers either synchronously or through callbacks. init stores the
 * application context, hashes ANDROID_ID into deviceInstallId and starts a provider round. The
 * answers of each round land in callbacks that set a done flag, store the value and flush the
 * matching pending queue under the instance lock. Synchronous getters report NOT_INIT before init
 * and NOT_GOT before the first answer. Asynchronous getters either schedule a reply on the
 * provider's executor or queue the callback. setCUID has an effect only when called before init.
 */
package com.solretix.coloringbook.ids;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The static instance keeps a Context, and init stores the application context rather than the
 * caller's own.
 */
@SuppressLint("StaticFieldLeak")
public final class IDs {
    public static final IDs instance = new IDs();
    /**
     * Holds the MD5 hex of ANDROID_ID and stays empty until init.
     */
    @NonNull
    private String deviceInstallId = "";
    @NonNull
    private String cuid = "";
    /**
     * Assigned only by setCUID before init, and passed to every provider round, which forwards it
     * only if it passes IDsProvider's validity check.
     */
    private String upgradeCuid;
    @NonNull
    private CUIDType cuidType = CUIDType.NULL;
    @NonNull
    private String gaid = "";
    private String appInstallId;
    /**
     * These flags become true on the first provider answer and are never reset; each decides
     * whether a getter reads the cache or queues the callback.
     */
    private boolean isGaidDone = false;
    private boolean isCuidDone = false;
    private boolean isAppInstallIdDone = false;
    /**
     * Each queue holds callbacks registered before its value arrived; updateIds answers them and
     * then clears the queue.
     */
    @NonNull
    private final List<Callback<Pair<Pair<String, CUIDType>, IDsError>>> pendingCuid = new ArrayList<>();
    @NonNull
    private final List<Callback<Pair<String, IDsError>>> pendingGaid = new ArrayList<>();
    @NonNull
    private final List<Callback<Pair<String, IDsError>>> pendingAiid = new ArrayList<>();

    private IDs() {
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(@NonNull final Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @NonNull
    public String getDeviceInstallId() {
        return deviceInstallId;
    }

    /**
     * Stays null until init, and isInit tests this field alone.
     */
    private Context context;

    public void init(@NonNull final Context context) {
        // The assignment inside the argument sets this.context before ANDROID_ID is read, so
        // isInit is already true while the first round is pending, and getters answer NOT_GOT
        // rather than NOT_INIT in that gap.
        final String androidId = getAndroidId(this.context = context.getApplicationContext());
        deviceInstallId = Md5Utils.md5FromString(androidId);
        updateIds(context);
    }

    private boolean isInit() {
        return context != null;
    }

    /**
     * Does nothing before init; otherwise it sends the enable request to the provider and then
     * starts a new round, whose callbacks overwrite the cached values.
     */
    public void enableGaid() {
        if (context != null) {
            synchronized (this) {
                IDsProvider.enableGaid(context);
                updateIds(context);
            }
        }
    }

    /**
     * Runs one provider round. The results arrive in the order gaid, cuid, appInstallId. Each sets
     * its own done flag, stores its value and drains its pending queue under the IDs lock. Queued
     * callers therefore get exactly one answer, and later callers read the cache.
     */
    private void updateIds(@NonNull final Context context) {
        // The lock is held only while the task is scheduled; the three callbacks run later on the
        // executor thread and take this same lock.
        synchronized (this) {
            IDsProvider.updateIds(context, upgradeCuid, gaid -> {
                synchronized (IDs.this) {
                    isGaidDone = true;
                    IDs.this.gaid = gaid;
                    if (!pendingGaid.isEmpty()) {
                        for (final Callback<Pair<String, IDsError>> pending : pendingGaid) {
                            pending.onComplete(new Pair<>(IDs.this.gaid, IDsError.NOT_ERR));
                        }
                        // The clear comes after the loop, so every callback queued before this
                        // answer is called exactly once.
                        pendingGaid.clear();
                    }
                }
            }, cuid -> {
                synchronized (IDs.this) {
                    isCuidDone = true;
                    // The pair is stored without checks; getCUID reports an empty cuid as
                    // INIT_ERR.
                    IDs.this.cuid = cuid.first;
                    IDs.this.cuidType = cuid.second;
                    if (!pendingCuid.isEmpty()) {
                        for (final Callback<Pair<Pair<String, CUIDType>, IDsError>> pending : pendingCuid) {
                            pending.onComplete(new Pair<>(cuid, IDsError.NOT_ERR));
                        }
                        pendingCuid.clear();
                    }
                }
            }, appInstallId -> {
                synchronized (IDs.this) {
                    isAppInstallIdDone = true;
                    IDs.this.appInstallId = appInstallId;
                    if (!pendingAiid.isEmpty()) {
                        for (final Callback<Pair<String, IDsError>> pending : pendingAiid) {
                            pending.onComplete(new Pair<>(IDs.this.appInstallId, IDsError.NOT_ERR));
                        }
                        pendingAiid.clear();
                    }
                }
            });
        }
    }

    /**
     * Non-blocking read. It returns NOT_INIT before init and NOT_GOT until the provider first
     * answers it, then the cached value.
     */
    @NonNull
    public Pair<String, IDsError> getAppInstallID() {
        synchronized (this) {
            if (!isInit()) {
                return new Pair<>("", IDsError.NOT_INIT);
            }
            if (!isAppInstallIdDone) {
                return new Pair<>("", IDsError.NOT_GOT);
            }
            // The value can be empty with NOT_ERR: when the provider call fails, the round reads
            // "" from an empty Bundle.
            return new Pair<>(appInstallId, IDsError.NOT_ERR);
        }
    }

    /**
     * Once the id is known, answers on the provider's executor thread. Before that, the callback
     * is queued until the provider answers. Either way it runs under the IDs lock.
     */
    public void getAppInstallIDAsync(@NonNull final Callback<Pair<String, IDsError>> callback) {
        synchronized (this) {
            if (isAppInstallIdDone) {
                IDsProvider.executor.schedule(() -> {
                    synchronized (IDs.this) {
                        callback.onComplete(new Pair<>(appInstallId, IDsError.NOT_ERR));
                    }
                }, 0, TimeUnit.MILLISECONDS);
            } else {
                pendingAiid.add(callback);
            }
        }
    }

    @NonNull
    public Pair<Pair<String, CUIDType>, IDsError> getCUID() {
        synchronized (this) {
            if (!isInit()) {
                return new Pair<>(new Pair<>("", CUIDType.NULL), IDsError.NOT_INIT);
            }
            if (!isCuidDone) {
                return new Pair<>(new Pair<>("", CUIDType.NULL), IDsError.NOT_GOT);
            }
            if (TextUtils.isEmpty(cuid) || cuidType == null) {
                return new Pair<>(new Pair<>("", CUIDType.NULL), IDsError.INIT_ERR);
            }
            return new Pair<>(new Pair<>(cuid, cuidType), IDsError.NOT_ERR);
        }
    }

    /**
     * Unlike getCUID, this path does not check for emptiness, so an empty cuid reaches the
     * callback with NOT_ERR.
     */
    public void getCUIDAsync(@NonNull final Callback<Pair<Pair<String, CUIDType>, IDsError>> callback) {
        synchronized (this) {
            if (isCuidDone) {
                IDsProvider.executor.schedule(() -> {
                    synchronized (IDs.this) {
                        callback.onComplete(new Pair<>(new Pair<>(cuid, cuidType), IDsError.NOT_ERR));
                    }
                }, 0, TimeUnit.MILLISECONDS);
            } else {
                pendingCuid.add(callback);
            }
        }
    }

    @NonNull
    public Pair<String, IDsError> getGAID() {
        synchronized (this) {
            if (!isInit()) {
                return new Pair<>("", IDsError.NOT_INIT);
            }
            if (!isGaidDone) {
                return new Pair<>("", IDsError.NOT_GOT);
            }
            // An empty gaid (disabled, unavailable or rejected) starts a fresh round on every such
            // call. The current empty value is returned now, and the round's result only reaches
            // later calls.
            if (TextUtils.isEmpty(gaid)) {
                updateIds(context);
            }
            return new Pair<>(gaid, IDsError.NOT_ERR);
        }
    }

    public void getGAIDAsync(@NonNull final Callback<Pair<String, IDsError>> callback) {
        synchronized (this) {
            if (isGaidDone) {
                IDsProvider.executor.schedule(() -> {
                    synchronized (IDs.this) {
                        callback.onComplete(new Pair<>(gaid, IDsError.NOT_ERR));
                    }
                }, 0, TimeUnit.MILLISECONDS);
            } else {
                pendingGaid.add(callback);
            }
        }
    }

    @NonNull
    public IDs setCUID(final String cuid) {
        synchronized (this) {
            if (!isInit()) {
                upgradeCuid = cuid;
                this.cuid = cuid;
            }
        }
        return this;
    }
}
