/*
 * Callback that SmsReceiver passes each received broadcast's context and intent to.
 */
package uz.asdgroup.spot.managers.services;

import android.content.Context;
import android.content.Intent;

public interface SmsResultListener {
    void onSMSResult(Context context, Intent intent);
}
