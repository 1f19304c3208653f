/*
 * Collects the user's name and posts a registration with the stored phone number and registration
 * token. On success it stores the returned auth token and user row, then hands a result code to
 * the activity. The add-market checkbox picks the code: 5 when checked at success time, 4
 * otherwise. Every error is shown in alert mode.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.volley.Request;

import java.util.HashMap;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.controllers.activities.BaseActivity;
import uz.asdgroup.spot.managers.services.RequestResult;
import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.storage.models.Register;
import uz.asdgroup.spot.storage.sqlite.UserDB;
import uz.asdgroup.spot.utils.AppUtils;

public class RegisterUserFragment extends BaseFragment implements View.OnClickListener {
    EditText                                         nameField;
    CheckBox                                         addMarketCheckBox;
    /**
     * Mirrors the checkbox and is updated on each click; it starts false, so a box never touched
     * leads to result 4.
     */
    Boolean addMarket = false;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_market:
                addMarket = ((CheckBox) v).isChecked();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SpotApplication.sendAnalytics(getString(R.string.analytics_auth_reg), getString(R.string.analytics_user_registration));
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        enableOptionButton(R.id.done, menu);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_user, container, false);

        nameField = (EditText) view.findViewById(R.id.name);
        nameField.requestFocus();
        addMarketCheckBox = (CheckBox) view.findViewById(R.id.add_market);
        addMarketCheckBox.setOnClickListener(this);

        return view;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True is returned for every item, so the event counts as handled even for ids not matched
        // here.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.done:
                String name = nameField.getText().toString();

                // isEmpty only rejects zero length; a name made of spaces passes and is sent.
                if (TextUtils.isEmpty(name)) {
                    nameField.setError(getString(R.string.enter_name));
                } else {
                    // Body shape: {"registration_token": ..., "user": {name, phone_number,
                    // mobile_platform, mobile_app_version, language}}, posted as JSON to
                    // identification/register.
                    HashMap<String, Object> params = new HashMap<>();
                    HashMap<String, String>       user = new HashMap<>();

                    user.put("name", name);
                    user.put("phone_number", prefs.getPhone());
                    user.put("mobile_platform", "android");
                    user.put("mobile_app_version", AppUtils.getAppVersion(getActivity()));
                    user.put("language", SpotApplication.getLang());

                    params.put("registration_token", prefs.getRegistrationToken());
                    params.put("user", user);

                    startRequest(new RequestBuilder(Request.Method.POST, "JSON")
                            .addParamsJson(params)
                            .build("identification/register"));
                }

                break;
        }

        return true;
    }


    @Override
    public void onRequestSuccess(RequestResult result) {
        super.onRequestSuccess(result);
        Register data = result.getFromModel(Register.class);

        // Both a body and a parsed Register model are required; if either is missing, the network
        // popup is shown.
        if (result.body != null && data != null) {
            // The token is saved before the user row, so it stays stored even if the insert below
            // fails.
            prefs.saveAuthToken(data.auth_token);

            UserDB userDB = new UserDB(SpotApplication.databaseHelper);
            // A failed insert ends the flow with a toast, and no result is sent to the activity.
            if (!userDB.add(data.user)) {
                // db error
                toast(getString(R.string.error_registration));
                return;
            }

            BaseActivity activity = (BaseActivity) getActivity();

            if (addMarket) {
                activity.onFragmentResult(5);
            } else {
                activity.onFragmentResult(4);
            }
        } else {
            showNetworkPopupError(null);
        }
    }


    @Override
    public void onShowError(int mode, RequestResult result, String message) {
        // The requested mode is ignored and ERROR_MODE_ALERT is always passed up.
        super.onShowError(ERROR_MODE_ALERT, result, message);
    }
}
