package uz.asdgroup.spot.components.notifications;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A scheduled task known by its tag, with the times it has run. TaskManager keeps it between runs.
 */
public class GcmTask {

    final String tag;
    final List<Long> executionTimes = new ArrayList<>();

    GcmTask(String tag) {
        this.tag = tag;
    }

    /**
     * A task that has never run, for a tag nothing was stored under.
     */
    public static GcmTask emptyTaskWithTag(String tag) {
        return new GcmTask(tag);
    }

    /**
     * Records this run and logs it through the logger.
     */
    public void execute(ServiceLogger logger) {
        executionTimes.add(System.currentTimeMillis());
        logger.log(Log.INFO, "task " + tag + " executed, run " + executionTimes.size());
    }
}
