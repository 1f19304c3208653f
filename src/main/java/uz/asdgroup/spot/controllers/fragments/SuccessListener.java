/*
 * Volley success callback that wraps the response string in a REQUEST_COMPLETED RequestResult and
 * passes it to the fragment's onRequestResult.
 */
package uz.asdgroup.spot.controllers.fragments;

import com.android.volley.Response;

import uz.asdgroup.spot.managers.services.RequestResult;
import uz.asdgroup.spot.utils.DebugLog;

class SuccessListener implements Response.Listener<String> {
    final BaseFragment fragment;

    SuccessListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        // The status is fixed at 200 because this listener receives only the body string. The ids,
        // tag and URL come from fragment.request, which must still be the request being answered.
        RequestResult result = new RequestResult(RequestResult.REQUEST_COMPLETED, 200, response)
                .setRequestId(fragment.request.getRequestId()).setRequestTag(fragment.request.getRequestTag())
                .setActionId(fragment.request.getActionId()).setUrl(fragment.request.getUrl());
        fragment.onRequestResult(result);
        DebugLog.info("... Request", "Success");
    }
}
