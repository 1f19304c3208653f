/*
 * Opens InfoActivity on the terms page when a RegisterPhoneFragment view is clicked, sending
 * "agreement" as the url extra and the localized terms title.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.content.Intent;
import android.view.View;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.controllers.activities.InfoActivity;

class AgreementClickListener implements View.OnClickListener {

    final RegisterPhoneFragment fragment;


    AgreementClickListener(RegisterPhoneFragment target) {
        this.fragment = target;
    }

    @Override
    public void onClick(View v) {
        // Needs the fragment attached, since getActivity() is null after detach.
        Intent intent = new Intent(fragment.getActivity(), InfoActivity.class);
        intent.putExtra("url", "agreement");
        intent.putExtra("title", fragment.getString(R.string.terms_title));
        fragment.startActivity(intent);
    }
}
