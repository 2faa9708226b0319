/*
 * Stand-in for the OneSignal push-notification service (see OneSignal.java): a received
 * notification with the data that the app reads.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {

    public OSNotificationPayload payload = new OSNotificationPayload();

    public static class OSNotificationPayload {
        public JSONObject additionalData;
    }
}
