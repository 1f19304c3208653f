/*
 * Shows a paged, pull-to-refresh list of offers fetched from the URL passed in the fragment
 * arguments, with behaviour switched by a type of default or alternate mode. onCreate reads the
 * arguments and creates the list, adapter and scroll listener once, and onViewCreated binds views,
 * attaches them and requests the first page. getRequests sends each page using the shared offset
 * and sets loading; onRequestSuccess or onRequestError clears the spinners and loading, and a
 * successful page is appended through prepareRequestItem, replacing the list when offset is 0 or
 * below. The scroll listener reads hasNext and isLoading and calls onLoadMore with the next
 * offset.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.constants.StatusCodes;
import uz.asdgroup.spot.controllers.activities.OfferActivity;
import uz.asdgroup.spot.controllers.activities.OfferAddActivity;
import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.managers.services.RequestResult;
import uz.asdgroup.spot.managers.services.SyncService;
import uz.asdgroup.spot.managers.services.SyncStatus;
import uz.asdgroup.spot.storage.models.Offers;
import uz.asdgroup.spot.storage.models.Store;
import uz.asdgroup.spot.storage.sqlite.StoreDB;
import uz.asdgroup.spot.utils.DateHelper;
import uz.asdgroup.spot.utils.ViewUtils;
import uz.asdgroup.spot.views.adapters.OfferListAdapter;
import uz.asdgroup.spot.views.adapters.OfferSelectListener;
import uz.asdgroup.spot.views.decoration.DividerBuilder;
import uz.asdgroup.spot.views.widgets.EndlessScrollListener;

public class OffersListFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, OfferSelectListener, EndlessScrollListener.EndlessListener {

    private static final String TAG = OffersListFragment.class.getSimpleName();

    @Bind(R.id.list) android.support.v7.widget.RecyclerView mRecyclerView;
    @Bind(R.id.refresh) android.support.v4.widget.SwipeRefreshLayout mSwipeRefreshLayout;
    @Bind(R.id.add_offer) FloatingActionButton addOffer;
    @Bind(R.id.progressBar) ViewGroup progressBar;
    @Bind(R.id.error) ViewGroup error;

    /**
     * Created once in onCreate and added to the RecyclerView in each onViewCreated; onDetach
     * removes its link back to this fragment.
     */
    private EndlessScrollListener scrollListener;
    LinearLayoutManager layoutManager;

    /**
     * Adapter position where prepareRequestItem inserts its next offer; it is reset to 0 together
     * with offset wherever the first page is requested again.
     */
    private int itemCount = 0;
    /**
     * True from getRequests until a success or error callback; exposed to the scroll listener
     * through isLoading.
     */
    private boolean loading = false;
    /**
     * Starts true and takes the server's next flag from each non-null page; exposed through
     * hasNext.
     */
    private boolean hasMore = true;

    private int type;
    /**
     * Offset sent with each request, set by onLoadMore and reset to 0 for a first page; a value of
     * 0 or below also makes onRequestSuccess drop the old items.
     */
    private int offset = 0;
    private int categoryId = 0;
    private String url;
    private String title;

    /**
     * The adapter is built in onCreate around this same list instance, so each change here is
     * followed by a notify call on the adapter.
     */
    private List<Offers.Offer> offers;
    private OfferListAdapter<Offers.Offer> adapter;
    /**
     * Own store read from the local database in onCreate; when it is null or its id is not
     * positive, the add button is hidden.
     */
    private Store store;

    /**
     * When nested, the add-offer activity is started from the parent, so the result is delivered
     * to the parent fragment's onActivityResult.
     */
    private Fragment getParentOrSelf(){

        Fragment parent = getParentFragment();
        if (parent != null){
            return parent;
        }

        return this;
    }

    /**
     * With a null bundle no arguments are set, and onCreate keeps the defaults: type 0, null url
     * and null title.
     */
    public static OffersListFragment newInstance(Bundle args) {
        OffersListFragment fragment = new OffersListFragment();
        if (args != null){
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Builds a GET request for 20 items at the current offset, adding category_id only for a
     * positive category, and passes it to startRequest; the reply comes back through
     * onRequestSuccess or onRequestError.
     */
    public void getRequests(){

        loading = true;

        RequestBuilder requestsBuilder = new RequestBuilder(Request.Method.GET, "JSON");
        requestsBuilder.setLimit(20);
        requestsBuilder.setOffset(offset);
        if (categoryId > 0){
            requestsBuilder.addGetParam("category_id", String.valueOf(categoryId));
        }
        requestsBuilder.build(url);

        startRequest(requestsBuilder);
    }

    @Override
    public boolean hasNext() {
        return hasMore;
    }

    /**
     * Expects the first child of progressBar to be a ContentLoadingProgressBar.
     */
    public void hideProgressBar()
    {
        progressBar.setVisibility(View.GONE);
        ((ContentLoadingProgressBar) progressBar.getChildAt(0)).hide();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results with RESULT_OK and non-null data are handled.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Mode Default
            if (requestCode == 103 && type == StatusCodes.MODE_DEFAULT) {
                categoryId = data.getIntExtra("category_id", 0);
                itemCount = 0;
                offset = 0;
                getRequests();
                showProgressBar();
            }
            // Mode Alternate
            if (requestCode == 0 && type == StatusCodes.MODE_ALTERNATE) {
                itemCount = 0;
                offset = 0;
                getRequests();
                // Open New Offer
                Offers.Offer offer = (Offers.Offer) data.getSerializableExtra("offer");
                startOfferActivity(offer);
            }
        }
    }

    @OnClick(R.id.add_offer)
    public void onAddOffer(View v){
        getParentOrSelf()
                .startActivityForResult(new Intent(getActivity(), OfferAddActivity.class), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
            title = args.getString("title");
            url = args.getString("url");
        }

        scrollListener = new EndlessScrollListener(this);
        offers = new ArrayList<>();
        adapter = new OfferListAdapter<>(offers);
        adapter.setType(type);
        store = new StoreDB(SpotApplication.databaseHelper).get();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offers_list, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (adapter != null)
            adapter.setCallback(null);
        if (scrollListener != null)
            scrollListener.removeListener();
        if (mRecyclerView != null)
            mRecyclerView.removeOnScrollListener(scrollListener);
    }

    /**
     * Called by the scroll listener with the next offset; shows the adapter's footer spinner and
     * requests that page, which is appended unless the offset is 0 or below.
     */
    @Override
    public void onLoadMore(RecyclerView recyclerView, int offset) {
        this.offset = offset;
        ((OfferListAdapter) recyclerView.getAdapter()).progressBar(true);
        getRequests();
    }

    @Override
    public void onOfferSelected(int position, int status) {
        // The position indexes this fragment's offers list, which is the same list the adapter
        // shows.
        startOfferActivity(offers.get(position));
    }

    @Override
    protected boolean onProgressCreate(int mode) {
        // Ignores the requested mode and always passes 4 to the base class.
        return super.onProgressCreate(4);
    }

    /**
     * Reached by swipe refresh and by a STEP_OTHER sync; resetting itemCount and offset makes the
     * next successful page replace the list from position 0.
     */
    @Override
    public void onRefresh() {
        itemCount = 0;
        offset = 0;
        getRequests();
    }

    @Override
    public void onRequestError(RequestResult requestResult, String error) {
        super.onRequestError(requestResult, error);

        // The list keeps its current items, and clearing loading lets the scroll listener request
        // again.
        this.error.setVisibility(View.VISIBLE);

        hideProgressBar();
        mSwipeRefreshLayout.setRefreshing(false);
        adapter.progressBar(false);

        loading = false;
    }

    @Override
    public void onRequestSuccess(RequestResult result) {
        super.onRequestSuccess(result);

        error.setVisibility(View.GONE);

        hideProgressBar();
        mSwipeRefreshLayout.setRefreshing(false);
        adapter.progressBar(false);

        // This local shares its name with the field, so the list is reached through this.offers
        // below.
        Offers offers = result.getFromModel(Offers.class);

        // A null model leaves the list and hasMore unchanged. Any other page updates hasMore; at
        // offset 0 or below it also clears the old items first.
        if (offers != null && offers.offers.size() > 0) {
            hasMore = offers.next;
            if (offset <= 0) {
                this.offers.clear();
                adapter.notifyDataSetChanged();
            }
            // Example: a first page of 20 offers with next true, at offset 0, clears the list,
            // inserts the offers at positions 0 to 19 and leaves hasMore true.
            prepareRequestItem(offers);
        }
        else if (offers != null && offers.offers.size() <= 0){
            // An empty page still updates hasMore, so an empty first page leaves an empty list on
            // screen.
            hasMore = offers.next;
            if (offset <= 0) {
                this.offers.clear();
                adapter.notifyDataSetChanged();
            }
        }

        loading = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (type == StatusCodes.MODE_DEFAULT){
            SpotApplication.sendAnalytics(getString(R.string.analytics_offers), getString(R.string.analytics_offers_all));
        }
        else if (type == StatusCodes.MODE_ALTERNATE){
            SpotApplication.sendAnalytics(getString(R.string.analytics_offers), getString(R.string.analytics_offers_me));
        }
    }

    /**
     * The scroll listener's bottom and top callbacks show and hide the add button through
     * ViewUtils.
     */
    @Override
    public void onScrollBottom() {
        ViewUtils.showFloatingActionButton(addOffer);
    }

    @Override
    public void onScrollTop() {
        ViewUtils.hideFloatingActionButton(addOffer);
    }

    @Override
    public void onSync(SyncStatus status){
        super.onSync(status);
        // Of all sync steps, only STEP_OTHER reloads the list.
        if (status.step == SyncService.STEP_OTHER){
            onRefresh();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Returns before binding when there is no activity or view, because the layout manager and
        // the divider need the activity as context.
        if (getActivity() == null || view == null){
            return;
        }

        ButterKnife.bind(this, view);
        // Define add_offer visibility
        if (store != null && store.id > 0){
            addOffer.setVisibility(View.VISIBLE);
        }
        else {
            addOffer.setVisibility(View.GONE);
        }

        // Callbacks
        adapter.setCallback(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        int color = getResources().getColor(R.color.divider);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        // Tells RecyclerView that adapter changes do not alter its own size, so item inserts skip
        // a full relayout.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mRecyclerView.addItemDecoration(
                new DividerBuilder(getActivity())
                        .color(color)
                        .size(1).build()
        );

        // The one listener created in onCreate is added to each new RecyclerView.
        mRecyclerView.addOnScrollListener(scrollListener);

        // Every new view reloads the list from the first page.
        itemCount = 0;
        offset = 0;
        showProgressBar();
        getRequests();
    }

    /**
     * For each offer, formats created_at, fills mode defaults, appends the offer and notifies an
     * insert at itemCount, then advances itemCount. Example: with 20 items shown, the first offer
     * of the next page goes to position 20.
     */
    public void prepareRequestItem(Offers offers){
        for (Offers.Offer offer : offers.offers) {
            offer.created_at_formatted = DateHelper.getInstance(offer.created_at).getFormatDateTime(getActivity());
            // Fill in own store data for offers that come without a store
            if (type == StatusCodes.MODE_ALTERNATE && offer.store == null && this.store != null) {
                // A fresh Store receives copies of five fields, so the offer does not share the
                // fragment's own Store instance.
                offer.store = new Store();
                offer.store.id = this.store.id;
                offer.store.name = this.store.name;
                offer.store.phone_numbers = this.store.phone_numbers;
                offer.store.address = this.store.address;
                offer.store.location_id = this.store.location_id;
            }
            // Prepare default state
            if (type == StatusCodes.MODE_DEFAULT) {
                // In default mode, any state sent by the server is replaced with "active".
                offer.state = "active";
            }
            this.offers.add(offer);
            adapter.notifyItemInserted(itemCount);
            itemCount++;
        }
    }

    public void showProgressBar()
    {
        progressBar.setVisibility(View.VISIBLE);
        ((ContentLoadingProgressBar) progressBar.getChildAt(0)).show();
    }

    /**
     * Opens OfferActivity with the offer and url "offers"; when the offer's store id matches the
     * own store id, is_mine is set and the second putExtra replaces url with "me/offers".
     */
    public void startOfferActivity(Offers.Offer offer){

        if (offer == null)
            return;

        Intent intent = new Intent(getActivity(), OfferActivity.class);
        intent.putExtra("url", "offers");
        intent.putExtra("offer", offer);
        // Own offer
        if (offer.store != null && store != null && offer.store.id == store.id){
            intent.putExtra("is_mine", true);
            intent.putExtra("url", "me/offers");
        }
        startActivity(intent);
    }
}
