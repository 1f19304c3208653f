/*
 * Runs scheduled background jobs by looking up the task stored under the job's tag in TaskManager.
 * It executes that task with this service's logger and saves it back. An unknown tag is logged as
 * an error and replaced by an empty task under the same tag.
 */
package uz.asdgroup.spot.components.notifications;

import android.util.Log;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public class TaskSchedulerService extends GcmTaskService {

    private ServiceLogger logger = new ServiceLogger(this);

    @Override
    public int onRunTask(TaskParams taskParams) {
        String tag = taskParams.getTag();

        TaskManager taskManager = TaskManager.getInstance(this);
        GcmTask task = taskManager.getTask(tag);
        if (task != null) {
            task.execute(logger);
            taskManager.updateTask(task);
        } else {
            logger.log(Log.ERROR, "Could not find task with tag " + tag);
            task = GcmTask.emptyTaskWithTag(tag);
            task.execute(logger);
            taskManager.updateTask(task);
        }
        // 0 is GcmNetworkManager's success code, so the job is never rescheduled as failed.
        return 0;
    }
}
