/*
 * Background worker that takes the request built by GcmRegistrationListener out of the intent and
 * adds it to the shared request queue. The listeners it attaches only log the outcome.
 */
package uz.asdgroup.spot.managers.services;

import android.app.IntentService;
import android.content.Intent;

import uz.asdgroup.spot.data.ApiStringRequest;
import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.data.RequestManager;
import uz.asdgroup.spot.utils.DebugLog;

public class NotificationService extends IntentService {
    RequestBuilder request;
    RequestManager requestQueue;

    public NotificationService() {
        super(NotificationService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The extra key must match the one the sender used; an intent without it yields null, and
        // then nothing is queued.
        request = (RequestBuilder) intent.getSerializableExtra(RequestBuilder.CLASS_NAME);
        requestQueue = RequestManager.getInstance(this);
        DebugLog.info("... GCM", "Init service request");
        if (request != null) {
            requestQueue.addToRequestQueue(new ApiStringRequest(request, new NotificationSuccessListener(this), new NotificationErrorListener(this)), request.getUrl());
        }
    }
}
