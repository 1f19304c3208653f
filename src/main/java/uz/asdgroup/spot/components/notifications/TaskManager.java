package uz.asdgroup.spot.components.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import uz.asdgroup.spot.utils.AppUtils;

/**
 * Keeps the GCM tasks by tag in SharedPreferences, so a task service started in a new process
 * finds them.
 */
public class TaskManager {

    private final SharedPreferences prefs;

    private TaskManager(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("gcm_tasks", Context.MODE_PRIVATE);
    }

    public static TaskManager getInstance(Context context) {
        return new TaskManager(context);
    }

    /**
     * Null when no task is stored under the tag.
     */
    public GcmTask getTask(String tag) {
        return AppUtils.fromJson(prefs.getString(tag, null), GcmTask.class);
    }

    public void updateTask(GcmTask task) {
        prefs.edit().putString(task.tag, AppUtils.toJson(task)).commit();
    }
}
