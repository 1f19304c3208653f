/*
 * Volley error callback that turns the failure of the fragment's current request into a
 * REQUEST_ERROR RequestResult and hands it to the fragment's onRequestResult.
 */
package uz.asdgroup.spot.controllers.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import uz.asdgroup.spot.managers.services.RequestResult;
import uz.asdgroup.spot.utils.DebugLog;

class ErrorListener implements Response.ErrorListener {
    final BaseFragment fragment;

    ErrorListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // When Volley supplies no network response, status 1000 and an empty body are reported;
        // otherwise the real status and body are reported.
        int statusCode = 1000;
        String data = "";
        if (error.networkResponse != null) {
            // The body bytes are decoded with the platform default charset.
            data = new String(error.networkResponse.data);
            statusCode = error.networkResponse.statusCode;
        }
        // The ids, tag and URL are copied from fragment.request, so that field must still hold the
        // request this error belongs to.
        RequestResult result = new RequestResult(RequestResult.REQUEST_ERROR, statusCode, data)
                .setRequestId(fragment.request.getRequestId()).setActionId(fragment.request.getActionId())
                .setRequestTag(fragment.request.getRequestTag()).setUrl(fragment.request.getUrl());
        fragment.onRequestResult(result);
        DebugLog.info("... Request", "Error");
        if (error.networkResponse != null)
            DebugLog.info("... Request", data);
    }
}
