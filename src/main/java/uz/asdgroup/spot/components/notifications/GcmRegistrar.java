/*
 * Fetches a push registration token off the main thread by handing the sender id to
 * RegistrationTask. That task reads this object's context, logger and listener, so a listener must
 * be set before getGcmTokenInBackground runs to receive the token.
 */
package uz.asdgroup.spot.components.notifications;

import android.content.Context;

public class GcmRegistrar {

    final Context context;
    final ServiceLogger logger;
    RegistrationListener listener;

    public GcmRegistrar(Context ctx) {
        this.context = ctx;
        this.logger = new ServiceLogger(this.context);
    }

    public void getGcmTokenInBackground(String senderId) {
        new RegistrationTask(this, senderId).execute();
    }

    public GcmRegistrar setListener(RegistrationListener listener) {
        this.listener = listener;
        return this;
    }
}
