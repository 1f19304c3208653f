package uz.asdgroup.spot.controllers.activities;

import android.content.Intent;
import android.os.Bundle;

import uz.asdgroup.spot.controllers.fragments.RegisterConfirmFragment;
import uz.asdgroup.spot.controllers.fragments.RegisterPhoneFragment;
import uz.asdgroup.spot.controllers.fragments.RegisterUserFragment;

/**
 * Registration screen. It starts with the phone step and swaps the steps by the results the
 * fragments report: 1 code, 2 phone again, 3 profile, 4 done, 5 done with a store to create.
 */
public class RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(0);

        if (savedInstanceState == null) {
            replaceFragment(new RegisterPhoneFragment(), false);
        }
    }

    @Override
    public void onFragmentResult(int requestCode) {
        switch (requestCode) {
            case 1:
                replaceFragment(new RegisterConfirmFragment(), false);
                break;
            case 2:
                replaceFragment(new RegisterPhoneFragment(), false);
                break;
            case 3:
                replaceFragment(new RegisterUserFragment(), false);
                break;
            case 4:
                finishRegistration(false);
                break;
            case 5:
                finishRegistration(true);
                break;
            default:
                break;
        }
    }

    /**
     * Restarts the app from the splash in a fresh task. The splash hands create_market on to the
     * main list, which then opens the store form.
     */
    private void finishRegistration(boolean createMarket) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("create_market", createMarket);
        startActivity(intent);
        finish();
    }
}
