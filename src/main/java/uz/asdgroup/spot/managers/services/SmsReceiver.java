/*
 * Broadcast receiver that hands each received intent and its context to a listener set through
 * setReceiver; intents that arrive before a listener is set are ignored.
 */
package uz.asdgroup.spot.managers.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmsReceiver extends BroadcastReceiver {
    private SmsResultListener receiver;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (receiver != null)
            receiver.onSMSResult(context, intent);
    }

    public void setReceiver(SmsResultListener receiver) {
        this.receiver = receiver;
    }
}
