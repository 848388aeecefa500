/*
 * Runs when a job scheduled by LocalPushUtil comes due and turns its Data into a notification. The
 * notification uses the shared channel and the app's own icon, with an optional big picture.
 * Tapping it opens the package's UnityPlayerActivity and passes the Unity query string as an
 * extra. doWork reports success in every case, including when PushNow returned early without
 * posting.
 */
package com.solretix.coloringbook;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class LocalPushWorker extends Worker {
    public LocalPushWorker(
            @NonNull Context appContext,
            @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * Returns without posting if there is no context or the app's own info cannot be read.
     */
    private void PushNow(Data inputData) {
        Context context = getApplicationContext();
        if (context == null) return;
        PackageManager manager = context.getPackageManager();
        int icon = 0;
        try {
            ApplicationInfo ai = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            icon = ai.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        Intent onTapIntent = new Intent();
        // 设置要启动的Activity类名
        onTapIntent.setClassName(context, context.getPackageName() + ".UnityPlayerActivity");
        onTapIntent.putExtra(LocalPushUtil.PUSH_UNITY_PARA_KEY, inputData.getString(LocalPushUtil.PUSH_UNITY_PARA_KEY));

        // The request code is the delay in seconds set at scheduling time. FLAG_UPDATE_CURRENT
        // means a second push with the same code reuses the PendingIntent with the new extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                inputData.getInt(LocalPushUtil.PUSH_REQUEST_CODE_KEY, 0),
                onTapIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The second setDefaults replaces the first: sound and lights, with no vibration.
        builder.setAutoCancel(true).setDefaults(NotificationCompat.DEFAULT_ALL)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent).setChannelId(LocalPushUtil.NOTIFICATION_CHANNEL_ID)//android 8.0 需要设置, 需要先创建channel
                .setWhen(System.currentTimeMillis())//设置推送时间
                .setSmallIcon(icon)//小图标
                .setContentTitle(inputData.getString(LocalPushUtil.PUSH_TITLE_KEY))
                .setContentText(inputData.getString(LocalPushUtil.PUSH_TEXT_KEY));
        String picPath = inputData.getString(LocalPushUtil.PUSH_IMAGE_PATH_KEY);
        // A missing or empty path gives a text-only notification.
        if (picPath != null && !picPath.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeFile(picPath);
            builder.setLargeIcon(bitmap).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));//设置图片
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag is the scheduled time and the id is always 0, so two pushes for the same minute
        // replace each other.
        notificationManager.notify(inputData.getString(LocalPushUtil.PUSH_TIME_KEY), 0, builder.build());
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Data inputData = getInputData();
        PushNow(inputData);
        return ListenableWorker.Result.success();
    }
}
