/*
 * Error callback for sync requests; it keeps the step it was created for and does nothing when a
 * request fails.
 */
package uz.asdgroup.spot.managers.services;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class SyncErrorListener implements Response.ErrorListener {
    private int step;

    public SyncErrorListener(int step) {
        this.step = step;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
