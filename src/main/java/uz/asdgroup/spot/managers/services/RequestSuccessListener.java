/*
 * Success callback for RequestService that wraps the response body in a REQUEST_COMPLETED result
 * with status 200. It copies the request's id, tag, action id and URL into the result. The result
 * is broadcast locally on the intent shared with the started and error results.
 */
package uz.asdgroup.spot.managers.services;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Response;

import java.net.HttpURLConnection;

import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.utils.DebugLog;

class RequestSuccessListener implements Response.Listener<String> {
    final RequestService service;
    final Intent intent;
    final RequestBuilder request;
    final LocalBroadcastManager broadcaster;

    RequestSuccessListener(RequestService service, Intent intent, RequestBuilder request, LocalBroadcastManager broadcaster) {
        this.service = service;
        this.intent = intent;
        this.request = request;
        this.broadcaster = broadcaster;
    }

    @Override
    public void onResponse(String result) {
        // The status is set to 200 for any success because a string listener receives only the
        // body, not the actual HTTP code.
        intent.putExtra(RequestService.RESULT_EXTRA,
                new RequestResult(RequestResult.REQUEST_COMPLETED, HttpURLConnection.HTTP_OK, result).setRequestId(request.getRequestId())
                        .setRequestTag(request.getRequestTag()).setActionId(request.getActionId()).setUrl(request.getUrl()));
        broadcaster.sendBroadcast(intent);
        DebugLog.info("... Request", "Success");
    }
}
