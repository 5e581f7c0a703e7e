package com.pelnobex.tts;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The notification that controls reading aloud. Its channel is created once at start, as
 * Android 8 and later need before the notification can be shown.
 */
public final class TTSNotification {
    public static final String CHANNEL_ID = "tts_reader";

    private TTSNotification() {
    }

    public static void initChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
            // Low importance: the controls show without sound or a heads-up.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Read aloud",
                    NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
    }
}
