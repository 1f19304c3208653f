/*
 * Shared base for the app's fragments. It runs one network request at a time, turns each result
 * into started, success or error callbacks, and shows errors as snackbars, alerts or toasts.
 * startRequest stores the RequestBuilder, adds the auth header, reports a started result at once
 * and queues a Volley request tagged with its URL. onRequestResult maps each result's status
 * through isRequestError, then drives the progress indicator and the
 * onRequestRunning/Success/Error hooks, which subclasses override and call super on. Between
 * onAttach and onDetach the fragment also listens for local sync broadcasts and passes them to
 * onSync.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.controllers.activities.BackPressListener;
import uz.asdgroup.spot.controllers.activities.BaseActivity;
import uz.asdgroup.spot.data.ApiStringRequest;
import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.managers.services.RequestResult;
import uz.asdgroup.spot.managers.services.SyncListener;
import uz.asdgroup.spot.managers.services.SyncReceiver;
import uz.asdgroup.spot.managers.services.SyncService;
import uz.asdgroup.spot.managers.services.SyncStatus;
import uz.asdgroup.spot.storage.models.ModelError;
import uz.asdgroup.spot.utils.AppUtils;
import uz.asdgroup.spot.utils.DebugLog;
import uz.asdgroup.spot.utils.ErrorMessages;
import uz.asdgroup.spot.utils.UserPreferences;
import uz.asdgroup.spot.views.widgets.CustomDialog;
import uz.asdgroup.spot.views.widgets.Progress;

public class BaseFragment extends Fragment implements BackPressListener, SyncListener {

  /**
   * Display modes passed to onShowError. In this class only SNACK and ALERT produce output; LAYOUT
   * shows nothing unless a subclass handles it.
   */
  public static int ERROR_MODE_SNACK = 1;
  public static int ERROR_MODE_ALERT = 2;
  public static int ERROR_MODE_LAYOUT = 3;
  /**
   * Built by onProgressCreate. onProgressAction drives it only while the current request asks for
   * progress.
   */
  public Progress progress;
  public UserPreferences prefs;
  public SyncReceiver syncReceiver;
  /**
   * The last request given to startRequest. Its URL is the queue tag that onDetach cancels, and
   * its progress flag gates onProgressAction.
   */
  RequestBuilder request;
  Boolean requestFailed = false;
  /**
   * True from the started result until a success or error hook runs; while it is true,
   * startRequest drops new requests.
   */
  Boolean requestActive = false;
  /**
   * Drawer item to select once the view exists. This default, and any value of zero or below,
   * makes updateDrawer do nothing.
   */
  int drawerSelection = -1;
  /**
   * Set to true in onStart and onResume, and back to false in onPause.
   */
  public boolean resumed = false;
  private ErrorMessages messages;

  public void alert(String title, String message) {
    CustomDialog dialog =  new CustomDialog(getActivity());
    dialog.setTitle(title)
        .setMessage(message)
        .buildAlert();
  }

  public void disableOptionButton(int id, Menu menu) {
    MenuItem item = menu.findItem(id);
    if (item != null) {
      item.setVisible(false);
    }
  }

  public void enableOptionButton(int id, Menu menu) {
    MenuItem item = menu.findItem(id);
    if (item != null) {
      item.setVisible(true);
    }
  }

  /**
   * Walks the JSON depth first and appends each string in any array as a "- text" line; nested
   * objects are searched recursively and plain values are skipped. For example,
   * {"a":["x"],"b":{"c":["y"]}} adds "- x\n- y\n" (key order follows the object's iterator). Each
   * array element is cast to String.
   */
  public void extractErrorMessages(JSONObject json, StringBuilder builder) {
    try {
      Iterator<String> keyIterator = json.keys();
      while (keyIterator.hasNext()) {
        String key = keyIterator.next();
        Object value = json.get(key);
        if (value instanceof JSONArray)  {
          JSONArray array = json.getJSONArray(key);
          for (int i = 0; i < array.length(); i++) {
            builder.append("- ");
            builder.append((String )array.get(i));
            builder.append("\n");
          }
        } else if (value instanceof JSONObject) {
          JSONObject obj = json.getJSONObject(key);
          extractErrorMessages(obj, builder);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Prefers the coordinator layout so snackbars sit inside it. Without one, it falls back to the
   * window content view (API 14+) or the support action-bar content.
   */
  public ViewGroup getContentRoot() {
    ViewGroup view = (ViewGroup) getActivity().findViewById(R.id.coordinatorLayout);
    if (view == null) {
      if (Build.VERSION.SDK_INT >= 14) {
        view =  (ViewGroup) getActivity().findViewById(android.R.id.content);
      } else {
        view =  (ViewGroup) getActivity().findViewById(R.id.action_bar_activity_content);
      }
    }
    return view;
  }

  public String getLang() {
    return SpotApplication.getLang();
  }

  /**
   * Returns the user-facing message for a failed result, or an empty or null value when there is
   * none; it also returns null when the fragment is not added. The status is first reduced to a
   * lookup code, and codes left at 0 use the message for 0.
   */
  public String isRequestError(RequestResult result) {
    if (!isAdded()) {
      return null;
    }
    ModelError error = (ModelError) result.getError();
    int code = 0;
    DebugLog.i("HTTP code", String.valueOf(result.statusCode));
    // On a 400, a server-supplied error code takes priority over the HTTP status.
    if (result.statusCode == 400) {
      if (error != null && error.error != null) {
        code = error.error.code;
      } else {
        code = result.statusCode;
      }
    } else if (result.statusCode == 401) {
      // With a logged-in session, a 401 shows a toast, logs the user out and leaves the code at 0.
      if (SpotApplication.isLogin()) {
        toast(getString(R.string.http_unauthorized));
        AppUtils.logout(getActivity());
      } else {
        code = result.statusCode;
      }
    }  else if (result.statusCode == 404) {
      code = result.statusCode;
    } else if (result.statusCode == 403) {
      code = result.statusCode;
    } else if (result.statusCode >= 500 && result.statusCode < 1000) {
      // Every status from 500 to 999 keeps its own code; 1000 is handled the same way below.
      code = result.statusCode;
    } else if (result.statusCode == 1000) {
      code = result.statusCode;
    }
    // Statuses not matched above, such as 200 or 201, leave the code at 0. A non-empty message is
    // passed to onShowError, which subclasses may override to pick another mode.
    if (!TextUtils.isEmpty(messages.getMessage(code))) {
      DebugLog.i("... Request", "Alert error");
      DebugLog.i("... Request", "Alert code " + String.valueOf(result.statusCode));
      onShowError(ERROR_MODE_SNACK, result, messages.getMessage(code));
    }
    // onRequestResult treats a non-empty return as a failure.
    return messages.getMessage(code);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    DebugLog.i("... Request", "Register receiver");
    // A new receiver is made on each attach; onDetach clears and unregisters it.
    syncReceiver = new SyncReceiver();
    syncReceiver.setReceiver(this);
    LocalBroadcastManager.getInstance(activity)
        .registerReceiver(syncReceiver,
            new IntentFilter("com.afisha.android.thread.BROADCAST.SYNC"));
    // A retained fragment attached again after a rotation builds its progress for the new activity.
    if (progress != null) {
      onProgressCreate(1);
    }
  }

  @Override
  public boolean onBackPressed() {
    return true;
  }

  @Override
  public void onBroadcastSync(Context context, Intent intent) {
    // Broadcasts that carry no SyncStatus extra are ignored.
    SyncStatus syncStatus =
        (SyncStatus) intent.getSerializableExtra(SyncService.SYNC_EXTRA);
    if (syncStatus != null) {
      onSync(syncStatus);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DebugLog.i("... onCreate", "BaseFragment");
    // Only top-level fragments are retained across configuration changes and add the shared action
    // menu; child fragments do neither.
    if (getParentFragment()== null) {
      setRetainInstance(true);
      setHasOptionsMenu(true);
    }
    // Starts with the dialog-style indicator; subclasses can rebuild it in another mode.
    onProgressCreate(1);
    messages = new ErrorMessages();
    prefs = new UserPreferences(SpotApplication.appContext);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.actions, menu);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * The receiver's listener is cleared before it is unregistered. Queued requests tagged with the
   * last request's URL are then cancelled. With no request ever started, that call throws inside
   * the try and is swallowed. A cancelled request gets no result, so it ends here, and a retained
   * fragment that is attached again (after a rotation) can start requests.
   */
  @Override
  public void onDetach() {
    super.onDetach();
    // Closes any progress the started result opened, because no later result will close it.
    onProgressAction(0);
    requestActive = false;
    try {
      LocalBroadcastManager lbm =
          LocalBroadcastManager.getInstance(getActivity());
      syncReceiver.setReceiver(null);
      lbm.unregisterReceiver(syncReceiver);

      SpotApplication.dataManager.getRequestQueue().cancelAll(request.getUrl());
    } catch (Exception e) {
      e.fillInStackTrace();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    resumed = false;
  }

  /**
   * Forwards what (1 when a request starts, 0 when it ends) to the indicator. It returns false
   * when there is no view, indicator or request. It still returns true when the request has
   * progress turned off and nothing is shown.
   */
  protected boolean onProgressAction(int what) {
    if (!isAdded() || progress == null || request == null) {
      return false;
    }
    if (request.isWithProgress()) {
      progress.action(what);
    }
    DebugLog.i("... Request","what: "+String.valueOf(what));
    DebugLog.i("... Request","onProgressAction what" );
    return true;
  }

  /**
   * Mode 1 builds a titled dialog, mode 2 uses the toolbar progress bar and mode 3 uses the
   * layout_progress container. Any other mode leaves progress unchanged but still returns true. It
   * returns false before the fragment is added.
   */
  protected boolean onProgressCreate(int mode) {
    if (!isAdded()) {
      return false;
    }
    DebugLog.i("... Request", "Create progress");
    switch (mode) {
      case 1:
        progress = new Progress(mode, getActivity())
            .setTitle(getString(R.string.loading))
            .setContent(getString(R.string.wait))
            .buildProgress();
        break;
      case 2:
        progress = new Progress(mode, getActivity()).buildToolbar(
            (ProgressBar) getActivity().findViewById(R.id.toolbar_progress));
        break;
      case 3:
        progress = new Progress(mode, getActivity()).buildLayout(
            (ViewGroup) getActivity().findViewById(R.id.layout_progress));
        break;
    }
    return true;
  }

  public void onRequestError(RequestResult result, String error) {
    requestFailed = true;
    requestActive = false;
  }

  /**
   * Central dispatch for a request's lifecycle. An error message takes priority over the result
   * type: the indicator is closed and onRequestError is called even if the type is STARTED or
   * COMPLETED.
   */
  public void onRequestResult(RequestResult result) {
    if (!isAdded()) {
      return;
    }
    DebugLog.i("... Request", "onRequestResult");
    // The synthetic started result with status 200 also passes through this check and maps to code
    // 0.
    String error = isRequestError(result);
    if (!TextUtils.isEmpty(error)) {
      onProgressAction(0);
      onRequestError(result, error);
      DebugLog.i("... Request", "onRequestError NetworkError");
      return;
    }

    DebugLog.i("... Request","Response: " + result.body);
    DebugLog.i("... Request", "Response code: " +String.valueOf(result.statusCode));
    // STARTED opens the indicator and marks the request active. COMPLETED and ERROR close it;
    // ERROR reaches onRequestError with a null message.
    switch (result.type) {
      case RequestResult.REQUEST_STARTED:
        onProgressAction(1);
        onRequestRunning(result);
        DebugLog.i("... Request", "onRequestRunning" );
        break;
      case RequestResult.REQUEST_COMPLETED:
        onProgressAction(0);
        onRequestSuccess(result);
        DebugLog.i("... Request", "onRequestSuccess" );
        break;
      case RequestResult.REQUEST_ERROR:
        onProgressAction(0);
        onRequestError(result, null);
        DebugLog.i("... Request", "onRequestError" );
        break;
    }
  }

  /**
   * Override points; subclasses call super so requestActive and requestFailed stay in step with
   * the request.
   */
  public void onRequestRunning(RequestResult result) {
    requestFailed = false;
    requestActive = true;
  }

  public void onRequestSuccess(RequestResult result) {
    requestFailed = false;
    requestActive = false;
  }

  @Override
  public void onResume() {
    super.onResume();
    resumed = true;
  }

  /**
   * LAYOUT mode and unknown modes are ignored here.
   */
  public void onShowError(int mode, RequestResult result, String message) {
    if (mode == ERROR_MODE_SNACK) {
      snack(message, null, null);
    } else if (mode == ERROR_MODE_ALERT) {
      alert(getString(R.string.error), message);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    resumed = true;
  }

  public void onSync(SyncStatus syncStatus) {
    DebugLog.i("... Sync", "onSync");
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    updateDrawer();
  }

  public void setTitle(CharSequence title) {
    // Empty titles are ignored, and so are activities without a support action bar; the cast
    // assumes an AppCompatActivity.
    if (!TextUtils.isEmpty(title)) {
      ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
      if (actionBar != null) {
        actionBar.setTitle(title);
      }
    }
  }

  /**
   * A null or empty error falls back to the generic connection message.
   */
  public void showNetworkPopupError(String error) {
    alert(getString(R.string.error), TextUtils.isEmpty(error) ?
        getString(R.string.connection_error) : error);
  }

  /**
   * Shows a long snackbar in the content root, with 16-unit text and the typeface from
   * SpotApplication.session. The action is added only when a listener is given.
   */
  public void snack(String content, String action, View.OnClickListener listener) {
    ViewGroup view = getContentRoot();
    Snackbar snackbar = Snackbar.make( view, content, Snackbar.LENGTH_LONG);
    snackbar.setActionTextColor(Color.RED);

    TextView snackTextView = (TextView) snackbar.getView().findViewById(
        R.id.snackbar_text);
    snackTextView.setTextSize(16);
    snackTextView.setTypeface(SpotApplication.session.get(1));

    if (listener != null) {
      snackbar.setAction(action, listener);
    }
    snackbar.show();
  }

  /**
   * Runs one blocking request and reports its result through onRequestResult.
   */
  public void startRequest(RequestBuilder request) {
    // Calls made before the fragment is added, or while another request is active, are dropped
    // silently.
    if (!isAdded() || requestActive) return;
    this.request = request;
    DebugLog.i("... Request","Started request");
    DebugLog.i("... Request", "Class name " + this.request.getRequestTag());
    DebugLog.i("... Request", "action id " + this.request.getActionId());
    DebugLog.i("... Request", "url " + this.request.getUrl());
    /**
     * Add AuthToken to headers
     */
    this.request.getHeaders().put("Authorization", "Spot "+prefs.getAuthToken());
    DebugLog.i("... Request Auth token", String.valueOf(prefs.getAuthToken()));

    /**
     * Delivering a fake answer
     */
    onRequestResult(new RequestResult(RequestResult.REQUEST_STARTED, 200)
        .setRequestId(this.request.getRequestId())
        .setRequestTag(this.request.getRequestTag())
        .setActionId(this.request.getActionId())
        .setUrl(this.request.getUrl()));

    ApiStringRequest stringRequest = new ApiStringRequest(
        this.request,
        new SuccessListener(this),
        new ErrorListener(this));
    // A 30-second timeout with zero retries, so a failed attempt is reported once.
    stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    // Tagging with the URL lets onDetach cancel this request by its URL.
    SpotApplication.dataManager.addToRequestQueue(stringRequest, this.request.getUrl());
  }

  /**
   * Sends a request with the auth header and no listeners. It is not stored in request, so it does
   * not touch requestActive, progress or result handling, and it is not blocked by an active
   * request.
   */
  public void startRequestWithoutBlock(RequestBuilder request) {
    /**
     * Add AuthToken to headers
     */
    request.getHeaders().put("Authorization", "Spot "+prefs.getAuthToken());
    ApiStringRequest stringRequest = new ApiStringRequest(request, null, null);
    stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    SpotApplication.dataManager.addToRequestQueue(stringRequest, request.getUrl());
  }

  /**
   * Long toast that uses the app's own view_toast layout.
   */
  public void toast(String message) {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View toastView = inflater.inflate(R.layout.view_toast, null);

    TextView messageView = (TextView) toastView.findViewById(R.id.message);
    messageView.setText(message);

    Toast toast = new Toast(getActivity());
    toast.setDuration(Toast.LENGTH_LONG);
    toast.setView(toastView);
    toast.show();
  }

  public void updateDrawer() {
    DebugLog.i("... Drawer", "updateDrawer");
    // Nothing is selected unless the host is a BaseActivity with a navigation drawer and
    // drawerSelection is positive.
    if (getActivity() == null || !(getActivity() instanceof BaseActivity) || drawerSelection <= 0) {
      return;
    }
    BaseActivity activity = (BaseActivity) getActivity();
    if (activity.navigationDrawer == null) {
      return;
    }

    activity.navigationDrawer.selectFromFragment(drawerSelection);
  }
}
