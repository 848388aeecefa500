/*
 * Static helpers that Unity calls with its current activity to schedule, cancel and gate local
 * notifications. scheduleNotification works out the seconds until a given local time. It then
 * enqueues a one-time LocalPushWorker that carries the text, image path and a Unity query string
 * in its Data, and the worker reads them back under the same keys. The channel id is shared with
 * the worker, so on API 26+ createNotificationChannel must run before any notification can show.
 * The remaining helpers check whether notifications are on, open the settings screen, or ask the
 * user with a dialog.
 */
package com.solretix.coloringbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.unity3d.player.UnityPlayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LocalPushUtil {
    /**
     * The worker posts on this same id, so the two must stay equal.
     */
    static String NOTIFICATION_CHANNEL_ID = "DailyNew";
    /**
     * These keys are read back by LocalPushWorker from the work Data and the tap intent; renaming
     * one breaks that read.
     */
    static String PUSH_TITLE_KEY = "PUSH_TITLE_KEY";
    static String PUSH_TEXT_KEY = "PUSH_TEXT_KEY";
    static String PUSH_IMAGE_PATH_KEY = "PUSH_IMAGE_PATH_KEY";
    static String PUSH_REQUEST_CODE_KEY = "PUSH_REQUEST_CODE_KEY";
    static String PUSH_TIME_KEY = "PUSH_TIME_KEY";
    static String PUSH_UNITY_PARA_KEY = "PUSH_UNITY_PARA_KEY";



    /**
     * Any failure, including a localTime that does not match the date pattern, only prints a stack
     * trace, so nothing is scheduled and the caller gets no signal.
     */
    public static void scheduleNotification(String title, String content, String pushId, String pushType, String localTime, String picUrl, String picId, String topicId, String contentType) {

        try {
            scheduleNotificationInternal(title, content, pushId, pushType, localTime, picUrl, picId, topicId, contentType);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static int DelayTest = 30;
    /**
     * localTime is parsed as "yyyy/MM/dd HH:mm" in the device's default time zone. For example, a
     * time 90 minutes ahead gives a delay of 5400 seconds.
     */
    private static void scheduleNotificationInternal(String title, String content, String pushId, String pushType, String localTime, String picUrl, String picId, String topicId, String contentType) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date date = format.parse(localTime);
        Date dt = new Date();
        // Integer division truncates, so a target less than a second away gives 0 and is dropped,
        // just like a past time.
        long delay = (date.getTime() - dt.getTime()) / 1000;
        if (delay <= 0) return;

        Log.e("zcc_test", "scheduleNotification: " + localTime + "  delay: " + delay);
        // This string travels unchanged to the worker and then into the tap intent for Unity to
        // read.
        String unityParaString = String.format("push_id=%s&push_type=%s&pic_id=%s&push_time=%s&topic_id=%s&content_type=%s",
                pushId,
                pushType,
                picId,
                localTime, topicId, contentType);

        // 创建输入参数
        Data inputData = new Data.Builder()
                .putString(PUSH_TITLE_KEY, title)
                .putString(PUSH_TEXT_KEY, content)
                .putString(PUSH_IMAGE_PATH_KEY, picUrl)
                .putString(PUSH_TIME_KEY, localTime)
                .putString(PUSH_UNITY_PARA_KEY, unityParaString)
                .putInt(PUSH_REQUEST_CODE_KEY, (int) delay)
                .build();

        // 创建 OneTimeWorkRequest
        WorkRequest workRequest = new OneTimeWorkRequest.Builder(LocalPushWorker.class)
                .setInitialDelay(delay, TimeUnit.SECONDS)
                .setInputData(inputData)
                .addTag(localTime).build();

        // 将 WorkRequest 加入工作队列
        if (UnityPlayer.currentActivity != null) {
            // With no current Unity activity, the request is quietly not enqueued.
            WorkManager.getInstance(UnityPlayer.currentActivity).enqueue(workRequest);
        }
    }

    public static void removeAllLocalPush() {
        if (UnityPlayer.currentActivity != null) {
            // cancelAllWork cancels every unfinished WorkManager request of the app, not only the
            // ones queued here.
            WorkManager.getInstance(UnityPlayer.currentActivity).cancelAllWork();
        }
    }

    public static void createNotificationChannel(Activity activity, String channelName, String description) {
        Log.e("zcc_test", "createNotificationChannel: ");
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationSupport.prepare();
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = NotificationChannelFactory.createChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);

            // A null or empty description leaves the channel without one.
            if (description != null && !description.isEmpty()) {
                channel.setDescription(description);
            }
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static boolean checkNotifySetting(Activity activity) {
        // Reports whether notifications are enabled for the app as a whole, not for a single
        // channel.
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

    /**
     * The first intent targets the app's notification settings page. If starting it throws, the
     * app details page is opened instead, and that second start is not guarded.
     */
    public static void jumpToNotificationSetting(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", activity.getApplicationInfo().uid);
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            activity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Intent intent2 = new Intent();
            intent2.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent2.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent2);
        }
    }

    /**
     * Must run on the UI thread, and listener must be non-null. Closing the dialog without
     * pressing a button calls neither handler, so the listener is not told.
     */
    public static void showPushAlert(final Activity activity, final AndroidLocalPushListener listener, String title, String content, String ok, String cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                jumpToNotificationSetting(activity);
                listener.OnPushAlertClicked(true);
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.OnPushAlertClicked(false);
            }
        });
        builder.show();
    }


}
