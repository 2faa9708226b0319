/*
 * Implements OneSignal's notification-received callback by writing each notification's additional
 * data to the log.
 */
package com.quasavel.quasavel.task;

import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class CustomNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
    /**
     * Logs the additional data of a received notification.
     *
     * @param notification the received notification
     */
    @Override
    public void notificationReceived(OSNotification notification) {
        try {
            JSONObject data = notification.payload.additionalData;

            // With no additional data, toString throws and the catch logs the exception message
            // instead.
            Log.i("INFO", data.toString());

        } catch (Exception e) {
            Log.i("INFO", e.getMessage());
            e.printStackTrace();
        }
    }
}
