/*
 * Error callback for the push-token upload: it logs the failure and, when the server replied, the
 * raw response bytes decoded with the platform's default charset.
 */
package uz.asdgroup.spot.managers.services;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import uz.asdgroup.spot.utils.DebugLog;

class NotificationErrorListener implements Response.ErrorListener {
    final NotificationService service;

    NotificationErrorListener(NotificationService service) {
        this.service = service;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DebugLog.info("... GCM", "service response error");
        // Timeouts and connection failures carry no network response, so only the first line is
        // logged for them.
        if (error.networkResponse != null) {
            DebugLog.info("... GCM", new String(error.networkResponse.data));
        }
    }
}
