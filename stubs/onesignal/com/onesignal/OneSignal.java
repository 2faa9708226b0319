/*
 * Stand-in for the OneSignal push-notification service, which no registry serves: the members that
 * the app calls, and no push connection: init keeps the handler that the app gives, and no
 * notification ever arrives.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {

    private static NotificationReceivedHandler notificationReceivedHandler;

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        private NotificationReceivedHandler handler;

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            notificationReceivedHandler = handler;
        }
    }
}
