/*
 * Tests LocalPushUtil on an activity from AppStart.start(), reading results back through
 * Robolectric shadows of the notification manager, package manager, activity and dialogs. It
 * covers the channel created under id "DailyNew", the enabled check, the settings intent with its
 * fallback to the app details screen, and the dialog whose buttons report true or false to a
 * listener.
 */
package com.solretix.coloringbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    private UnityPlayerActivity activity;

    @Before
    public void start() throws Exception {
        activity = AppStart.start().get();
    }

    @Test
    public void channelDailyNewHasTheNameAndAGivenDescription() {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);

        LocalPushUtil.createNotificationChannel(activity, "Daily pictures", "A new picture every day");
        NotificationChannel channel = manager.getNotificationChannel("DailyNew");
        assertEquals("Daily pictures", channel.getName());
        assertEquals("A new picture every day", channel.getDescription());

        // Deleting the channel first makes the next call create it anew, so the check sees only
        // what an empty description gives: null, not an empty string.
        manager.deleteNotificationChannel("DailyNew");
        LocalPushUtil.createNotificationChannel(activity, "Daily pictures", "");
        assertNull(manager.getNotificationChannel("DailyNew").getDescription());
    }

    @Test
    public void checkNotifySettingFollowsTheAppsNotificationSwitch() {
        assertTrue(LocalPushUtil.checkNotifySetting(activity));
        // Only the shadow manager's switch changes between the two checks, so checkNotifySetting
        // must follow it.
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(LocalPushUtil.checkNotifySetting(activity));
    }

    @Test
    public void jumpOpensNotificationSettingsElseTheAppDetails() {
        // Robolectric starts intents without resolving them by default, so the first choice,
        // notification settings for this package, is what gets recorded.
        LocalPushUtil.jumpToNotificationSetting(activity);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals("com.solretix.coloringbook", settings.getStringExtra("android.provider.extra.APP_PACKAGE"));

        // Only the details screen resolves now, so starting the notification settings fails.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent details = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.fromParts("package", "com.solretix.coloringbook", null));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "AppDetails";
        // This resolver makes the details intent the only one that can start.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(details, info);
        // The call does not throw, so LocalPushUtil copes with the failed first start before it
        // falls back.
        LocalPushUtil.jumpToNotificationSetting(activity);
        Intent fallback = shadowOf(activity).getNextStartedActivity();
        assertEquals(details.getAction(), fallback.getAction());
        assertEquals(details.getData(), fallback.getData());
    }

    @Test
    public void pushAlertOkOpensSettingsAndCancelDeclines() {
        List<Boolean> answers = new ArrayList<>();
        AndroidLocalPushListener listener = answers::add;

        LocalPushUtil.showPushAlert(activity, listener, "Reminders", "Turn on notifications?", "OK", "Later");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Reminders", shadowOf(dialog).getTitle().toString());
        assertEquals("Turn on notifications?", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The button's work is posted to the main looper; idling runs it so the listener call and
        // the settings start happen before the asserts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());

        // The first dialog was dismissed by its click, so getLatestDialog now returns this new
        // one.
        LocalPushUtil.showPushAlert(activity, listener, "Reminders", "Turn on notifications?", "OK", "Later");
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The OK press's intent was already taken by the earlier getNextStartedActivity, so null
        // here means Later started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Each click appended once, in click order.
        assertEquals(List.of(true, false), answers);
    }
}
