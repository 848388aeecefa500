/*
 * Robolectric test of LocalPushUtil: pushes whose time is past or unparseable are never queued, a
 * push due at the next minute is run by WorkManager and posted as a notification, and
 * removeAllLocalPush cancels pushes still waiting. Work is tagged with its time string, which is
 * how the test finds it, and the posted notification uses that same string as its tag, with id 0.
 */
package com.solretix.coloringbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalPushScheduleTest {
    /**
     * Push times have no seconds, which is why nextMinute aligns to a minute boundary.
     */
    private static final SimpleDateFormat MINUTE = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    /** A minute ahead that is at least two seconds away. */
    private static String nextMinute(int minutesAfter) {
        long now = System.currentTimeMillis();
        // Rounds up to the next whole minute in milliseconds, so now = 125000 gives next = 180000;
        // if that is less than 2 s away, the minute after is taken, since the time could pass
        // before the push is scheduled.
        long next = (now / 60000 + 1) * 60000;
        if (next - now < 2000) next += 60000;
        return MINUTE.format(new Date(next + minutesAfter * 60000L));
    }

    private static List<WorkInfo> work(WorkManager workManager, String tag) throws Exception {
        return workManager.getWorkInfosByTag(tag).get();
    }

    @Test
    public void scheduledPushIsPostedAtItsTimeAndRemovedPushesAreNot() throws Exception {
        UnityPlayerActivity activity = AppStart.start().get();
        WorkManager workManager = WorkManager.getInstance(activity);
        ShadowNotificationManager notifications =
                shadowOf(activity.getSystemService(NotificationManager.class));

        // Arguments are title, text, push id, type, time, picture path, picture id, topic id and
        // content type.
        LocalPushUtil.scheduleNotification("Old", "past", "1", "daily", "2001/01/01 08:00", "", "7", "3", "pic");
        LocalPushUtil.scheduleNotification("Bad", "no time", "1", "daily", "tomorrow", "", "7", "3", "pic");
        // Neither was queued: a past time and text that does not parse are both dropped.
        assertTrue(work(workManager, "2001/01/01 08:00").isEmpty());
        assertTrue(work(workManager, "tomorrow").isEmpty());

        File picture = new File(activity.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String time = nextMinute(0);
        LocalPushUtil.scheduleNotification("New picture", "Come and color it", "42", "daily", time,
                picture.getPath(), "p9", "t5", "image");
        assertEquals(1, work(workManager, time).size());

        // WorkManager compares with the real clock, which the main looper's clock does not follow.
        for (int second = 0; second < 90 && notifications.size() == 0; second++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Notification posted = notifications.getNotification(time, 0);
        assertNotNull(posted);
        assertEquals("DailyNew", posted.getChannelId());
        assertEquals("New picture", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come and color it", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.mipmap.app_icon, posted.getSmallIcon().getResId());
        // The picture file supplies both the large icon and the big picture.
        assertNotNull(posted.getLargeIcon());
        assertNotNull(posted.extras.get(Notification.EXTRA_PICTURE));
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("com.solretix.coloringbook.UnityPlayerActivity", tap.getComponent().getClassName());
        // The fields are joined in the order push_id, push_type, pic_id, push_time, topic_id,
        // content_type.
        assertEquals("push_id=42&push_type=daily&pic_id=p9&push_time=" + time + "&topic_id=t5&content_type=image",
                tap.getStringExtra("PUSH_UNITY_PARA_KEY"));

        String later = nextMinute(2);
        LocalPushUtil.scheduleNotification("Later", "text", "43", "daily", later, "", "p1", "t1", "image");
        // The push two minutes ahead is cancelled before its time, and the count stays at the one
        // notification posted earlier.
        LocalPushUtil.removeAllLocalPush();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WorkInfo.State.CANCELLED, work(workManager, later).get(0).getState());
        assertEquals(1, notifications.size());
    }
}
