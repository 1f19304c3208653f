/*
 * Shows and edits account settings from the locally stored user: name, email, language, store,
 * notification preferences, balance help, logout and account deletion. Row clicks set up one
 * shared CustomDialog by row id, and the dialog reports back through onDialogResult with a result
 * type and that id. onDialogResult turns the result into a PATCH-over-POST or DELETE request on
 * me. onRequestSuccess logs out after a deletion; otherwise it stores the returned user, refreshes
 * the rows and drawer, and restarts the activity after a language change. hasStore, taken from the
 * user and from a successful store screen result, decides whether the balance row is shown.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.controllers.activities.BaseActivity;
import uz.asdgroup.spot.controllers.activities.InfoActivity;
import uz.asdgroup.spot.controllers.activities.PreferencesActivity;
import uz.asdgroup.spot.controllers.activities.StoreActivity;
import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.managers.services.RequestResult;
import uz.asdgroup.spot.storage.models.User;
import uz.asdgroup.spot.storage.sqlite.UserDB;
import uz.asdgroup.spot.utils.AppUtils;
import uz.asdgroup.spot.utils.ViewUtils;
import uz.asdgroup.spot.views.widgets.CustomDialog;

public class SettingsFragment extends BaseFragment implements CustomDialog.Callback {

    @Bind(R.id.name)
    ViewGroup name;
    @Bind(R.id.email)
    ViewGroup email;
    @Bind(R.id.lang)
    ViewGroup lang;
    @Bind(R.id.exit)
    ViewGroup exit;
    @Bind(R.id.delete)
    ViewGroup delete;
    @Bind(R.id.store)
    ViewGroup store;
    @Bind(R.id.notifications)
    ViewGroup notifications;
    @Bind(R.id.balance)
    ViewGroup fillBalance;


    /**
     * One dialog serves every row. It is created with this fragment as callback in onCreateView,
     * and its callback is cleared in onDetach.
     */
    CustomDialog dialog;
    /**
     * False until a stored user or a saved store says otherwise. It controls the balance row and
     * the analytics label for the store row.
     */
    private boolean hasStore = false;

    /**
     * Reads the user from the local database on every call, and callers do nothing when the result
     * is null.
     */
    private User loadUser() {
        return new UserDB(SpotApplication.databaseHelper).get();
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Call this again whenever hasStore changes, since the row's visibility is not updated any
     * other way.
     */
    public void bindFillBalance() {
        if (hasStore) {
            ViewUtils.visible(fillBalance);
        } else {
            ViewUtils.gone(fillBalance);
        }
    }

    @OnClick(R.id.balance)
    public void fillBalance(View view) {
        Intent intent = new Intent(getActivity(), InfoActivity.class);
        // Passes a help page key, its title and an analytics screen name as extras.
        intent.putExtra("url", "balance_help");
        intent.putExtra("title", getString(R.string.fill_up_balance));
        intent.putExtra("screenname", getString(R.string.analytics_fill_balance));
        startActivity(intent);
    }

    @OnClick(R.id.notifications)
    public void notificationSettings(View view) {
        Intent intent = new Intent(getActivity(), PreferencesActivity.class);
        // With EXTRA_SHOW_FRAGMENT and EXTRA_NO_HEADERS, the preference screen opens straight on
        // the notification fragment without its header list.
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                PreferencesActivity.NotificationPreferenceFragment.class.getName()
        );
        intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result counts, whatever the request code, and only storeEdit starts an activity
        // for a result here. After it, a store exists, so both store labels switch to the edit
        // text, the drawer is refreshed and the balance row is shown.
        if (resultCode == Activity.RESULT_OK) {
            ViewUtils.setText((TextView) store.getChildAt(0),
                    getString(R.string.edit_store)
            );
            ViewUtils.setText((TextView) store.getChildAt(1),
                    getString(R.string.edit_store)
            );
            ((BaseActivity) getActivity()).updateDrawer();
            hasStore = true;
            bindFillBalance();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpotApplication.sendAnalytics(
                getString(R.string.analytics_profile)
        );
        drawerSelection = 3;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        setTitle(getString(R.string.settings));

        ButterKnife.bind(this, view);

        dialog = new CustomDialog(getActivity()).setCallback(this);

        User user = loadUser();
        if (user != null) {
            // hasStore is set before bindFillBalance below. With no stored user it stays false and
            // the balance row is hidden.
            hasStore = user.has_store;
            ViewUtils.setText((TextView) name.getChildAt(1), user.name);
            ViewUtils.setText((TextView) email.getChildAt(1), user.email);
            // The store labels are replaced only when there is no store; otherwise the layout's
            // own text stays.
            if (!user.has_store) {
                ViewUtils.setText((TextView) store.getChildAt(0),
                        getString(R.string.add_store)
                );
                ViewUtils.setText((TextView) store.getChildAt(1),
                        getString(R.string.add_store)
                );
            }
            ViewUtils.setText((TextView) lang.getChildAt(1),
                    SpotApplication.getLocaleName(user.language)
            );
        }
        bindFillBalance();

        String version = AppUtils.getAppVersion(getActivity());
        ((TextView) ((ViewGroup) view.findViewById(R.id.version)).getChildAt(1)).setText(version);

        return view;
    }

    @Override
    public void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (dialog != null) {
            // Detaching removes this fragment as the dialog's callback, so later dialog results no
            // longer reach it.
            dialog.setCallback(null);
        }
    }

    @Override
    public void onDialogResult(String type, CustomDialog.Data data) {
        // Every update carries the platform, the app version and the current language, and a
        // language change overwrites the language entry below.
        Map<String, String> map = new HashMap<>();
        map.put("mobile_platform", "android");
        map.put("mobile_app_version", AppUtils.getAppVersion(getActivity()));
        map.put("language", SpotApplication.getLang());

        switch (type) {
            // A list result is acted on only for the language row. The picked position indexes
            // lang_prefix, so that array must stay in the same order as the lang array shown in
            // the list; position 1 sends the second prefix.
            case "list":
                if (data.id == R.id.lang) {
                    RequestBuilder builder = new RequestBuilder(Request.Method.POST, "JSON");
                    builder.build("me");
                    // The request goes out as POST, and the X-HTTP-Method-Override header asks the
                    // server to treat it as PATCH.
                    builder.getHeaders().put("X-HTTP-Method-Override", "PATCH");
                    map.put("language", getResources().getStringArray(R.array.lang_prefix)[data.position]);
                    builder.addParamsJson(map);
                    // Tagging the request with the lang id is what makes onRequestSuccess switch
                    // the locale and restart.
                    builder.setActionId(R.id.lang);
                    startRequest(builder);
                }
                break;
            case "input_positive":
                // Empty input sends nothing. Name and email updates get no action id, so their
                // success goes through the generic user refresh.
                if (!TextUtils.isEmpty(data.input.getText().toString())) {
                    RequestBuilder builder = new RequestBuilder(Request.Method.POST, "JSON");
                    builder.build("me");
                    builder.getHeaders().put("X-HTTP-Method-Override", "PATCH");
                    if (data.id == R.id.name) {
                        map.put("name", data.input.getText().toString());
                        builder.addParamsJson(map);
                        startRequest(builder);
                    } else if (data.id == R.id.email) {
                        map.put("email", data.input.getText().toString());
                        builder.addParamsJson(map);
                        startRequest(builder);
                    }
                }
                break;
            case "confirm":
                // Exit logs out locally without any request, while delete first asks the server
                // and logs out only in onRequestSuccess.
                if (data.id == R.id.exit) {
                    AppUtils.logout(getActivity());
                } else if (data.id == R.id.delete) {
                    RequestBuilder builder = new RequestBuilder(Request.Method.DELETE, "JSON");
                    builder.setActionId(R.id.delete);
                    builder.build("me");
                    startRequest(builder);
                }
                break;
        }
    }

    @OnClick({
            R.id.name,
            R.id.email,
            R.id.lang,
            R.id.exit,
            R.id.delete
    })
    public void onItemClick(View view) {
        // With no stored user, clicks on these rows do nothing.
        User user = loadUser();
        if (user != null) {
            switch (view.getId()) {
                case R.id.name:
                    // The row id stored on the dialog comes back as data.id in onDialogResult,
                    // which is how results are routed.
                    dialog.setId(view.getId());
                    dialog.setTitle(getString(R.string.name));
                    dialog.setInputValue(user.name);
                    dialog.buildInput();
                    break;
                case R.id.email:
                    dialog.setId(view.getId());
                    dialog.setTitle(getString(R.string.email));
                    dialog.setInputValue(user.email);
                    dialog.buildInput();
                    break;
                case R.id.lang:
                    dialog.setId(view.getId());
                    dialog.setTitle(getString(R.string.lang));
                    dialog.buildSimpleList(getResources().getStringArray(R.array.lang));
                    break;

                case R.id.exit:
                    dialog.setId(view.getId());
                    dialog.setTitle(getString(R.string.exit_account));
                    dialog.setMessage(getString(R.string.exit_account_confirm));
                    dialog.buildConfirm();
                    break;
                case R.id.delete:
                    dialog.setId(view.getId());
                    dialog.setTitle(getString(R.string.delete_account));
                    dialog.setMessage(getString(R.string.delete_account_confirm));
                    dialog.buildConfirm();
                    break;
            }
        }
    }

    @Override
    public void onRequestSuccess(RequestResult result) {
        super.onRequestSuccess(result);
        // A successful deletion ends the session, and every other success is expected to carry the
        // updated user.
        if (result.actionId == R.id.delete) {
            AppUtils.logout(getActivity());
        } else {
            User user = result.getFromModel(User.class);
            if (user != null) {
                // The returned user replaces the stored one before the rows and the drawer are
                // redrawn from it.
                new UserDB(SpotApplication.databaseHelper).update(user);
                ViewUtils.setText((TextView) name.getChildAt(1), user.name);
                ViewUtils.setText((TextView) email.getChildAt(1), user.email);
                ((BaseActivity) getActivity()).updateDrawer();

                // After a language change, the new language is saved and applied. Then the
                // activity is finished and restarted from its own intent, so the screen is
                // recreated in that locale.
                if (result.actionId == R.id.lang) {
                    SpotApplication.saveLang(user.language);
                    SpotApplication.setLocale();
                    Intent intent = getActivity().getIntent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().finish();
                    startActivity(intent);
                }
            }
        }
    }

    @OnClick(R.id.store)
    public void storeEdit(View view) {
        // Only the analytics label depends on hasStore, and the same store screen opens in both
        // cases.
        if (hasStore) {
            SpotApplication.sendAnalytics(
                    getString(R.string.analytics_profile),
                    getString(R.string.analytics_edit_store)
            );
        } else {
            SpotApplication.sendAnalytics(
                    getString(R.string.analytics_profile),
                    getString(R.string.analytics_add_store)
            );
        }
        Intent intent = new Intent(getActivity(), StoreActivity.class);
        // Request code 0, which onActivityResult does not check.
        startActivityForResult(intent, 0);
    }
}
