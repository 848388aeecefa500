/*
 * Robolectric test that moves the main activity and an ad activity through start, stop and
 * restart, and checks which lifecycle callbacks reach the listener, in what order and on which
 * thread. Each callback records its event, tagged with the current thread's name, in a blocking
 * queue. next() takes a given number of events and strips the expected thread suffix, so an event
 * from any other thread keeps its suffix and fails the comparison. Main-looper timing checks that
 * the return to foreground is reported only after 150 ms, and clearing the listener stops every
 * report.
 */
package com.beldevel.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solretix.coloringbook.AppStart;
import com.solretix.coloringbook.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    /**
     * Callbacks arrive from another thread, so a blocking queue lets the test thread wait for
     * them.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    private void record(String event) {
        events.add(event + " on " + Thread.currentThread().getName());
    }

    private List<String> next(int count) throws InterruptedException {
        List<String> got = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Waits up to five seconds for each event; when one is missing the list ends early, so
            // the equality check fails instead of hanging.
            String event = events.poll(5, TimeUnit.SECONDS);
            if (event == null) break;
            got.add(event.replace(" on Unity-Lifecycle", ""));
        }
        return got;
    }

    @Test
    public void lifecycleReachesTheListenerInOrderOnItsThread() throws Exception {
        BaseApplication.setApplicationLifecycleListener(new ILifecycleListener() {
            public void onAdActivityStart(String name) { record("adStart " + name); }
            public void onAdActivityStop(String name) { record("adStop " + name); }
            public void onApplicationFromBackgroundToForeground(boolean main) { record("toForeground " + main); }
            public void onApplicationFromForegroundToBackground(boolean main) { record("toBackground " + main); }
            public void onMainActivityFirstStart() { record("firstStart"); }
            public void onMainActivityStart() { record("mainStart"); }
            public void onMainActivityStop() { record("mainStop"); }
        });
        ActivityController<UnityPlayerActivity> main = AppStart.start();
        // The first start reports mainStart before firstStart.
        assertEquals(List.of("mainStart", "firstStart"), next(2));

        // The ad activity starts before the main one stops, so the app stays in the foreground
        // while only the ad shows; stopping the ad reports the move to background with false,
        // because the main activity was not showing.
        ActivityController<Activity> ad = Robolectric.buildActivity(Activity.class).create().start();
        main.pause().stop();
        assertFalse(BaseApplication.isMainActivityShowing());
        assertTrue(BaseApplication.isOnForeground());
        ad.stop();
        assertFalse(BaseApplication.isOnForeground());
        assertEquals(List.of("adStart android.app.Activity", "mainStop",
                "adStop android.app.Activity", "toBackground false"), next(4));

        main.restart();
        assertTrue(BaseApplication.isMainActivityShowing());
        assertTrue(BaseApplication.isOnForeground());
        assertEquals(List.of("mainStart"), next(1));
        // The foreground report waits on the main looper: after 149 ms nothing arrives even with
        // 200 ms of waiting, and one more millisecond, 150 in all, releases it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(149));
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("toForeground true"), next(1));

        main.stop();
        assertEquals(List.of("mainStop", "toBackground true"), next(2));

        // With no listener nothing is recorded, yet the foreground state is still tracked through
        // restart and stop.
        BaseApplication.setApplicationLifecycleListener(null);
        main.restart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.stop();
        assertFalse(BaseApplication.isOnForeground());
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
    }
}
