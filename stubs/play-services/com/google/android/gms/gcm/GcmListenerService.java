// Stand-in for com.google.android.gms.gcm.GcmListenerService of play-services-gcm, which no registry
// serves. It keeps the members the app's components/notifications/GcmService overrides.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * A started service that takes a GCM message intent and hands it to the callback its
 * "message_type" extra names: none or "gcm" a message, "deleted_messages", "send_event" or
 * "send_error". The callback runs on the calling thread, then the service stops for that start.
 */
public abstract class GcmListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String messageType = data.getString("message_type");
            data.remove("message_type");
            String msgId = data.getString("google.message_id");
            if (messageType == null || "gcm".equals(messageType)) {
                String from = data.getString("from");
                data.remove("from");
                onMessageReceived(from, data);
            } else if ("deleted_messages".equals(messageType)) {
                onDeletedMessages();
            } else if ("send_event".equals(messageType)) {
                onMessageSent(msgId);
            } else if ("send_error".equals(messageType)) {
                onSendError(msgId, data.getString("error"));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public abstract void onMessageReceived(String from, Bundle data);

    public abstract void onDeletedMessages();

    public abstract void onMessageSent(String msgId);

    public abstract void onSendError(String msgId, String error);
}
