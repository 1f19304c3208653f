// Stand-in for com.google.android.gms.gcm.TaskParams of play-services-gcm, which no registry
// serves.
package com.google.android.gms.gcm;

import android.os.Bundle;

/**
 * The tag and extras of a task that GcmTaskService runs.
 */
public class TaskParams {

    private final String tag;
    private final Bundle extras;

    public TaskParams(String tag, Bundle extras) {
        this.tag = tag;
        this.extras = extras;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }
}
