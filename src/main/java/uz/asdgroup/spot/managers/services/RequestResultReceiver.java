package uz.asdgroup.spot.managers.services;

import android.os.Bundle;
import android.os.Parcel;
import android.os.ResultReceiver;

/**
 * Forwards each received result to the callback.
 */
public class RequestResultReceiver extends ResultReceiver {
    private ReceiverResultCallback callback;

    protected RequestResultReceiver() {
        super((Parcel) null);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Results are dropped while no callback is set.
        if (callback != null)
            callback.onReceiveResult(resultCode, resultData);
    }
}
