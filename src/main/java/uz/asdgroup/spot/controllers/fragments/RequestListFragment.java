/*
 * Shows the user's requests as a paged list, fetched from me/requests 20 at a time. onViewCreated
 * binds the views, wires refresh, scrolling and the adapter, and loads the first page.
 * Pull-to-refresh, a RESULT_OK from an opened request and a user sync step all restart at offset
 * 0, and the endless scroll listener requests later offsets. Non-empty responses are cached by URL
 * and appended to the requests list the adapter shows. On error, a cached first page is shown if
 * one exists, and the loading and hasMore flags tell the scroll listener whether to fetch more.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.controllers.activities.RequestActivity;
import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.managers.services.RequestResult;
import uz.asdgroup.spot.managers.services.SyncService;
import uz.asdgroup.spot.managers.services.SyncStatus;
import uz.asdgroup.spot.storage.CacheManager;
import uz.asdgroup.spot.storage.models.RequestsList;
import uz.asdgroup.spot.storage.models.options.OptionComponents;
import uz.asdgroup.spot.storage.sqlite.CategoriesDB;
import uz.asdgroup.spot.utils.AppUtils;
import uz.asdgroup.spot.utils.DateHelper;
import uz.asdgroup.spot.utils.ViewUtils;
import uz.asdgroup.spot.views.decoration.DividerBuilder;
import uz.asdgroup.spot.views.adapters.RequestItemListener;
import uz.asdgroup.spot.views.adapters.RequestListAdapter;
import uz.asdgroup.spot.views.widgets.EndlessScrollListener;

public class RequestListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RequestItemListener, EndlessScrollListener.EndlessListener {
    private final static String TAG = RequestListFragment.class.getSimpleName();
    @Bind(R.id.placeholder)
    ViewGroup placeholder;
    @Bind(R.id.error)
    ViewGroup error;
    @Bind(R.id.refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.list)
    RecyclerView list;
    @Bind(R.id.add_request)
    FloatingActionButton addRequest;
    /**
     * Adapter position reported for the next live row; it is reset to 0 whenever offset is.
     */
    private int insertPosition = 0;
    /**
     * Offset of the page in flight, and 0 marks a first page, which clears the rows before new
     * ones are added.
     */
    private int offset = 0;
    /**
     * Set by getRequests and cleared by both response handlers; the scroll listener reads it
     * through isLoading.
     */
    private boolean loading = false;
    private RequestListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private CategoriesDB categoriesDb;
    private List<RequestsList.Request> requests;
    private EndlessScrollListener scrollListener;
    /**
     * Copied from the response's next flag; it turns false after an empty page or a cached
     * fallback.
     */
    private boolean hasMore = true;

    public static RequestListFragment newInstance(Bundle arguments) {
	RequestListFragment fragment = new RequestListFragment();
	if(arguments != null)
	    fragment.setArguments(arguments);
	return fragment;
    }

    public void getRequests() {
	loading = true;
	RequestBuilder builder = new RequestBuilder(Request.Method.GET, "JSON");
	builder.setLimit(20);
	builder.setOffset(offset);
	builder.build("me/requests");
	startRequest(builder);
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
	if(resultCode != Activity.RESULT_OK || !isAdded())
	    return;
	// From the first page again: a kept offset would append a later page to the loaded rows.
	onRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	SpotApplication.sendAnalytics(getString(R.string.analytics_requests));
	categoriesDb = new CategoriesDB(SpotApplication.databaseHelper);
	requests = new ArrayList<>();
	adapter = new RequestListAdapter(requests);
	drawerSelection = 1;
	scrollListener = new EndlessScrollListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	requestActive = false;
	setTitle(getString(R.string.requests));
	return inflater.inflate(R.layout.fragment_requests, container, false);
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	ButterKnife.unbind(this);
    }

    @Override
    public void onDetach() {
	super.onDetach();
	try {
	    // Failures are swallowed; once a step throws, the later steps are skipped. The views are
	    // already unbound when onDestroy ran first.
	    requests.clear();
	    adapter.setCallback(null);
	    if(list != null) {
		swipeRefreshLayout.setOnRefreshListener(null);
		list.removeOnScrollListener(scrollListener);
	    }
	    scrollListener.removeListener();
	} catch (Exception e) {
	    e.fillInStackTrace();
	}
    }

    @Override
    public void onItemSelected(int position) {
	if(getActivity() == null)
	    return;
	RequestsList.Request item = requests.get(position);
	Intent requestIntent = new Intent(getActivity(), RequestActivity.class);
	requestIntent.putExtra("id", item.id);
	requestIntent.putExtra("description", item.description);
	// SyncService.STEP_USER serves as the request code; any RESULT_OK coming back leads to a
	// refresh in onActivityResult.
	startActivityForResult(requestIntent, SyncService.STEP_USER);
    }

    @Override
    public void onLoadMore(RecyclerView view, int offset) {
	// The offset comes from the scroll listener, and the adapter's loading row stays until a
	// response handler turns it off.
	this.offset = offset;
	((RequestListAdapter) view.getAdapter()).progressBar(true);
	getRequests();
    }

    @Override
    protected boolean onProgressCreate(int mode) {
	// Always passes 4 to the base class, whatever mode is asked for.
	return super.onProgressCreate(4);
    }

    @Override
    public void onRefresh() {
	// Zeroing both makes the success handler clear the rows and insert from position 0.
	insertPosition = 0;
	offset = 0;
	getRequests();
    }

    @Override
    public void onRequestError(RequestResult error, String message) {
	super.onRequestError(error, message);
	CacheManager cacheManager = new CacheManager(SpotApplication.databaseHelper, "cache_requests");
	// The key is the failed request's URL, the same key onRequestSuccess saves under.
	RequestsList result = cacheManager.get(error.url, RequestsList.class);
	// The cache is used only for a first page with items; setting hasMore false stops load-more
	// requests through hasNext.
	if(result != null && offset <= 0 && result.requests.size() > 0) {
	    hasMore = false;
	    requests.clear();
	    adapter.notifyDataSetChanged();
	    prepareRequestItem(true, result);
	} else if(adapter.getItemCount() > 0) this.error.setVisibility(View.GONE);
	else if(offset <= 0) {
	    this.error.setVisibility(View.VISIBLE);
	    placeholder(View.GONE);
	} else this.error.setVisibility(View.VISIBLE);
	// Every path ends by stopping the spinner, hiding the loading row and clearing loading, so
	// paging can go on.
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
	RequestsList requestsList = result.getFromModel(RequestsList.class);
	// A null model leaves the list as it is. An empty page ends paging; an empty first page also
	// clears the list and shows the placeholder.
	if(requestsList == null || requestsList.requests.size() <= 0) {
	    if(requestsList != null && requestsList.requests.size() <= 0) {
		hasMore = false;
		if(offset <= 0) {
		    requests.clear();
		    adapter.notifyDataSetChanged();
		    placeholder(View.VISIBLE);
		}
	    }
	} else {
	    CacheManager cacheManager = new CacheManager(SpotApplication.databaseHelper, "cache_requests");
	    // Only non-empty responses are cached, under the request URL, for onRequestError to read
	    // back.
	    cacheManager.save(result.url, result.body);
	    hasMore = requestsList.next;
	    // A refresh at offset 0 returning 20 items clears the old rows, then inserts 20; a later
	    // page at offset 20 only appends.
	    if(offset <= 0) {
		requests.clear();
		adapter.notifyDataSetChanged();
	    }
	    prepareRequestItem(false, requestsList);
	}
	loading = false;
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
	// Only the user sync step reloads, and only while the fragment is attached.
	if(status.step != SyncService.STEP_USER || !isAdded())
	    return;
	onRefresh();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	if(getActivity() == null || view == null)
	    return;
	// Views are bound here rather than in onCreateView, and all paging state is reset so a new
	// view starts from the first page.
	ButterKnife.bind(this, view);
	this.insertPosition = 0;
	this.offset = 0;
	this.loading = false;
	this.hasMore = true;
	swipeRefreshLayout.setOnRefreshListener(this);
	WindowManager wm = getActivity().getWindowManager();
	Display display = wm.getDefaultDisplay();
	Point size = new Point();
	display.getSize(size);
	int height = size.y;
	// The spinner starts at -200 and comes to rest at a ninth of the screen height, 213 px on a
	// 1920 px tall display.
	swipeRefreshLayout.setProgressViewOffset(false, -200, height/9);
	// The runnable is posted, so it runs on the UI thread after this method returns.
	swipeRefreshLayout.post(new RequestListRefreshStarter(this));
	addRequest.setVisibility(View.VISIBLE);
	addRequest.setOnClickListener(new RequestAddClickListener(this));
	layoutManager = new LinearLayoutManager(getActivity());
	layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
	Resources resources = getResources();
	int dividerColor = resources.getColor(R.color.divider);
	adapter.setCallback(this);
	list.setLayoutManager(layoutManager);
	list.setHasFixedSize(true);
	list.setItemAnimator(new DefaultItemAnimator());
	list.setAdapter(adapter);
	list.addItemDecoration(new DividerBuilder(getActivity()).color(dividerColor).size(1).margin(0, 0).build());
	// onDetach cut the last listener off from this retained fragment, so each view gets a new one.
	scrollListener = new EndlessScrollListener(this);
	list.addOnScrollListener(scrollListener);
	// The first page is requested directly, so the list loads even without a pull.
	getRequests();
    }

    public void placeholder(int visibility) {
	placeholder.setVisibility(visibility);
	// The placeholder and its first child get the same visibility.
	placeholder.getChildAt(0).setVisibility(visibility);
    }

    public void prepareRequestItem(Boolean fromCache, RequestsList result) {
	// The category map is loaded once per batch and shared by every item in it.
	SparseArray<OptionComponents.Trees> categoryItems = categoriesDb.getByIdKeys();
	for(RequestsList.Request request : result.requests) {
	    // While resumed, showing an item cancels the notification keyed by its id.
	    if(resumed) AppUtils.cancelNotification(request.id);
	    if(categoryItems != null) {
		OptionComponents.Trees category = categoryItems.get(request.category_id);
		// Unknown category ids get an empty name, and with no map category_name is left as parsed.
		request.category_name = (category == null) ? "" : category.getName(getLang());
	    }
	    request.formatted_date = DateHelper.getInstance(request.created_at).getFormatDateTime(getActivity());
	    request.long_date = DateHelper.getInstance(request.created_at).getTimeLong();

	    // Cached items have no valid remaining time
	    if(fromCache) {
		request.remaining_time = -1;
		// Cached rows redraw the whole list after each add, while live rows report one insert at
		// insertPosition.
		requests.add(request);
		adapter.notifyDataSetChanged();
	    } else {
		if(request.remaining_time > 0)
		    request.remaining_time = DateHelper.getCurrentTimeInSeconds() + request.remaining_time;
		requests.add(request);
		adapter.notifyItemInserted(insertPosition);
		insertPosition++;
	    }
	}
    }
}
