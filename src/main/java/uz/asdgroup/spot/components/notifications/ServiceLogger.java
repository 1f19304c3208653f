package uz.asdgroup.spot.components.notifications;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ServiceLogger {

    private Context context;

    public ServiceLogger(Context context) {
        this.context = context;
    }

    public void log(int type, String msg) {
        log(type, msg, null);
    }

    public void log(int type, String msg, Throwable thrown) {

        // setClass makes the intent explicit, so only LoggingService receives it. The action
        // merely labels it.
        Intent intent = new Intent("android.support.v4.LOG");
        intent.setClass(context, LoggingService.class);

        // Pass along the log type.
        intent.putExtra("log_priority", type);

        // Build the message string (add the thrown exception's stack trace if it was provided).
        String message = msg;
        if (thrown != null) {
            // If msg is null, the text begins with "null".
            message += "\nexception: " + Log.getStackTraceString(thrown);
        }

        // Pass along the log message.
        intent.putExtra("log_message", message);

        // Hand the entry to LoggingService.
        context.startService(intent);
    }
}
