package uz.asdgroup.spot.controllers.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.controllers.activities.RequestActivity;
import uz.asdgroup.spot.controllers.activities.StoreActivity;
import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.managers.services.RequestResult;
import uz.asdgroup.spot.managers.services.SyncService;
import uz.asdgroup.spot.managers.services.SyncStatus;
import uz.asdgroup.spot.storage.CacheManager;
import uz.asdgroup.spot.storage.models.StoreRequestsList;
import uz.asdgroup.spot.storage.models.options.OptionComponents;
import uz.asdgroup.spot.storage.sqlite.CategoriesDB;
import uz.asdgroup.spot.utils.AppUtils;
import uz.asdgroup.spot.utils.DateHelper;
import uz.asdgroup.spot.utils.ViewUtils;
import uz.asdgroup.spot.views.decoration.DividerBuilder;
import uz.asdgroup.spot.views.adapters.StoreRequestItemListener;
import uz.asdgroup.spot.views.adapters.StoreRequestListAdapter;
import uz.asdgroup.spot.views.widgets.EndlessScrollListener;

/**
 * Requests list page. This page is used for getting requests in the current store.
 */
public class StoreRequestListFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        StoreRequestItemListener, EndlessScrollListener.EndlessListener {

    private static final String TAG = StoreRequestListFragment.class.getSimpleName();

    @Bind(R.id.error)
    ViewGroup error;

    @Bind(R.id.placeholder) ViewGroup placeholder;
    @Bind(R.id.refresh) SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.list) RecyclerView list;
    @Bind(R.id.add_request)
    FloatingActionButton addRequest;

    private LinearLayoutManager layoutManager;
    private StoreRequestListAdapter adapter;
    private List<StoreRequestsList.Request> requests;
    private EndlessScrollListener endlessScrollListener;

    private CategoriesDB categoriesDb;

    /** Adapter position of the next inserted item */
    private int insertPosition = 0;
    private int offset = 0;
    private int untilId = 0;
    private boolean loading = false;
    private boolean hasMore = true;
    private boolean historySectionAdded = false;

    /**
     * Creates a new instance of this fragment
     *
     * @param params Parameters
     * @return Returns a new instance of this fragment
     */
    public static StoreRequestListFragment newInstance(Bundle params) {

        StoreRequestListFragment fragment = new StoreRequestListFragment();

        if (params != null) {
            fragment.setArguments(params);
        }

        return fragment;
    }

    /**
     * We have read the request so we need to notify the server that the user looked at it.
     */
    public void checkRead(int id) {

        //Map to contain the request parameters
        Map<String, Object> params = new HashMap<>();
        params.put("read", true);
        RequestBuilder requestBuilder = new RequestBuilder(Request.Method.POST, "JSON");
        // The override header asks the server to handle this call as a PATCH of the request with
        // the given id.
        requestBuilder.getHeaders().put("X-HTTP-Method-Override", "PATCH");
        requestBuilder.setActionId(8);
        requestBuilder.addParamsJson(params);
        requestBuilder.build("me/store/requests", String.valueOf(id));
        startRequestWithoutBlock(requestBuilder);
    }

    /**
     * Requests available for current store
     */
    public void getRequests() {


        // The flag is cleared in both onRequestSuccess and onRequestError. isLoading reports it to
        // the endless scroll listener.
        loading = true;

        RequestBuilder requestBuilder = new RequestBuilder(Request.Method.GET, "JSON");
        requestBuilder.setLimit(20);
        requestBuilder.setOffset(offset);
        requestBuilder.setOrderBy("fano");
        requestBuilder.setUntil(untilId);

        requestBuilder.build("me/store/requests");
        startRequest(requestBuilder);
    }

    @Override
    public boolean hasNext() {
        return hasMore;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (isAdded()) {
            // This matches the request code used when a request is opened, and the list then
            // reloads from the first page.
            if (requestCode == SyncService.STEP_OPTIONS && resultCode == Activity.RESULT_OK) {

                untilId = 0;
                historySectionAdded = false;

                getRequests();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Send analytics data
        SpotApplication.sendAnalytics(getString(R.string.analytics_requests_to_store));

        categoriesDb = new CategoriesDB(SpotApplication.databaseHelper);

        drawerSelection = 2;

        requests = new ArrayList<>();
        adapter  = new StoreRequestListAdapter(requests);
        endlessScrollListener = new EndlessScrollListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        //Enable settings button in the toolbar
        enableOptionButton(R.id.settings, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        requestActive = false;

        setTitle(getString(R.string.store));

        return inflater.inflate(R.layout.fragment_requests, container, false);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        //Clean ButterKnife
        ButterKnife.unbind(this);
    }

    @Override
    public void onDetach() {

        super.onDetach();

        // onDestroy runs before onDetach, and unbinding there nulls the bound views. The calls
        // from swipeRefreshLayout onward can therefore throw, and the catch keeps detaching from
        // failing.
        try {

            requests.clear();
            adapter.setCallback(null);
            swipeRefreshLayout.setOnRefreshListener(null);
            swipeRefreshLayout.setRefreshing(false);

            list.removeOnScrollListener(endlessScrollListener);
            endlessScrollListener.removeListener();

        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public void onItemSelected(int position) {
        if (getActivity() != null) {
            //Just opening activity with information about current request.
            StoreRequestsList.Request item = requests.get(position);

            // This marks the row read locally so it redraws at once, then tells the server. Items
            // that are already read send nothing.
            if (!item.read) {

                item.read = true;
                requests.set(position, item);
                adapter.notifyItemChanged(position);

                checkRead(item.id);
            }

            Intent intent = new Intent(getActivity(), RequestActivity.class);
            intent.putExtra("id", item.id);
            intent.putExtra("description", item.request.description);
            intent.putExtra("fromStore", true);
            // Using STEP_OPTIONS as the request code makes onActivityResult reload the first page
            // when RequestActivity finishes with RESULT_OK.
            startActivityForResult(intent, SyncService.STEP_OPTIONS);
        }
    }

    @Override
    public void onLoadMore(RecyclerView recyclerView, int position) {

        StoreRequestListAdapter adapter = (StoreRequestListAdapter) recyclerView.getAdapter();

        // The loading row is shown at the end before the next page is requested. Both request
        // callbacks hide it again.
        adapter.progressBar(true);

        getRequests();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.settings:

                SpotApplication.sendAnalytics(getString(R.string.analytics_profile), getString(R.string.analytics_edit_store));

                startActivityForResult(new Intent(getActivity(), StoreActivity.class), 0);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean onProgressCreate(int mode) {
        // The argument is ignored, and 4 is always passed on.
        return super.onProgressCreate(4);
    }

    @Override
    public void onRefresh() {

        insertPosition = 0;
        offset = 0;
        untilId = 0;
        historySectionAdded = false;

        getRequests();
    }


    /**
     * Shows a dialog for choosing whether to add an offer or a request
     * @param view View
     */
    @OnClick(R.id.add_request)
    public void onRequestAdd(View view) {

        final String items[] = {
                getString(R.string.offers_add),
                getString(R.string.requests_add)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.prompt));
        builder.setItems(items, new StoreAddChoiceListener(this));
        builder.show();
    }

    @Override
    public void onRequestError(RequestResult result, String errorMessage) {
        super.onRequestError(result, errorMessage);

        //Getting local data from the cache and load from it
        CacheManager manager = new CacheManager(
                SpotApplication.databaseHelper, "cache_requests_store");

        StoreRequestsList cached = manager.get(result.url, StoreRequestsList.class);

        // Cached data is used only for a first page, and only when it is non-empty. hasMore
        // becomes false, so hasNext reports no further pages while the cached list is shown.
        if (cached != null && untilId <= 0 && cached.requests.size() > 0) {

            hasMore = false;
            requests.clear();
            adapter.notifyDataSetChanged();

            prepareRequestItem(true, cached);

        } else {

            // The error view appears only when the list has nothing else to show.
            if (adapter.getItemCount() > 0) {
                error.setVisibility(View.GONE);
            } else {

                error.setVisibility(View.VISIBLE);

                //Just let's hide placeholder
                placeholder(View.GONE);
            }
        }


        swipeRefreshLayout.setRefreshing(false);
        adapter.progressBar(false);

        loading = false;
    }

    @Override
    public void onRequestSuccess(RequestResult result) {
        super.onRequestSuccess(result);

        error.setVisibility(View.GONE);

        placeholder(View.GONE);

        swipeRefreshLayout.setRefreshing(false);
        adapter.progressBar(false);

        StoreRequestsList list = result.getFromModel(StoreRequestsList.class);

        if (list != null && list.requests.size() > 0) {

            //Saving to the local cache if we get data from server successfully
            CacheManager manager = new CacheManager(
                    SpotApplication.databaseHelper, "cache_requests_store");

            manager.save(result.url, result.body);

            // hasMore follows the server's next flag and is what hasNext returns.
            hasMore = list.next;

            // This is checked before prepareRequestItem sets untilId, so only a first page
            // replaces the list. Later pages are appended.
            if (untilId <= 0) {
                this.requests.clear();
                insertPosition = 0;
                adapter.notifyDataSetChanged();
            }

            prepareRequestItem(false, list);
        } else if (list != null && (list.requests.size() <= 0)) {

            hasMore = list.next;

            // Only an empty first page empties the list; an empty later page keeps the rows.
            if (untilId <= 0) {
                requests.clear();
                adapter.notifyDataSetChanged();

                //No requests, so show the placeholder
                placeholder(View.VISIBLE);
            }
        }

        loading = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScrollBottom() {
        ViewUtils.showFloatingActionButton(addRequest);
    }

    @Override
    public void onScrollTop() {
        ViewUtils.hideFloatingActionButton(addRequest);
    }

    @Override
    public void onSync(SyncStatus status) {
        super.onSync(status);

        if (status.step == SyncService.STEP_OPTIONS && isAdded()) {

            untilId = 0;
            historySectionAdded = false;

            getRequests();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isAdded()) {

            //Init ButterKnife - Bind all views
            ButterKnife.bind(this, view);

            offset = 0;
            untilId = 0;
            loading = false;
            hasMore = true;
            historySectionAdded = false;

            addRequest.setVisibility(View.VISIBLE);

            //Set listeners and refresh view. Refresh indicator offset depends on the screen height
            swipeRefreshLayout.setOnRefreshListener(this);

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // size.y / 9 is integer division done before the float conversion, so a 1920 px tall
            // display gives 213. The negative start keeps the indicator above the top edge before
            // it slides in.
            float end = size.y / 9;
            int endTo = (int) end;
            int startTo = -200;

            swipeRefreshLayout.setProgressViewOffset(false, startTo, endTo);
            swipeRefreshLayout.post(new StoreRequestRefreshStarter(this));

            layoutManager =  new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            int divider = getResources().getColor(R.color.divider);

            //Set callbacks and list-option: layout manager, animator and listener.
            adapter.setCallback(this);

            list.setLayoutManager(layoutManager);
            list.setHasFixedSize(true);
            list.setItemAnimator(new DefaultItemAnimator());
            list.setAdapter(adapter);
            list.addItemDecoration(new DividerBuilder(getActivity())
                    .color(divider)
                    .size(1)
                    .margin(0, 0)
                    .build());
            list.addOnScrollListener(endlessScrollListener);

            getRequests();
        }
    }

    /**
     * Method for changing visibility state of the placeholder view. When we didn't get
     * any data from internet, it means we have no any active request from buyer
     * @param value {@link View} visibility
     */
    public void placeholder(int value) {
        placeholder.setVisibility(value);
        // The placeholder must have at least two children, because its second child is toggled
        // along with it.
        placeholder.getChildAt(1).setVisibility(value);
    }

    /**
     * Preparing received data and showing inside the recycler view. We have two ways
     * for showing data depending on the given source. If we got data from the cache we
     * just load them and reset the remaining time, but if we got them from the server,
     * we convert the remaining time to an absolute time.
     *
     * @param fromCache Boolean
     * @param list List of incoming data
     */
    public void prepareRequestItem(Boolean fromCache, StoreRequestsList list) {

        //Getting user categories to define category titles
        SparseArray<OptionComponents.Trees> cats = this.categoriesDb.getByIdKeys();

        boolean historySectionRequired = false;

        //Looping for all items and adding into adapter
        for (StoreRequestsList.Request item : list.requests) {

            // Notifications for listed requests are cancelled only while the fragment is resumed.
            if (resumed) {
                AppUtils.cancelNotification(item.id);
            }

            // untilId keeps the smallest request id received since the last reset. Zero or less
            // means no page has loaded yet. For ids 57, 42 and 60 it ends at 42, and the next
            // getRequests call passes 42 as the until value.
            if (untilId <= 0) {
                untilId = item.id;
            } else if (untilId > item.id) {
                untilId = item.id;
            }

            OptionComponents.Trees parent;

            //Creating labels for current request
            if (cats != null) {
                parent = cats.get(item.request.category_id);
                // Unknown categories get an empty name. If no categories are loaded, the name is
                // left unchanged.
                item.request.category_name = (parent != null) ? parent.getName(getLang()) : "";
            }

            DateHelper dateHelper = DateHelper.getInstance(item.request.created_at);

            // Requests from today show only the time, and older ones show the date and time.
            if (dateHelper.isToday()) {
                item.request.formatted_date = dateHelper.getFormatTime(getActivity());
            } else {
                item.request.formatted_date = dateHelper.getFormatDateTime(getActivity());
            }

            if ("active".equals(item.request.state)) {
                historySectionRequired = true;
            }

            //First inactive item after active ones starts the history section: a divider row goes in before it
            if (!"active".equals(item.request.state)
                    && !historySectionAdded && historySectionRequired) {
                historySectionAdded = true;
                StoreRequestsList.Request divider = new StoreRequestsList.Request();
                divider.type = 1;
                requests.add(divider);
                if (!fromCache) adapter.notifyItemInserted(insertPosition++);
            }


            if (fromCache) {
                // A cached relative time would be stale, so cached rows get -1 instead of a
                // deadline.
                item.request.remaining_time = -1L;
                requests.add(item);
                adapter.notifyDataSetChanged();

            } else {

                // The server sends the remaining time in seconds relative to now. It is stored as
                // an absolute moment: now 1000 plus 300 gives 1300. Zero or negative values are
                // kept as they are.
                if (item.request.remaining_time > 0L) {
                    item.request.remaining_time = DateHelper.getCurrentTimeInSeconds()
                            + item.request.remaining_time;
                }

                requests.add(item);

                // insertPosition counts rows inserted from server pages and is reset to 0 whenever
                // a first page clears the list. The cache path notifies the whole data set instead.
                adapter.notifyItemInserted(insertPosition);
                insertPosition++;
            }
        }
    }
}
