package uz.asdgroup.spot.controllers.activities;

import android.os.Bundle;

import uz.asdgroup.spot.controllers.fragments.RequestFragment;
import uz.asdgroup.spot.controllers.fragments.ResponseFragment;

/**
 * Shows one request (extras id, description, fromStore) and, for a store, the form that answers
 * it.
 */
public class RequestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(0);
        setHomeUpButton();

        if (savedInstanceState == null) {
            RequestFragment fragment = new RequestFragment();
            fragment.setArguments(getIntent().getExtras());
            replaceFragment(fragment, false);
        }
    }

    /**
     * Opens the response form for the request id on top of the request, so back returns to it.
     */
    public void sendResponse(int id) {
        Bundle arguments = new Bundle();
        arguments.putInt("id", id);
        ResponseFragment fragment = new ResponseFragment();
        fragment.setArguments(arguments);
        replaceFragment(fragment, true);
    }
}
