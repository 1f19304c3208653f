// Stand-in for com.google.android.gms.gcm.GcmTaskService of play-services-gcm, which no registry
// serves. It keeps the member the app's components/notifications/TaskSchedulerService overrides.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * A started service that runs the task whose tag the intent's "tag" extra names: onRunTask gets
 * the tag and the intent's extras. It runs on the calling thread, then the service stops for that
 * start.
 */
public abstract class GcmTaskService extends Service {

    public abstract int onRunTask(TaskParams params);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("tag")) {
            Bundle extras = new Bundle(intent.getExtras());
            onRunTask(new TaskParams(intent.getStringExtra("tag"), extras));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
