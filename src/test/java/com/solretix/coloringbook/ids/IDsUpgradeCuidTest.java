/*
 * Checks that a CUID handed to setCUID before init survives init: the async answer and the getter
 * both return it unchanged, typed UUID and with NOT_ERR. setCUID returns the IDs instance, so init
 * chains onto it.
 */
package com.solretix.coloringbook.ids;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import com.solretix.coloringbook.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IDsUpgradeCuidTest {
    @Test
    public void aValidCuidSetBeforeInitIsKeptTypedUuid() throws Exception {
        AppStart.start();
        BlockingQueue<Pair<Pair<String, CUIDType>, IDsError>> cuids = new LinkedBlockingQueue<>();

        IDs.instance.setCUID("a1b2c3d4-old-install").init(RuntimeEnvironment.getApplication());
        IDs.instance.getCUIDAsync(cuids::add);

        Pair<Pair<String, CUIDType>, IDsError> expected =
                new Pair<>(new Pair<>("a1b2c3d4-old-install", CUIDType.UUID), IDsError.NOT_ERR);
        // poll gives null after five seconds, so a missing callback fails this equality.
        assertEquals(expected, cuids.poll(5, TimeUnit.SECONDS));
        assertEquals(expected, IDs.instance.getCUID());
    }
}
