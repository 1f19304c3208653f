/*
 * Handles a choice in the store's add dialog by opening either OfferAddActivity or
 * RequestAddActivity from the StoreRequestListFragment.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import uz.asdgroup.spot.controllers.activities.OfferAddActivity;
import uz.asdgroup.spot.controllers.activities.RequestAddActivity;

class StoreAddChoiceListener implements DialogInterface.OnClickListener {
    final StoreRequestListFragment fragment;

    StoreAddChoiceListener(StoreRequestListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent;
        // Only index 0 opens the offer screen. Any other value of which, including the negative
        // constants DialogInterface uses for buttons, opens the request screen.
        if(which == 0)
            intent = new Intent(fragment.getActivity(), OfferAddActivity.class);
        else
            intent = new Intent(fragment.getActivity(), RequestAddActivity.class);
        fragment.startActivity(intent);
    }
}
