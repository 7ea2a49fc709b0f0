/*
 * Turns incoming Firebase Cloud Messaging messages that carry a notification payload into a local,
 * high-priority, auto-cancelling notification on the channel named by
 * default_notification_channel_id. Messages without that payload are dropped.
 */
package com.fenveno.dualphotoeditor;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FFSNotificationsDual extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Returns without a notification when getNotification() is null. A missing title or body
        // falls back to the app name.
        if (remoteMessage.getNotification() == null)
            return;

        String title = (remoteMessage.getNotification().getTitle() != null) ? remoteMessage.getNotification().getTitle() : getResources().getString(R.string.app_name);
        String body = (remoteMessage.getNotification().getBody() != null) ? remoteMessage.getNotification().getBody() : getResources().getString(R.string.app_name);

        showNotification(title, body);
    }

    /**
     * The fixed id 0 means each new notification replaces the one already shown. On Android 8 and
     * later, the channel must already exist for it to appear. BigTextStyle lets a long body
     * expand.
     */
    public void showNotification(String title, String message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getResources().getString(R.string.default_notification_channel_id))
                .setContentTitle(title)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(0, builder.build());
    }
}
