/*
 * Error callback for RequestService that turns a failed request into a REQUEST_ERROR result. The
 * result carries the request's id, tag, action id and URL. It is broadcast locally on the same
 * intent that the started and success results use.
 */
package uz.asdgroup.spot.managers.services;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.utils.DebugLog;

class RequestErrorListener implements Response.ErrorListener {
    final RequestService service;
    final Intent intent;
    final RequestBuilder request;
    final LocalBroadcastManager broadcaster;

    RequestErrorListener(RequestService service, Intent intent, RequestBuilder request, LocalBroadcastManager broadcaster) {
        this.service = service;
        this.intent = intent;
        this.request = request;
        this.broadcaster = broadcaster;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // When the failure has no network response, such as a timeout, 1000 is reported as the
        // status; a 404 reply is reported as 404.
        int statusCode = 1000;
        if (error.networkResponse != null) {
            statusCode = error.networkResponse.statusCode;
        }
        intent.putExtra(RequestService.RESULT_EXTRA,
                new RequestResult(RequestResult.REQUEST_ERROR, statusCode).setRequestId(request.getRequestId())
                        .setRequestTag(request.getRequestTag()).setActionId(request.getActionId()).setUrl(request.getUrl()));
        broadcaster.sendBroadcast(intent);
        DebugLog.info("... Request", "Error");
    }
}
