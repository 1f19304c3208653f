/*
 * Success callback for the push-token upload; it logs the response body through String.valueOf, so
 * a null body prints as "null".
 */
package uz.asdgroup.spot.managers.services;

import com.android.volley.Response;

import uz.asdgroup.spot.utils.DebugLog;

class NotificationSuccessListener implements Response.Listener<String> {
    final NotificationService service;

    NotificationSuccessListener(NotificationService service) {
        this.service = service;
    }

    @Override
    public void onResponse(String result) {
        DebugLog.info("... GCM", "service response success");
        DebugLog.info("... GCM", String.valueOf(result));
    }
}
