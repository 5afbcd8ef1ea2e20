/*
 * Receives Firebase Cloud Messaging pushes and hands their payload to PushNotifications.show.
 */
package com.telsaro.messenger;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public final class PushService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        PushNotifications.show(this, message.getData());
    }
}
