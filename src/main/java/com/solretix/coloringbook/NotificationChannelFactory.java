/*
 * Wraps the NotificationChannel constructor, which needs API 26+, so callers must check the SDK
 * level first.
 */
package com.solretix.coloringbook;

import android.app.NotificationChannel;

public abstract class NotificationChannelFactory {

    public static NotificationChannel createChannel(
            String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

}
