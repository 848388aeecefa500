/*
 * Drives the IDs singleton through one app start: every id reports NOT_INIT before init, callbacks
 * queued before init are answered once afterwards, and the device install id is the MD5 hex of the
 * Android id. It then reads the ids back from a new IDsProvider, clears the .IDs preferences, and
 * shows enableGaid loading freshly made ids.
 */
package com.solretix.coloringbook.ids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.solretix.coloringbook.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IDsTest {
    /**
     * Waits up to five seconds for the first answer, then 200 ms more to be sure no second one
     * follows, so a callback fired twice fails the test; a timeout returns null.
     */
    private static <T> T answer(BlockingQueue<T> answers) throws InterruptedException {
        T answer = answers.poll(5, TimeUnit.SECONDS);
        assertNull("answered once", answers.poll(200, TimeUnit.MILLISECONDS));
        return answer;
    }

    @Test
    public void idsComeFromTheProviderOnceAndLast() throws Exception {
        AppStart.start();
        Context context = RuntimeEnvironment.getApplication();
        IDs ids = IDs.instance;

        ids.enableGaid();
        assertEquals(IDsError.NOT_INIT, ids.getCUID().second);
        assertEquals(IDsError.NOT_INIT, ids.getGAID().second);
        assertEquals(IDsError.NOT_INIT, ids.getAppInstallID().second);

        // The cuid checked below parses with UUID.fromString, which rejects "0000-0000", so this
        // early value is not the one returned.
        ids.setCUID("0000-0000");
        BlockingQueue<Pair<Pair<String, CUIDType>, IDsError>> cuids = new LinkedBlockingQueue<>();
        BlockingQueue<Pair<String, IDsError>> installIds = new LinkedBlockingQueue<>();
        // Callbacks registered before init are held and answered once init has loaded the ids.
        ids.getCUIDAsync(cuids::add);
        ids.getAppInstallIDAsync(installIds::add);
        // Asked from the ad id's answer, the cuid and the app install id are not there yet.
        BlockingQueue<Pair<?, IDsError>> early = new LinkedBlockingQueue<>();
        ids.getGAIDAsync(gaid -> {
            early.add(ids.getCUID());
            early.add(ids.getAppInstallID());
        });
        ids.init(context);
        assertEquals(new Pair<>(new Pair<>("", CUIDType.NULL), IDsError.NOT_GOT), early.poll(5, TimeUnit.SECONDS));
        assertEquals(new Pair<>("", IDsError.NOT_GOT), early.poll(5, TimeUnit.SECONDS));

        // Expected value: MD5 of AppStart.ANDROID_ID's UTF-8 bytes as 32 lowercase hex digits;
        // %032x keeps leading zeros that a plain BigInteger hex string would drop.
        byte[] digest = MessageDigest.getInstance("MD5").digest(AppStart.ANDROID_ID.getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, digest)), ids.getDeviceInstallId());

        Pair<Pair<String, CUIDType>, IDsError> cuid = answer(cuids);
        assertEquals(IDsError.NOT_ERR, cuid.second);
        assertEquals(CUIDType.UUID, cuid.first.second);
        // UUID.fromString throws on a malformed value, so this line fails the test unless the id
        // is UUID-shaped.
        UUID.fromString(cuid.first.first);
        assertEquals(cuid, ids.getCUID());
        String appInstallId = answer(installIds).first;
        UUID.fromString(appInstallId);
        assertEquals(new Pair<>(appInstallId, IDsError.NOT_ERR), ids.getAppInstallID());
        assertEquals(new Pair<>("", IDsError.NOT_ERR), ids.getGAID());

        BlockingQueue<Pair<String, IDsError>> gaids = new LinkedBlockingQueue<>();
        // A callback registered after init is still answered, exactly once, with the same empty ad
        // id.
        ids.getGAIDAsync(gaids::add);
        assertEquals(new Pair<>("", IDsError.NOT_ERR), answer(gaids));

        // A new start of the provider reads back what it stored.
        IDsProvider restarted = Robolectric.buildContentProvider(IDsProvider.class).create().get();
        // m_get returns the stored ids in a Bundle keyed cuid, cuid_t and app_install_id, with the
        // type stored by its enum name.
        Bundle stored = restarted.call("m_get", null, null);
        assertEquals(cuid.first.first, stored.getString("cuid"));
        assertEquals("UUID", stored.getString("cuid_t"));
        assertEquals(appInstallId, stored.getString("app_install_id"));

        // With its store cleared, a new provider makes new ids, and enableGaid reloads them.
        context.getSharedPreferences(context.getPackageName() + ".IDs", Context.MODE_PRIVATE).edit().clear().commit();
        Robolectric.buildContentProvider(IDsProvider.class).create();
        ids.enableGaid();
        ids.getCUIDAsync(cuids::add);
        Pair<Pair<String, CUIDType>, IDsError> reloaded = answer(cuids);
        assertNotEquals(cuid.first.first, reloaded.first.first);
        assertEquals(reloaded, ids.getCUID());
        assertNotEquals(appInstallId, ids.getAppInstallID().first);
    }
}
