/*
 * Broadcast receiver that forwards each received intent and context to a SyncListener set through
 * setReceiver, and drops intents that arrive before one is set.
 */
package uz.asdgroup.spot.managers.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SyncReceiver extends BroadcastReceiver {
    private SyncListener receiver;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (receiver != null)
            receiver.onBroadcastSync(context, intent);
    }

    public void setReceiver(SyncListener receiver) {
        this.receiver = receiver;
    }
}
