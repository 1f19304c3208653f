/*
 * Runs one serialized request per intent and reports its progress by local broadcast. It first
 * sends a REQUEST_STARTED result, then the listeners send REQUEST_COMPLETED with the body or
 * REQUEST_ERROR with the status once the queue finishes. All three results go out on one shared
 * intent object, each replacing the RESULT_EXTRA of the one before. Each result carries the
 * request id, tag and URL, so receivers can match it to its request.
 */
package uz.asdgroup.spot.managers.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.net.HttpURLConnection;

import uz.asdgroup.spot.data.ApiStringRequest;
import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.data.RequestManager;
import uz.asdgroup.spot.utils.DebugLog;

public class RequestService extends IntentService {
    /**
     * Extra key under which results are stored; receivers read them with this same constant.
     */
    public static final String RESULT_EXTRA = RequestResult.class.getName();

    public RequestService() {
        super(RequestService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Intent intent = new Intent("com.afisha.android.thread.BROADCAST");
        final LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
        RequestBuilder request = (RequestBuilder) workIntent.getSerializableExtra(RequestBuilder.CLASS_NAME);
        if (request != null) {
            DebugLog.info("... Request", "Started request");
            DebugLog.info("... Request", "Class name " + request.getRequestTag());
            DebugLog.info("... Request", "url " + request.getUrl());
            // The started result has status 200 and action id 0, because setActionId is not called
            // here.
            intent.putExtra(RESULT_EXTRA, new RequestResult(RequestResult.REQUEST_STARTED, HttpURLConnection.HTTP_OK).
                    setRequestId(request.getRequestId()).setRequestTag(request.getRequestTag()).setUrl(request.getUrl()));
            broadcaster.sendBroadcast(intent);
            ApiStringRequest apiRequest = new ApiStringRequest(request, new RequestSuccessListener(this, intent, request, broadcaster), new RequestErrorListener(this, intent, request, broadcaster));
            RequestManager.getInstance(this).addToRequestQueue(apiRequest, request.getUrl());
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
