package uz.asdgroup.spot.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler on the main looper, so countdown ticks run on the UI thread whoever starts them.
 */
public class TimerHandler extends Handler {

    public TimerHandler() {
        super(Looper.getMainLooper());
    }
}
