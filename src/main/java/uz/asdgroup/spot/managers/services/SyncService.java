/*
 * Receives one serialized request and reuses it to queue three calls: options, the current user
 * and the mobile app configuration. Each call is answered by a SyncResponseListener for its own
 * step. Before queueing, it sets the static broadcast intent and manager that SyncResponseListener
 * reads, so these always hold whatever the latest onHandleIntent set.
 */
package uz.asdgroup.spot.managers.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.data.ApiStringRequest;
import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.data.RequestManager;
import uz.asdgroup.spot.utils.DebugLog;

public class SyncService extends IntentService {
    public static final String SYNC_EXTRA = SyncService.class.getName();
    /**
     * Step numbers select the branch in SyncResponseListener: 1, 2 and 3 are handled there, and 4
     * has no branch.
     */
    public static int STEP_CONFIG = 1;
    public static int STEP_USER = 2;
    public static int STEP_OPTIONS = 3;
    public static int STEP_OTHER = 4;
    public static Intent intent;
    public static LocalBroadcastManager broadcastManager;
    RequestBuilder request;
    RequestManager requestQueue;

    public SyncService() {
        super(SyncService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        request = (RequestBuilder) workIntent.getSerializableExtra(RequestBuilder.CLASS_NAME);
        requestQueue = RequestManager.getInstance(this);
        intent = new Intent("com.afisha.android.thread.BROADCAST.SYNC");
        broadcastManager = LocalBroadcastManager.getInstance(this);
        DebugLog.info("... Sync", "Init");
        if (request != null) {
            // The same builder is rebuilt before each call, and getUrl is read right after each
            // build, so each queue entry gets the path just built.
            request.build("options");
            // Listeners receive the application context, not this service, which ends once
            // onHandleIntent returns.
            requestQueue.addToRequestQueue(new ApiStringRequest(request, new SyncResponseListener<String>(STEP_OPTIONS, SpotApplication.appContext), new SyncErrorListener(STEP_OPTIONS)), request.getUrl());
            request.build("me");
            requestQueue.addToRequestQueue(new ApiStringRequest(request, new SyncResponseListener<String>(STEP_USER, SpotApplication.appContext), new SyncErrorListener(STEP_USER)), request.getUrl());
            request.build("configuration/android/mobile_app.json");
            requestQueue.addToRequestQueue(new ApiStringRequest(request, new SyncResponseListener<String>(STEP_CONFIG, SpotApplication.appContext), new SyncErrorListener(STEP_CONFIG)), request.getUrl());
        }
    }
}
