/*
 * First registration step: it checks the entered phone number, builds the full number from the
 * phone_code resource plus the input's digits, saves it to preferences and asks the server to send
 * an SMS code. The request goes through BaseFragment.startRequest, and on success the host
 * activity is told to move on with step 1. Errors are always shown as alerts, and the done menu
 * action or the listeners attached to the input trigger the submission.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;

import java.util.HashMap;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.controllers.activities.BaseActivity;
import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.managers.services.RequestResult;
import uz.asdgroup.spot.utils.AppUtils;
import uz.asdgroup.spot.utils.PhoneNumberFormatter;
import uz.asdgroup.spot.utils.Validator;

public class RegisterPhoneFragment extends BaseFragment {

  EditText phoneInput;
  TextView termsView;

  /**
   * Submits the number or, when validation fails, marks the field. The number is saved before the
   * request is sent, so RegisterConfirmFragment shows the number from the latest attempt even if
   * the request fails.
   */
  public void done() {
    if (!Validator.number(phoneInput.getText().toString())) {
      phoneInput.setError(getString(R.string.number_incorrect));
    } else {
      String phoneNumber = getString(R.string.phone_code) +
          AppUtils.getOnlyDigits(phoneInput.getText().toString());
      prefs.savePhone(phoneNumber);
      HashMap map = new HashMap<>();
      map.put("phone_number", phoneNumber);
      startRequest(new RequestBuilder(Request.Method.POST, "JSON")
          .addParamsJson(map)
          .build("identification/send_sms_code"));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SpotApplication.sendAnalytics(getString(R.string.analytics_auth_reg),
        getString(R.string.analytics_number_entry));
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    enableOptionButton(R.id.done, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_register, parent, false);

    termsView = (TextView) view.findViewById(R.id.terms);

    phoneInput = (EditText) view.findViewById(R.id.phone_number);
    phoneInput.addTextChangedListener(new PhoneNumberFormatter(phoneInput));
    phoneInput.setOnFocusChangeListener(new SoftInputFocusListener(this));
    phoneInput.setOnEditorActionListener(new PhoneEditorActionListener(this));

    // The terms title is shown in colour, followed by a line break and the description, both from
    // string resources.
    String terms = "<font color=#aa2da9>"+getString(R.string.terms_title)+"</font><br>"+
        getString(R.string.terms_desc);
    termsView.setText(Html.fromHtml(terms));
    termsView.setOnClickListener(new AgreementClickListener(this));

    return view;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    super.onOptionsItemSelected(item);
    switch(item.getItemId()) {
      case R.id.done:
        done();
        break;
    }
    return true;
  }

  @Override
  public void onRequestSuccess(RequestResult result) {
    super.onRequestSuccess(result);
    // Skips the next step when the answer arrives after the activity has gone or is finishing.
    BaseActivity activity = (BaseActivity) getActivity();
    if (activity != null && !activity.isFinishing()) {
      activity.onFragmentResult(1);
    }
  }

  /**
   * Forces alert mode, so server errors on this step appear as dialogs instead of snackbars.
   */
  @Override
  public void onShowError(int mode, RequestResult result, String message) {
    super.onShowError(ERROR_MODE_ALERT, result, message);
  }
}
