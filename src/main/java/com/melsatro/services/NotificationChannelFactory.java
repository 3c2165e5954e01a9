/*
 * Wraps NotificationChannel construction in one static call, which NotificationService uses when a
 * channel id is not yet registered.
 */
package com.melsatro.services;

import android.app.NotificationChannel;

public abstract class NotificationChannelFactory {

    public static NotificationChannel createChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }
}
