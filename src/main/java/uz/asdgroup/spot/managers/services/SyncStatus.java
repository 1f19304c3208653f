/*
 * Serializable wrapper for the sync step number sent in SyncService broadcasts.
 */
package uz.asdgroup.spot.managers.services;

import java.io.Serializable;

public class SyncStatus implements Serializable {
    public int step;

    public SyncStatus(int step) {
        this.step = step;
    }
}
