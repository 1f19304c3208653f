package uz.asdgroup.spot.components.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

/**
 * Writes the entries ServiceLogger sends to the system log: the "log_message" extra at the
 * "log_priority" extra's priority (Log.INFO when absent).
 */
public class LoggingService extends IntentService {

    static final String TAG = "... Services";

    public LoggingService() {
        super("LoggingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int priority = intent.getIntExtra("log_priority", Log.INFO);
        String message = intent.getStringExtra("log_message");
        Log.println(priority, TAG, String.valueOf(message));
    }
}
