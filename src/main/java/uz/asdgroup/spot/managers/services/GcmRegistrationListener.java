/*
 * Takes the push token obtained at startup and, when both a saved auth token and the push token
 * are non-empty, sends a POST to "me" with a PATCH method-override header. The body carries
 * platform, app version, language and device token. The request is serialized into an intent and
 * handed to NotificationService, which queues it off the main thread. With no auth token or an
 * empty push token, nothing is sent.
 */
package uz.asdgroup.spot.managers.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;

import java.util.HashMap;

import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.components.notifications.RegistrationListener;
import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.utils.AppUtils;
import uz.asdgroup.spot.utils.DebugLog;
import uz.asdgroup.spot.utils.UserPreferences;

class GcmRegistrationListener implements RegistrationListener {
    final StartupSyncTask parent;
    final Context context;

	GcmRegistrationListener(StartupSyncTask parent, Context context) {
		this.parent = parent;
        this.context = context;
    }

    @Override
    public void onGcmReceive(String senderId, String token) {
        // The intent is built before the token check but is only used when both tokens are
        // present.
        Intent intent = new Intent(Intent.ACTION_SYNC, null, context, NotificationService.class);
        RequestBuilder request = new RequestBuilder(Request.Method.POST, "JSON").build("me");
        // The wire method stays POST, and this header asks the server to treat the call as a
        // PATCH, a partial update of the user.
        request.getHeaders().put("X-HTTP-Method-Override", "PATCH");
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_platform", "android");
        params.put("mobile_app_version", AppUtils.getAppVersion(context));
        String auth = new UserPreferences(context).getAuthToken();
        String lang = SpotApplication.getLang();
        DebugLog.info("... GCM", "scheduler started");
        DebugLog.info("... GCM Auth token", TextUtils.isEmpty(auth) ? "empty" : "present");
        // Language and device token are added only inside this branch, so a request without them
        // is never started.
        if (!TextUtils.isEmpty(auth) && !TextUtils.isEmpty(token)) {
            params.put("language", lang);
            params.put("device_token", token);
            request.getHeaders().put("Authorization", "Spot " + auth);
            request.addParamsJson(params);
            request.build("me");
            intent.putExtra(RequestBuilder.CLASS_NAME, request);
            context.startService(intent);
        }
    }
}
