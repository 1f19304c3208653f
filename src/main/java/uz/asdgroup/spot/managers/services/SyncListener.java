/*
 * Callback that SyncReceiver passes each received sync broadcast's context and intent to.
 */
package uz.asdgroup.spot.managers.services;

import android.content.Context;
import android.content.Intent;

public interface SyncListener {
    void onBroadcastSync(Context context, Intent intent);
}
