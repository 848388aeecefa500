/*
 * Checks that HybidInitializer gives HyBid's static fields the app token, the running Application
 * and the test-mode flag; the app is started first, so the Application exists.
 */
package com.solretix.coloringbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import net.pubnative.lite.sdk.HyBid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HybidInitializerTest {
    @Test
    public void handsTheTokenTheRunningAppAndTestModeToHyBid() throws Exception {
        AppStart.start();

        HybidInitializer.initializeHybid("app-token-1");
        HybidInitializer.setTestMode(true);

        assertEquals("app-token-1", HyBid.appToken);
        assertSame(RuntimeEnvironment.getApplication(), HyBid.application);
        assertTrue(HyBid.testMode);
    }
}
