/*
 * Startup job that first asks SyncService to fetch sync data using the saved auth token. It then
 * requests a push token, which GcmRegistrationListener uploads. The context is held weakly, so
 * both steps do nothing once it has been collected. Sync also does nothing when no auth token is
 * saved.
 */
package uz.asdgroup.spot.managers.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;

import java.lang.ref.WeakReference;

import uz.asdgroup.spot.components.notifications.GcmRegistrar;
import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.utils.AppUtils;
import uz.asdgroup.spot.utils.DebugLog;
import uz.asdgroup.spot.utils.UserPreferences;

public class StartupSyncTask implements Runnable {
    private WeakReference<Context> contextRef;

    public StartupSyncTask(Context context) {
        contextRef = new WeakReference<>(context);
    }

    private Context getContext() {
        return contextRef.get();
    }

    private void startSync() {
        Context context = getContext();
        if (context != null) {
            // No path is built here; SyncService builds each path on this request before queueing
            // it.
            RequestBuilder request = new RequestBuilder(Request.Method.GET, "JSON");
            Intent intent = new Intent(Intent.ACTION_SYNC, null, context, SyncService.class);
            request.setRequestTag(getClass().getName());
            request.setRequestId(400);
            UserPreferences pref = new UserPreferences(context);
            String token = pref.getAuthToken();
            String tokenState = TextUtils.isEmpty(token) ? "empty" : "present";
            DebugLog.info("... Sync started", tokenState);
            DebugLog.info("... Sync Auth token", tokenState);
            if (!TextUtils.isEmpty(pref.getAuthToken())) {
                request.getHeaders().put("Authorization", "Spot " + token);
                // The request is serialized with its headers, so every call SyncService makes from
                // it carries this Authorization header.
                intent.putExtra(RequestBuilder.CLASS_NAME, request);
                context.startService(intent);
            }
        }
    }

    private void registerGcm() {
        Context context = getContext();
        if (context != null) {
            GcmRegistrar registrar = new GcmRegistrar(context);
            registrar.setListener(new GcmRegistrationListener(this, context));
            // The sender ID passed depends on whether AppUtils.initialized is set at the moment
            // this runs.
            registrar.getGcmTokenInBackground(AppUtils.initialized ? "YOUR_GCM_SENDER_ID" : "YOUR_ALTERNATE_GCM_SENDER_ID");
        }
    }

    @Override
    public void run() {
        // startService returns at once, so push registration does not wait for the sync calls to
        // finish.
        startSync();
        registerGcm();
    }
}
