package uz.asdgroup.spot.controllers.activities;

import android.content.Intent;
import android.os.Bundle;

import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.controllers.fragments.RequestListFragment;
import uz.asdgroup.spot.controllers.fragments.StoreRequestListFragment;
import uz.asdgroup.spot.storage.models.User;
import uz.asdgroup.spot.storage.sqlite.UserDB;

/**
 * Main screen with the navigation drawer. A store owner starts on the store's requests, anyone else
 * on their own requests. A notification's request id opens that request, and create_market opens
 * the store form.
 */
public class MainListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentNavigation(0);

        if (savedInstanceState == null) {
            User user = new UserDB(SpotApplication.databaseHelper).get();
            if (user != null && user.has_store) {
                replaceFragment(StoreRequestListFragment.newInstance(null), false);
            } else {
                replaceFragment(RequestListFragment.newInstance(null), false);
            }
            openFromExtras(getIntent());
        }
    }

    /**
     * The flags are removed once handled, so a restart with the same intent (a language change)
     * does not open the screens again.
     */
    private void openFromExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        if (extras.getBoolean("fromNotification", false) && extras.getInt("id", 0) > 0) {
            Intent requestIntent = new Intent(this, RequestActivity.class);
            requestIntent.putExtra("id", extras.getInt("id", 0));
            requestIntent.putExtra("description", extras.getString("description"));
            requestIntent.putExtra("fromStore", extras.getBoolean("fromStore", false));
            startActivity(requestIntent);
        }

        if (extras.getBoolean("create_market", false)) {
            startActivity(new Intent(this, StoreActivity.class));
        }

        intent.removeExtra("fromNotification");
        intent.removeExtra("create_market");
    }
}
