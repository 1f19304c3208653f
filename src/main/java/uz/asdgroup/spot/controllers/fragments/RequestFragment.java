/*
 * Shows one request and its responses in a RecyclerView, for the user's own request (me/requests)
 * or one sent to the user's store (me/store/requests), chosen by the fromStore argument. Every
 * call carries an action id; onRequestSuccess switches on it, caches the body under the url and
 * calls a prepare method, while onRequestError reads that cache back for the same id. A prepare
 * method rebuilds the list with the request item, then fetches responses only when total_responses
 * is positive, and those are appended. Close, report and reject pass through one confirm dialog
 * whose id picks the call; their success finishes the activity.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.controllers.activities.GalleryActivity;
import uz.asdgroup.spot.controllers.activities.RequestActivity;
import uz.asdgroup.spot.managers.services.RequestResult;
import uz.asdgroup.spot.managers.services.SyncService;
import uz.asdgroup.spot.managers.services.SyncStatus;
import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.storage.CacheManager;
import uz.asdgroup.spot.storage.models.RequestsList;
import uz.asdgroup.spot.storage.models.ResponsesList;
import uz.asdgroup.spot.storage.models.StoreRequestsList;
import uz.asdgroup.spot.storage.models.options.OptionComponents;
import uz.asdgroup.spot.storage.sqlite.LocationsDB;
import uz.asdgroup.spot.utils.DateHelper;
import uz.asdgroup.spot.views.adapters.RequestActionListener;
import uz.asdgroup.spot.views.adapters.RequestAdapter;
import uz.asdgroup.spot.views.adapters.RequestListItem;
import uz.asdgroup.spot.views.widgets.CustomDialog;

public class RequestFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        RequestActionListener, CustomDialog.Callback
{
    /**
     * Action ids are set on each RequestBuilder and read back as result.actionId in
     * onRequestSuccess and onRequestError. As final fields with constant values they are constant
     * expressions, which lets them serve as case labels, and each must stay distinct for the
     * switches to compile.
     */
    final int typeRequest               = 0;
    final int typeRequestResponses      = 1;
    final int typeRequestClosed         = 3;
    final int typeStoreRequest          = 4;
    final int typeRequestRejected       = 5;
    final int typeRequestDown           = 6;
    final int typeStoreRequestResponses = 7;
    final int typeStoreRequestReported  = 8;

    String     description  = "";
    boolean    fromStore    = false;
    /**
     * Read only by onCreateOptionsMenu; the prepare methods set them and then invalidate the menu
     * so it is rebuilt with the matching buttons.
     */
    Boolean    canClose     = false;
    Boolean    canReport    = false;
    /**
     * This id goes into every url the fragment builds; without an id argument it is 0, giving e.g.
     * me/requests/0.
     */
    int        requestId    = 0;
    CustomDialog       dialog;
    ViewGroup errorView;
    SwipeRefreshLayout refreshLayout;
    RequestAdapter     adapter;
    RecyclerView       recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * List passed to the adapter in onCreate; the prepare methods change it and then call
     * notifyDataSetChanged. Index 0 holds the request item, and responses follow it.
     */
    List<RequestListItem> items;


    public void closeRequest() {
        // The result comes back as typeRequestClosed, whose success shows a toast and finishes the
        // activity with RESULT_OK.
        showSwipePreload(refreshLayout);

        HashMap<String, Object> params = new HashMap<>();
        // JSON body {"state": "disabled"} sent to me/requests/{id}.
        params.put("state", "disabled");

        // POST, sent as PATCH through the override header
        RequestBuilder builder = new RequestBuilder(Request.Method.POST, "JSON");
        builder.getHeaders().put("X-HTTP-Method-Override", "PATCH");
        builder.setActionId(typeRequestClosed);
        builder.addParamsJson(params);
        builder.build("me/requests", String.valueOf(requestId));

        startRequest(builder);
    }


    /**
     * Joins the enabled payment types in the fixed order cash, debit card, bank clearing,
     * separated by ", ", with labels from string resources. For example, cash and bank_clearing
     * set gives "<cash>, <bank clearing>", and none set gives an empty string.
     */
    public String getPayTypeFormat(RequestsList.Request request) {
        StringBuilder   builder   = new StringBuilder();
        String delimeter = "";

        if (request.cash) {
            builder.append("");
            builder.append(getString(R.string.cash));
            delimeter = ", ";
        }

        if (request.debit_card) {
            builder.append(delimeter);
            builder.append(getString(R.string.debit_card));
            delimeter = ", ";
        }

        if (request.bank_clearing) {
            builder.append(delimeter);
            builder.append(getString(R.string.bank_clearing));
        }

        return builder.toString();
    }


    /**
     * GET me/requests/{id}. Its responses are fetched afterwards by prepareRequest, and only
     * when total_responses > 0.
     */
    public void getRequest() {
        RequestBuilder builder = new RequestBuilder(Request.Method.GET, "JSON");
        builder.setActionId(typeRequest);
        builder.build("me/requests", String.valueOf(requestId));

        startRequest(builder);
    }


    public void getRequestResponses() {
        RequestBuilder builder = new RequestBuilder(Request.Method.GET, "JSON");
        builder.setActionId(typeRequestResponses);
        // GET me/requests/{id}/responses. prepareResponses appends the results after the request
        // item, and this is called only from prepareRequest, right after the list was cleared.
        builder.build("me/requests", String.valueOf(requestId), "responses");

        startRequest(builder);
    }


    public void getStoreRequest() {
        RequestBuilder builder = new RequestBuilder(Request.Method.GET, "JSON");
        builder.setActionId(typeStoreRequest);
        builder.build("me/store/requests", String.valueOf(requestId));

        startRequest(builder);
    }


    public void getStoreRequestResponses() {
        RequestBuilder builder = new RequestBuilder(Request.Method.GET, "JSON");
        builder.setActionId(typeStoreRequestResponses);
        builder.build("me/store/requests", String.valueOf(requestId), "responses");

        startRequest(builder);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and adapter are made once per fragment instance here, not in onCreateView, so a
        // recreated view is attached to the same adapter and list.
        items = new ArrayList<>();
        adapter = new RequestAdapter(items);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Both flags start false, so the menu shows neither button until a loaded request sets
        // them.
        if (canClose) {
            enableOptionButton(R.id.close, menu);
        }

        if (canReport) {
            enableOptionButton(R.id.down, menu);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request, container, false);

        // canReport is cleared so a recreated view hides the report button until
        // prepareStoreRequest evaluates the loaded request again.
        requestActive = false;
        canReport = false;

        errorView = (ViewGroup) view.findViewById(R.id.error);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        // Without arguments the fields keep their current values, which on a new instance means id
        // 0, own-request mode and no title change.
        if (getArguments() != null) {
            description = getArguments().getString("description", "");
            requestId = getArguments().getInt("id", 0);
            fromStore = getArguments().getBoolean("fromStore", false);

            setTitle(description);
        }

        if (fromStore) {
            SpotApplication.sendAnalytics(getString(R.string.analytics_requests_to_store), getString(R.string.analytics_request_to_store_view));
        } else {
            SpotApplication.sendAnalytics(getString(R.string.analytics_requests), getString(R.string.analytics_responses_to_request));
        }

        dialog = new CustomDialog(getActivity());
        dialog.setCallback(this);

        refreshLayout.setOnRefreshListener(this);
        showSwipePreload(refreshLayout);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        adapter.setCallback(this);

        // The first load picks the endpoint by mode; the prepare method it leads to then chains
        // the responses fetch.
        if (fromStore) {
            getStoreRequest();
        } else {
            getRequest();
        }

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the callbacks so the refresh layout, adapter and dialog stop calling into a
        // detached fragment. Any exception, such as a null field when onCreateView never ran, is
        // caught and ignored.
        try {
            refreshLayout.setOnRefreshListener(null);
            adapter.setCallback(null);
            dialog.setCallback(null);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }


    @Override
    public void onDialogResult(String action, CustomDialog.Data data) {
        // Routes on the id stored in the dialog before buildConfirm, set by onOptionsItemSelected
        // or onReject; the action string is not read.
        switch (data.id) {
            case R.id.reject:
                rejectStoreRequest();

                break;
            case R.id.down:
                reportStoreRequest();

                break;
            case R.id.close:
                closeRequest();

                break;
        }
    }


    @Override
    public void onImageClicked(String url) {
        if (fromStore) {
            SpotApplication.sendAnalytics(getString(R.string.analytics_requests_to_store), getString(R.string.analytics_request_to_store_view), getString(R.string.analytics_photo_view));
        } else {
            SpotApplication.sendAnalytics(getString(R.string.analytics_requests), getString(R.string.analytics_responses_to_request), getString(R.string.analytics_photo_view));
        }

        startActivity(new Intent(getActivity(), GalleryActivity.class).putExtra("url", url));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before onCreateView builds the dialog there is nothing to confirm, so the item is
        // reported as not handled.
        if (dialog == null) {
            return false;
        }

        switch (item.getItemId()) {
            case R.id.close:
                dialog.setTitle(getString(R.string.prompt));
                dialog.setMessage(getString(R.string.close_prompt));
                // One dialog serves every confirm; the id set here is what onDialogResult switches
                // on, so it must be set before buildConfirm.
                dialog.setId(R.id.close);
                dialog.buildConfirm();

                break;
            case R.id.down:
                dialog.setTitle(getString(R.string.prompt));
                dialog.setMessage(getString(R.string.report_request_prompt));
                dialog.setId(R.id.down);
                dialog.buildConfirm();

                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPhoneClick(String phoneNumber) {
        CustomDialog.buildPhone(getActivity(), phoneNumber);
    }


    @Override
    protected boolean onProgressCreate(int mode) {
        // Always passes 4, whatever mode is asked for.
        return super.onProgressCreate(4);
    }


    @Override
    public void onRefresh() {
        // prepareRequest and prepareStoreRequest clear items first, so a refresh does not
        // duplicate the list.
        if (fromStore) {
            getStoreRequest();
        } else {
            getRequest();
        }
    }


    @Override
    public void onReject() {
        dialog.setTitle(getString(R.string.prompt));
        dialog.setMessage(getString(R.string.reject_prompt));
        dialog.setId(R.id.reject);
        dialog.buildConfirm();
    }


    @Override
    public void onRequestError(RequestResult result, String message) {
        // With a cache hit for typeRequest, the method returns at once, skipping the spinner reset
        // and error view below; prepareRequest may then start the responses fetch, whose own
        // result handles the spinner.
        super.onRequestError(result, message);

        // Fall back to the cached response for the failed request
        CacheManager manager;

        switch (result.actionId) {
            case typeRequest:
                manager = new CacheManager(SpotApplication.databaseHelper, "cache_request");
                RequestsList.Request data = manager.get(result.url, RequestsList.Request.class);

                if (data != null) {
                    prepareRequest(true, data);

                    return;
                }

                break;
            case typeRequestResponses:
                manager = new CacheManager(SpotApplication.databaseHelper, "cache_request_response");
                ResponsesList responses = manager.get(result.url, ResponsesList.class);

                // Cached responses are added only while items holds at most the request item. With
                // [request] the size is 1 and they are appended; with [request, response] the size
                // is 2 and they are skipped, so nothing is listed twice.
                if (responses != null && responses.responses.size() > 0 && items.size() < 2) {
                    prepareResponses(true, responses);
                }

                break;
            case typeStoreRequest:
                manager = new CacheManager(SpotApplication.databaseHelper, "cache_request_store");
                StoreRequestsList.Request storeRequest = manager.get(result.url, StoreRequestsList.Request.class);

                // Unlike typeRequest there is no early return, so the spinner reset and empty
                // check below still run.
                if (storeRequest != null) {
                    prepareStoreRequest(true, storeRequest);
                }

                break;
            case typeStoreRequestResponses:
                manager = new CacheManager(SpotApplication.databaseHelper, "cache_request_store_response");
                responses = manager.get(result.url, ResponsesList.class);

                if (responses != null && responses.responses.size() > 0 && items.size() < 2) {
                    prepareStoreRequestResponses(true, responses);
                }

                break;
        }

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        // The error view appears only when neither fresh nor cached data put anything in the list.
        if (items.size() <= 0) {
            errorView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onRequestResult(RequestResult result) {
        super.onRequestResult(result);

        // Turns off the spinner after every result the base class passes here; the null check
        // covers calls before a view exists.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void onRequestSuccess(RequestResult result) {
        super.onRequestSuccess(result);

        // Any success hides the error view, even one for close, report or reject.
        errorView.setVisibility(View.GONE);

        RequestsList.Request         requestData;
        ResponsesList responsesData;
        StoreRequestsList.Request    storeRequestData;
        CacheManager               manager;

        switch (result.actionId) {
            case typeRequest:
                requestData = result.getFromModel(RequestsList.Request.class);

                if (requestData != null) {
                    manager = new CacheManager(SpotApplication.databaseHelper, "cache_request");
                    // The body is cached under result.url, the same key onRequestError reads for
                    // this action id, so a later failure of this call shows this copy.
                    manager.save(result.url, result.body);

                    prepareRequest(false, requestData);
                }

                break;
            case typeRequestResponses:
                responsesData = result.getFromModel(ResponsesList.class);

                // An empty response list is neither cached nor listed, so an older non-empty
                // cached copy stays in place.
                if (responsesData != null && responsesData.responses.size() > 0) {
                    manager = new CacheManager(SpotApplication.databaseHelper, "cache_request_response");
                    manager.save(result.url, result.body);

                    prepareResponses(false, responsesData);
                }

                break;
            case typeStoreRequest:
                storeRequestData = result.getFromModel(StoreRequestsList.Request.class);

                if (storeRequestData != null) {
                    manager = new CacheManager(SpotApplication.databaseHelper, "cache_request_store");
                    manager.save(result.url, result.body);

                    prepareStoreRequest(false, storeRequestData);
                }

                break;
            case typeStoreRequestResponses:
                responsesData = result.getFromModel(ResponsesList.class);

                if (responsesData != null && responsesData.responses.size() > 0) {
                    manager = new CacheManager(SpotApplication.databaseHelper, "cache_request_store_response");
                    manager.save(result.url, result.body);

                    prepareStoreRequestResponses(false, responsesData);
                }

                break;
            case typeRequestDown:
                // Report, reject and close each end with a toast and finish the activity with
                // RESULT_OK and no data Intent.
                toast(getString(R.string.request_down));
                getActivity().setResult(Activity.RESULT_OK, null);
                getActivity().finish();

                break;
            case typeRequestRejected:
                toast(getString(R.string.request_rejected));
                getActivity().setResult(Activity.RESULT_OK, null);
                getActivity().finish();

                break;
            case typeRequestClosed:
                toast(getString(R.string.request_closed));
                getActivity().setResult(Activity.RESULT_OK, null);
                getActivity().finish();

                break;
        }
    }


    /**
     * The hosting activity must be a RequestActivity, or the cast throws ClassCastException; it
     * receives this fragment's request id.
     */
    @Override
    public void onSendResponse() {
        ((RequestActivity) getActivity()).sendResponse(requestId);
    }


    @Override
    public void onSync(SyncStatus status) {
        super.onSync(status);

        // isAdded keeps a sync finishing after detach from starting requests. The user step
        // (a push about a response) reloads the own request, which lists its responses anew (they
        // are appended, so fetching them alone listed the old ones twice). In store mode the id is
        // a store request's, so that step is not for this screen.
        if (status.step == SyncService.STEP_OPTIONS && fromStore && isAdded()) {
            getStoreRequest();
        }

        if (status.step == SyncService.STEP_USER && !fromStore && isAdded()) {
            getRequest();
        }
    }


    public void prepareRequest(boolean fromCache, RequestsList.Request data) {
        if (fromCache) {
            // Cached data carries no valid remaining time
            data.remaining_time = -1L;
        } else {
            // canClose is set only for an "active" request and only from fresh data, and only in
            // that case is the menu invalidated.
            if ("active".equals(data.state)) {
                canClose = true;

                getActivity().supportInvalidateOptionsMenu();
            }

            // The server gives seconds left, and this turns that into an absolute deadline: 3600
            // left at now 1,000,000 gives 1,003,600. Zero or negative values stay as sent.
            if (data.remaining_time > 0) {
                data.remaining_time = DateHelper.getCurrentTimeInSeconds() + data.remaining_time;
            }
        }

        // Clearing first keeps the request at index 0, and responses from an earlier load are
        // dropped before the new fetch appends them again.
        items.clear();

        data.pay_type = getPayTypeFormat(data);
        data.formatted_date = DateHelper.getInstance(data.created_at).getFormatLong(getActivity());

        // Item type 0 is the own request; the other prepare methods use 1 for its responses, 3 for
        // a store request and 4 for store responses.
        items.add(new RequestListItem(0, data));
        adapter.notifyDataSetChanged();

        // With zero responses the list ends at the request item and no second call is made.
        if (data.total_responses > 0) {
            getRequestResponses();
        }
    }


    public void prepareResponses(boolean fromCache, ResponsesList data) {
        // Each response's store location_id is looked up in LocationsDB; when no match is found,
        // location_name keeps whatever the parsed item held.
        LocationsDB locations = new LocationsDB(SpotApplication.databaseHelper);

        // Responses are appended without clearing, so this must only follow a prepare method that
        // cleared the list.
        for (ResponsesList.Response item : data.responses) {
            OptionComponents.Trees location = locations.getResultById(item.store.location_id);

            if (location != null) {
                item.location_name = location.getName(getLang());
            }

            item.formatted_date = DateHelper.getInstance(item.created_at).getFormatLong(getActivity());
            items.add(new RequestListItem(1, item));
        }

        adapter.notifyDataSetChanged();
    }


    public void prepareStoreRequest(boolean fromCache, StoreRequestsList.Request data) {
        if (fromCache) {
            // Cached data carries no valid remaining time
            data.request.remaining_time = -1L;
        } else {
            if (data.request.remaining_time > 0) {
                data.request.remaining_time = DateHelper.getCurrentTimeInSeconds() + data.request.remaining_time;
            }
        }

        // Reporting is allowed only in store mode, with no responses yet and an "active" state:
        // total_responses 0 and "active" shows the button, while 1 response hides it.
        canReport = fromStore && data.total_responses <= 0 && "active".equals(data.request.state);
        // The menu is invalidated on every load, cached or fresh, so it follows the new canReport
        // value.
        getActivity().supportInvalidateOptionsMenu();

        items.clear();

        data.request.pay_type = getPayTypeFormat(data.request);
        data.request.formatted_date = DateHelper.getInstance(data.request.created_at).getFormatLong(getActivity());

        items.add(new RequestListItem(3, data));
        adapter.notifyDataSetChanged();

        if (data.total_responses > 0) {
            getStoreRequestResponses();
        }
    }


    public void prepareStoreRequestResponses(boolean fromCache, ResponsesList data) {
        // Store responses get type 4 and only a formatted date; unlike prepareResponses, no
        // location lookup is done here.
        for (ResponsesList.Response item : data.responses) {
            item.formatted_date = DateHelper.getInstance(item.created_at).getFormatLong(getActivity());
            items.add(new RequestListItem(4, item));
        }

        adapter.notifyDataSetChanged();
    }


    public void rejectStoreRequest() {
        showSwipePreload(refreshLayout);

        HashMap<String, Object> data = new HashMap<>();
        // JSON body {"rejected": true}, sent as PATCH through the override header to
        // me/store/requests/{id}.
        data.put("rejected", true);

        RequestBuilder builder = new RequestBuilder(Request.Method.POST, "JSON");
        builder.getHeaders().put("X-HTTP-Method-Override", "PATCH");
        builder.setActionId(typeRequestRejected);
        builder.addParamsJson(data);
        builder.build("me/store/requests", String.valueOf(requestId));

        startRequest(builder);
    }


    public void reportStoreRequest() {
        showSwipePreload(refreshLayout);

        RequestBuilder builder = new RequestBuilder(Request.Method.POST, "JSON");
        // POST with no body to me/store/requests/{id}/report; success arrives as typeRequestDown.
        builder.setActionId(typeRequestDown);
        builder.build("me/store/requests", String.valueOf(requestId), "report");

        startRequest(builder);
    }


    public void showSwipePreload(final SwipeRefreshLayout layout) {
        // Posted to the layout's message queue rather than run now, so it runs after the current
        // work on the main thread, such as inflating the view in onCreateView.
        layout.post(new PreloadRunnable(this, layout));
    }
}
