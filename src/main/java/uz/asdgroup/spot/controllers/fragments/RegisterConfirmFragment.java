/*
 * Second registration step: the user enters the four-digit SMS code, or it is filled in from an
 * SMS broadcast, and it is posted to identification/apply_sms_code with the phone number saved by
 * the previous step. While the view exists, a Timer thread runs CountdownTask every second. That
 * task lowers remainingMillis on the timer thread, and CountdownUiUpdater shows it on the UI
 * thread until the resend link replaces it. On success the host activity gets step 4 when the user
 * is logged in, or step 3 when registration must continue or the local save fails. Tapping resend
 * asks the activity for step 2.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Timer;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.controllers.activities.BaseActivity;
import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.managers.services.RequestResult;
import uz.asdgroup.spot.managers.services.SmsReceiver;
import uz.asdgroup.spot.managers.services.SmsResultListener;
import uz.asdgroup.spot.storage.models.UserSMS;
import uz.asdgroup.spot.storage.sqlite.UserDB;

public class RegisterConfirmFragment extends BaseFragment implements View.OnClickListener, SmsResultListener {

  /**
   * Time of the last countdown tick; it is written by CountdownTask on the timer thread.
   */
  double lastTickMillis;
  /**
   * Guards cancelling and clearing the timer fields; both the UI thread and the updater's
   * stopCountdown call reach it.
   */
  private final Object timerLock = new Object();
  private EditText codeInput;
  private SmsReceiver smsReceiver;
  private Timer resendTimer;
  private Timer countdownTimer;

  private TextView titleView;
  TextView resendView;
  TextView timerView;

  /**
   * Volatile because the timer thread writes it and the UI thread reads it; it starts at two
   * minutes.
   */
  volatile int remainingMillis = 2 * 60 * 1000;
  private volatile int resendDelayMillis = 15 * 1000;

  private void startCountdown() {
    // At most one countdown timer runs; the zero delay makes the first tick run at once.
    if (countdownTimer == null) {
      countdownTimer = new Timer();
      countdownTimer.schedule(new CountdownTask(this), 0, 1000);
    }
  }

  private void cancelResendTimer() {
    try {
      synchronized (timerLock) {
        if (resendTimer != null) {
          resendTimer.cancel();
          resendTimer = null;
        }
      }
    } catch (Exception e) {
      e.fillInStackTrace();
    }
  }

  /**
   * Safe to call more than once; after the first call the field is null and later calls do
   * nothing.
   */
  final void stopCountdown() {
    try {
      synchronized (timerLock) {
        if (countdownTimer != null) {
          countdownTimer.cancel();
          countdownTimer = null;
        }
      }
    } catch (Exception e) {
      e.fillInStackTrace();
    }
  }

  /**
   * Listens for local SMS broadcasts so that a received code can be applied without typing.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    smsReceiver = new SmsReceiver();
    smsReceiver.setReceiver(this);
    LocalBroadcastManager.getInstance(getActivity())
        .registerReceiver(smsReceiver, new IntentFilter("com.afisha.android.thread.SMS"));
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      // Resend hands control back to the host, which receives step 2.
      case R.id.resend:
        ((BaseActivity)getActivity()).onFragmentResult(2);
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SpotApplication.sendAnalytics(getString(R.string.analytics_auth_reg),
        getString(R.string.analytics_sms_code_entry));
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    enableOptionButton(R.id.done, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_register_confirm, parent, false);

    codeInput = (EditText) view.findViewById(R.id.confirm_code);
    codeInput.requestFocus();
    codeInput.setOnEditorActionListener(new CodeEditorActionListener(this));

    titleView = (TextView) view.findViewById(R.id.title);
    // Shows the number saved by RegisterPhoneFragment.
    titleView.setText(getString(R.string.send_sms_phone, prefs.getPhone()));

    resendView = (TextView) view.findViewById(R.id.resend);
    resendView.setOnClickListener(this);

    // Reset just before the timer starts so that the first delta is near zero. Time spent without
    // a view is therefore not subtracted from remainingMillis.
    lastTickMillis = System.currentTimeMillis();
    timerView = (TextView) view.findViewById(R.id.timer);
    startCountdown();

    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    stopCountdown();
    cancelResendTimer();
  }

  /**
   * Stops both timers and detaches the SMS receiver so that no tick or SMS reaches a fragment
   * without an activity.
   */
  @Override
  public void onDetach() {
    super.onDetach();
    cancelResendTimer();
    stopCountdown();
    if (smsReceiver != null) {
      smsReceiver.setReceiver(null);
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(smsReceiver);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    super.onOptionsItemSelected(item);
    switch(item.getItemId()) {
      case R.id.done:
        send();
        break;
    }
    return true;
  }

  @Override
  public void onRequestSuccess(RequestResult result) {
    super.onRequestSuccess(result);
    UserSMS userSMS = result.getFromModel(UserSMS.class);
    // Either a missing body or a body that does not parse as UserSMS is shown as a generic
    // connection error.
    if (result.body == null || userSMS == null) {
      showNetworkPopupError(null);
      return;
    }
    BaseActivity activity = (BaseActivity) getActivity();
    // The answer can arrive after the user has left the screen; then there is no step to go to.
    if (activity == null || activity.isFinishing()) {
      return;
    }
    // An existing user gets the auth token stored and the local user row added or updated. A new
    // user gets a registration token for the next step.
    if (userSMS.user_exists) {
      prefs.saveAuthToken(userSMS.auth_token);
      UserDB userDB = new UserDB(SpotApplication.databaseHelper);
      if (userDB.get() == null) {
        if (!userDB.add(userSMS.user)) {
          // db error
          activity.onFragmentResult(3);
          Toast.makeText(getActivity(), getString(R.string.error_registration), Toast.LENGTH_SHORT).show();
        } else {
          // logged in
          activity.onFragmentResult(4);
        }

      } else {
        if (!userDB.update(userSMS.user)) {
          // db error
          activity.onFragmentResult(3);
          Toast.makeText(getActivity(), getString(R.string.error_registration), Toast.LENGTH_SHORT).show();
        } else {
          // logged in
          activity.onFragmentResult(4);
        }
      }
    } else {
      prefs.saveRegistrationToken(userSMS.registration_token);
      activity.onFragmentResult(3);
    }
  }

  @Override
  public void onSMSResult(Context context, Intent intent) {
    // Broadcasts without the code extra are ignored. The field is cleared before the code is added
    // so that the input ends up with only the code.
    String smsCode = intent.getStringExtra("SMS_RECEIVE");
    if (smsCode != null) {
      codeInput.setText("");
      codeInput.append(smsCode);
      sendResult(smsCode);
    }
  }

  /**
   * Every error on this screen is shown as an alert dialog, whatever mode was asked for.
   */
  @Override
  public void onShowError(int mode, RequestResult result, String message) {
    super.onShowError(ERROR_MODE_ALERT, result, message);
  }

  public void send() {
    // Only exactly four characters are accepted; for example, "123" or "12345" shows the error
    // hint instead of sending.
    if (codeInput.length() != 4) {
      codeInput.setError(getString(R.string.code_incorrect));
    } else {
      sendResult(codeInput.getText().toString());
    }
  }

  /**
   * Shared by manual entry and the SMS receiver. startRequest drops a second call while the first
   * request is still active.
   */
  public void sendResult(String smsCode) {
    HashMap map = new HashMap<>();
    map.put("phone_number", prefs.getPhone());
    map.put("sms_code", smsCode);
    startRequest(new RequestBuilder(Request.Method.POST, "JSON")
        .addParamsJson(map)
        .build("identification/apply_sms_code"));

  }
}
