/*
 * Runs the startup sequence: fetch the current user, then the store if the user has one, then the
 * options, and finally open MainListActivity, or RegisterActivity when no user is known. Each step
 * is a GET request tagged with an action id. Both the success and the error callbacks lead to
 * onActionResult, which switches on that id, so a failed request can still fall back to the
 * locally stored user, store or categories. When no usable data is left, a retry dialog restarts
 * the sequence from the user step.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.controllers.activities.MainListActivity;
import uz.asdgroup.spot.controllers.activities.RegisterActivity;
import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.managers.services.RequestResult;
import uz.asdgroup.spot.storage.models.Store;
import uz.asdgroup.spot.storage.models.User;
import uz.asdgroup.spot.storage.models.options.OptionComponents;
import uz.asdgroup.spot.storage.models.options.Options;
import uz.asdgroup.spot.storage.sqlite.CategoriesDB;
import uz.asdgroup.spot.storage.sqlite.OptionsHelper;
import uz.asdgroup.spot.storage.sqlite.StoreDB;
import uz.asdgroup.spot.storage.sqlite.UserDB;
import uz.asdgroup.spot.utils.UserPreferences;
import uz.asdgroup.spot.views.widgets.CustomDialog;

public class SplashFragment extends BaseFragment {
    Activity activity;

    /**
     * Negative action ids mark which step a response belongs to; next and onActionResult must use
     * the same constants.
     */
    final int ACTION_USER = -2;
    final int ACTION_OPTIONS = -3;
    final int ACTION_STORE = -4;
    final int RESULT_SUCCESS = 1;
    final int RESULT_ERROR = 2;

    /**
     * Read from the create_market argument and passed on to whichever activity start opens.
     */
    Boolean createMarket = false;

    /**
     * Categories cached in onCreate; they are used when the options response carries none.
     */
    OptionComponents.Categories categories;

    /**
     * Only the three action constants start a request; any other id does nothing.
     */
    public void next(int actionId){
        switch (actionId){
            case ACTION_USER:
                startRequest(new RequestBuilder(Request.Method.GET, "JSON")
                        .setActionId(ACTION_USER).build("me"));
                return;
            case ACTION_OPTIONS:
                startRequest(new RequestBuilder(Request.Method.GET, "JSON")
                        .setActionId(ACTION_OPTIONS).build("options"));
                return;
            case ACTION_STORE:
                startRequest(new RequestBuilder(Request.Method.GET, "JSON")
                    .setActionId(ACTION_STORE).build("me/store"));
        }
    }

    // Loads the user, then the store (if the user has one), then the options before opening the main screen
    public void onActionResult(int resultCode, RequestResult result){
        switch (result.actionId){
            case ACTION_USER:
                // A user with an id above 0 in the response updates the database. The user is then
                // read back from the database, so a response without a valid user still goes on
                // with the stored one.
                User user = result.getFromModel(User.class);
                UserDB userDB = new UserDB(SpotApplication.databaseHelper);
                if(user != null && user.id > 0)
                    userDB.update(user);
                user = userDB.get();

                if(user != null && user.id > 0) {
                    if(user.has_store){
                        next(ACTION_STORE);
                        return;
                    }
                    next(ACTION_OPTIONS);
                    return;
                }
                // No stored user with a positive id means the account must be registered first.
                start(RegisterActivity.class);
                return;
            case ACTION_OPTIONS:
                OptionComponents.Categories components = null;
                Options options = result.getFromModel(Options.class);
                // Categories from the response take precedence; the cached ones are used only when
                // the response has no options or no components.
                if(options != null && options.components != null)
                    components = options.components.categories;
                else if(categories != null)
                    components = categories;

                // At least one category tree is needed to continue. Otherwise the retry dialog is
                // shown. Only options that came in the response are saved, so the stored ones stay
                // when the cached categories are used.
                if(components != null && components.trees.size() > 0) {
                    if(options != null && options.components != null) {
                        // The raw body and the parsed options are both saved, and only when they
                        // came in this response.
                        new UserPreferences(SpotApplication.appContext).saveOptions(result.body);
                        new OptionsHelper(getActivity()).save(options);
                    }
                    start(MainListActivity.class);
                    return;
                }
                showError();
                return;
            case ACTION_STORE:
                // A valid store in the response is saved before the options step. Without one, a
                // store already in the database is enough to continue; only when there is none
                // does the retry dialog appear.
                Store store = result.getFromModel(Store.class);
                StoreDB storeDB = new StoreDB(SpotApplication.databaseHelper);
                if(store != null && store.id > 0) {
                    storeDB.update(store);
                    next(ACTION_OPTIONS);
                    return;
                }
                if(storeDB.get() == null) {
                    showError();
                    return;
                }
                next(ACTION_OPTIONS);
                return;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The sequence starts once the view exists, because the progress and error display are
        // tied to the layout.
        next(ACTION_USER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        Bundle bundle = getArguments();
        if(bundle != null)
            createMarket = bundle.getBoolean("create_market");

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This reference is kept because start uses it to launch the next screen and finish the
        // current one.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categories = new CategoriesDB(SpotApplication.databaseHelper).get();
    }

    /**
     * Passes create_market on and finishes the host activity, so the splash screen does not stay
     * on the back stack.
     */
    public void start(Class<?> cls){
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra("create_market", createMarket);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onRequestSuccess(RequestResult result) {
        super.onRequestSuccess(result);
        onActionResult(RESULT_SUCCESS, result);
    }

    @Override
    public void onRequestError(RequestResult result, String errorString) {
        super.onRequestError(result, errorString);
        onActionResult(RESULT_ERROR, result);
    }

    @Override
    protected boolean onProgressCreate(int mode) {
        // Whatever mode is requested, progress is created with mode 4.
        return super.onProgressCreate(4);
    }

    @Override
    public void onShowError(int mode, RequestResult result, String message) {
        // Errors are always shown in ERROR_MODE_LAYOUT, whatever mode the caller passes.
        super.onShowError(ERROR_MODE_LAYOUT, result, message);
    }

    /**
     * The retry button's listener calls next(ACTION_USER), so a retry repeats all three steps.
     */
    public void showError(){
        new CustomDialog(getActivity()).setTitle(getString(R.string.error))
                .setMessage(getString(R.string.error_data)).buildRetry(new SplashRetryClickListener(this));
    }
}
