/*
 * Checks that one call to AppStart.start() leaves the app fully up: the application is a
 * BaseApplication whose GetUnitySp() is not null, the started activity is the current one for both
 * UnityPlayer and UnityPlayerActivity, and BaseApplication reports the main activity showing and
 * the app in the foreground.
 */
package com.solretix.coloringbook;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.beldevel.base.BaseApplication;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsThePlayerInTheForeground() throws Exception {
        UnityPlayerActivity activity = AppStart.start().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        assertNotNull(BaseApplication.GetUnitySp());
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, UnityPlayerActivity.currentActivity);
        assertTrue(BaseApplication.isMainActivityShowing());
        assertTrue(BaseApplication.isOnForeground());
    }
}
