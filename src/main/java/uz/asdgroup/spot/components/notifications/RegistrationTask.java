/*
 * Gets a token for one sender id from InstanceID on a background thread. It reports the outcome on
 * the main thread through the registrar's listener, DebugLog and the registrar's ServiceLogger. A
 * null or empty token counts as failure, and only success reaches the listener.
 */
package uz.asdgroup.spot.components.notifications;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import uz.asdgroup.spot.utils.DebugLog;

class RegistrationTask extends AsyncTask<String, String, String> {

    final GcmRegistrar registrar;
    final String senderId;

    RegistrationTask(GcmRegistrar registrar, String senderId) {
        this.registrar = registrar;
        this.senderId = senderId;
    }

    @Override
    protected String doInBackground(String... params) {
        String gcmToken = null;
        try {
            // Blocking network call, allowed here because doInBackground runs off the main thread;
            // an IOException leaves the token null, which onPostExecute treats as failure.
            gcmToken = InstanceID.getInstance(registrar.context).getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return gcmToken;
    }

    @Override
    protected void onPostExecute(String token) {
        super.onPostExecute(token);
        // TextUtils.isEmpty is true for both null and "", so a failed fetch and an empty token
        // take the same failure branch.
        if (!TextUtils.isEmpty(token)) {
            if (registrar.listener != null) {
                registrar.listener.onGcmReceive(senderId, token);
            }

            DebugLog.info("... GCM", "registration succeeded");
            DebugLog.info("... GCM", "senderId: " + senderId);

            // Log the success of the token retrieval.
            registrar.logger.log(Log.INFO, "registration succeeded.\nsenderId: " + senderId);

        } else {
            DebugLog.info("... GCM", "registration failed");
            DebugLog.info("... GCM", "senderId: " + senderId);

            // Log that the token could not be retrieved.
            registrar.logger.log(Log.INFO, "registration failed.\nsenderId: " + senderId);
        }
    }
}
