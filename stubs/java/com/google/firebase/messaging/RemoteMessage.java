// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging), written for
// this project: a message with or without a notification.
package com.google.firebase.messaging;

/**
 * A received push message. new RemoteMessage() has no notification; new RemoteMessage(title, body)
 * has one holding the two (either may be null).
 */
public class RemoteMessage {
    private final Notification notification;

    /**
     * The real RemoteMessage has no such constructors and is built from a Bundle or its Builder.
     */
    public RemoteMessage() {
        notification = null;
    }

    public RemoteMessage(String title, String body) {
        notification = new Notification(title, body);
    }

    /**
     * The notification part, or null when the message has none.
     */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
