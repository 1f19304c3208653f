/*
 * Click handler that opens RequestAddActivity from the given RequestListFragment and waits for its
 * result.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.content.Intent;
import android.view.View;

import uz.asdgroup.spot.controllers.activities.RequestAddActivity;
import uz.asdgroup.spot.managers.services.SyncService;

class RequestAddClickListener implements View.OnClickListener {
    final RequestListFragment fragment;

    RequestAddClickListener(RequestListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // SyncService.STEP_USER serves as the request code, so the fragment's onActivityResult
        // must check for that value.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), RequestAddActivity.class),
                    SyncService.STEP_USER);
    }
}
