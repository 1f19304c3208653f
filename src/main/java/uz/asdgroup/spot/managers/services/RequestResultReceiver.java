/*
 * ResultReceiver that forwards results to an optional callback set later; while no callback is
 * set, results are dropped. The null handler means onReceiveResult is not posted to any particular
 * thread.
 */
package uz.asdgroup.spot.managers.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class RequestResultReceiver extends ResultReceiver {
    private ReceiverResultCallback callback;

    protected RequestResultReceiver() {
        super((Handler) null);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (callback != null)
            callback.onReceiveResult(resultCode, resultData);
    }

    public void setCallback(ReceiverResultCallback callback) {
        this.callback = callback;
    }
}
