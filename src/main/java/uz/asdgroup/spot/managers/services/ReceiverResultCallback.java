/*
 * Callback that RequestResultReceiver forwards each result code and bundle to.
 */
package uz.asdgroup.spot.managers.services;

import android.os.Bundle;

public interface ReceiverResultCallback {
    void onReceiveResult(int resultCode, Bundle resultData);
}
