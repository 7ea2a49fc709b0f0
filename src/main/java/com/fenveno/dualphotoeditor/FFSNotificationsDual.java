package com.fenveno.dualphotoeditor;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Turns received push messages into a local notification.
 */
public class FFSNotificationsDual extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Returns without a notification when p() is null. A missing title or body falls back to
        // the app name.
        if (remoteMessage.p() == null)
            return;

        String title = (remoteMessage.p().c() != null) ? remoteMessage.p().c() : getResources().getString(R.string.app_name);
        String body = (remoteMessage.p().a() != null) ? remoteMessage.p().a() : getResources().getString(R.string.app_name);

        showNotification(title, body);
    }

    public void showNotification(String title, String message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getResources().getString(R.string.default_notification_channel_id))
                .setContentTitle(title)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setPriority(1);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // The id is always 0, so each new message replaces the previous notification.
        notificationManager.notify(0, builder.build());
    }
}
