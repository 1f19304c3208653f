/*
 * Shows one offer on screen and lets its owner disable or prolong it. The offer, an ownership flag
 * and a base URL arrive as fragment arguments. onViewCreated draws the passed offer at once
 * through bindViews and bindNotice, then getOffer requests a fresh copy, and onRequestSuccess
 * redraws the same views from the answer. A successful disable request (action id 2) starts a
 * sync, and so does a successful prolong in OfferAddActivity; a sync reporting STEP_OTHER calls
 * onRefresh, which fetches the offer again. The status banner is data-bound through noticeHolder
 * and appears only for the owner's offers.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;

import java.util.HashMap;

import uz.asdgroup.spot.FragmentOfferBinding;
import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.controllers.activities.OfferAddActivity;
import uz.asdgroup.spot.components.customtabs.CustomTabsHelper;
import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.managers.services.RequestResult;
import uz.asdgroup.spot.managers.services.SyncService;
import uz.asdgroup.spot.managers.services.SyncStatus;
import uz.asdgroup.spot.storage.banner.BannerViewModel;
import uz.asdgroup.spot.storage.models.Offers;
import uz.asdgroup.spot.storage.models.options.OptionComponents;
import uz.asdgroup.spot.storage.sqlite.LocationsDB;
import uz.asdgroup.spot.utils.AppUtils;
import uz.asdgroup.spot.utils.DateHelper;
import uz.asdgroup.spot.utils.ViewUtils;
import uz.asdgroup.spot.views.widgets.CustomDialog;

public class OfferFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = OfferFragment.class.getSimpleName();

    @Bind(R.id.date)
    TextView date;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.description)
    TextView description;
    @Bind(R.id.url_title) TextView url_title;
    @Bind(R.id.url)
    TextView url;
    @Bind(R.id.phone)
    ViewGroup phone;
    @Bind(R.id.district)
    ViewGroup district;
    @Bind(R.id.preview)
    ImageView preview;
    @Bind(R.id.progressBar)
    ViewGroup progressBar;
    @Bind(R.id.error)
    ViewGroup error;

    @Bind(R.id.store_name)
    TextView store_name;

    @Bind(R.id.notice)
    ViewGroup notice;
    @Bind(R.id.icon)
    TextView noticeIco;
    @Bind(R.id.notice_action)
    TextView noticeAction;

    @Bind(R.id.refresh)
    SwipeRefreshLayout refreshLayout;

    /**
     * isMine, offer and offerUrl come from the arguments in onCreate. offer is later replaced by
     * each newer copy that bindViews accepts.
     */
    private boolean isMine = false;
    private Offers.Offer offer;
    private String offerUrl;
    /**
     * locations is read once in onCreate and used by bindViews to find the store's district by
     * location_id.
     */
    OptionComponents.Locations locations;
    LocationsDB locationsDb;
    /**
     * noticeHolder is the data binding of the root view; its BannerViewModel drives the status
     * banner that bindNotice fills.
     */
    FragmentOfferBinding noticeHolder;
    /**
     * customTabs is created in onCreateView and connected to the activity between onStart and
     * onStop; clickUrl opens links through it.
     */
    CustomTabsHelper customTabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        locationsDb = new LocationsDB(SpotApplication.databaseHelper);
        locations = locationsDb.get();

        // Without arguments, offer and offerUrl stay null and isMine stays false, so no content is
        // drawn and no request is sent.
        Bundle bundle = getArguments();
        if (bundle != null) {
            offer = (Offers.Offer) bundle.getSerializable("offer");
            isMine = bundle.getBoolean("is_mine", false);
            offerUrl = bundle.getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requestActive = false;
        customTabs = new CustomTabsHelper();
        return inflater.inflate(R.layout.fragment_offer, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The service is bound only while the fragment is attached to an activity.
        if (isAdded()) {
            customTabs.bindCustomTabsService(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isAdded()) {
            customTabs.unbindCustomTabsService(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        // View fields are not unbound here. They stay set until onDestroy, or until the next
        // onViewCreated unbinds and rebinds them.
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume logs the offer title under the offers analytics category.
        if (offer != null) {
            SpotApplication.sendAnalytics(getString(R.string.analytics_offers), offer.title);
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        if (getActivity() == null || rootView == null) {
            return;
        }

        // Unbinding first drops any earlier binding, so a recreated view replaces the old view
        // references instead of being bound twice.
        ButterKnife.unbind(this);
        ButterKnife.bind(this, rootView);

        // A fresh, empty BannerViewModel is set before any offer is known, so the banner starts
        // from the model's defaults.
        noticeHolder = FragmentOfferBinding.bind(rootView);
        noticeHolder.setNotice(new BannerViewModel());

        refreshLayout.setRefreshing(false);
        // Pulling to refresh calls onRefresh, which reloads the offer.
        refreshLayout.setOnRefreshListener(this);

        // The offer passed in is shown at once, then a fresh copy is requested. Its answer hides
        // progressBar again.
        if (offer != null && offer.id > 0) {
            setTitle(offer.title);
            bindViews(offer);
            bindNotice(offer);

            getOffer(isMine);
            ViewUtils.visible(progressBar);
        }
    }

    @OnClick({R.id.url_title, R.id.url})
    public void clickUrl() {
        // Relies on offer being set. The url views appear only when bindViews saw a non-empty
        // offer.url.
        AppUtils.openBrowser(customTabs, getActivity(), offer.url);
    }

    /**
     * Draws an offer only when it is non-null with a positive id, and only then adopts it as
     * this.offer; a rejected offer leaves the screen and the field untouched. The date, image, url
     * and store parts are only written or shown, never cleared or hidden. A newer copy that lacks
     * one of them therefore keeps what an earlier copy displayed.
     */
    public void bindViews(Offers.Offer offer) {
        if (offer != null && offer.id > 0) {
            this.offer = offer;

            ViewUtils.setText(title, offer.title);
            ViewUtils.setText(description, offer.description);
            if (offer.created_at != null) {
                ViewUtils.setText(date, DateHelper.getInstance(offer.created_at).getFormatLong(getActivity()));
            }

            if (offer.image != null && offer.image.medium != null) {
                preview.setBackgroundColor(getResources().getColor(R.color.background_gray));
                // The preview is sized to the medium image's width and height, with a gray
                // background set before the picture is loaded into it.
                ViewUtils.resizeView(preview, offer.image.medium.width, offer.image.medium.height);
                ViewUtils.setBackgroundPicasso(preview, offer.image.medium.url, null);
            }

            if (!TextUtils.isEmpty(offer.url)) {
                ViewUtils.visible(url_title, url);
                ViewUtils.setText(url, offer.url);
            }

            if (offer.store != null) {
                ViewUtils.visible(store_name, phone, district);
                ViewUtils.setText(store_name, offer.store.name);
                // The first phone number is shown; a store without one leaves the phone text as it
                // was. The phone and district rows hold their text in child 1.
                if (offer.store.phone_numbers.length > 0) {
                    ViewUtils.setText((TextView) phone.getChildAt(1), AppUtils.phoneFormat(offer.store.phone_numbers[0]));
                }

                // The district name comes from the stored location tree entry that matches the
                // store's location_id, in the app's current language. With no match, the district
                // text stays as it was.
                OptionComponents.Trees trees = locationsDb.searchById(offer.store.location_id, locations.trees);
                if (trees != null) {
                    ViewUtils.setText((TextView) district.getChildAt(1), trees.getName(SpotApplication.getLang()));
                }
            }
        }
    }

    /**
     * Fills the status banner only for the owner's offers that carry a state. A new
     * BannerViewModel replaces the old one first, so values from an earlier state never carry
     * over. A state other than the five handled here leaves the fresh model's defaults.
     */
    public void bindNotice(Offers.Offer offer) {
        if (offer.state == null || !isMine) {
            return;
        }

        noticeHolder.setNotice(new BannerViewModel());
        BannerViewModel notice = noticeHolder.getNotice();

        if ("active".equals(offer.state)) {
            notice.setIco("\uf046");
            notice.setTitle(getString(R.string.active));
            // The active description embeds the expiry date as formatted by DateHelper.
            notice.setDescription(getString(R.string.active_desc, DateHelper.getInstance(offer.expired_at).getOffer()));
            notice.setBackgroundColor(Color.parseColor("#e8f6e5"));
            notice.setIcoColor(Color.parseColor("#1ea800"));
            notice.setIsVisible(true);
            notice.setShowEnableAction(true);
            // Only the active state turns on the prolong action; the other states leave that flag
            // at the new model's default.
            notice.setShowProlongAction(true);
        } else if ("disabled".equals(offer.state)) {
            notice.setIco("\uf204");
            notice.setTitle(getString(R.string.disabled));
            notice.setDescription(getString(R.string.disabled_desc));
            notice.setBackgroundColor(Color.parseColor("#e4e4e4"));
            notice.setIcoColor(Color.parseColor("#969696"));
            notice.setIsVisible(true);
            notice.setShowEnableAction(false);
        } else if ("expired".equals(offer.state)) {
            notice.setIco("\uf046");
            notice.setTitle(getString(R.string.expired));
            // The expired description embeds the creation date and then the expiry date.
            notice.setDescription(getString(R.string.expired_desc, DateHelper.getInstance(offer.created_at).getOffer(), DateHelper.getInstance(offer.expired_at).getOffer()));
            notice.setBackgroundColor(Color.parseColor("#e4e4e4"));
            notice.setIcoColor(Color.parseColor("#969696"));
            notice.setIsVisible(true);
            notice.setShowEnableAction(false);
        } else if ("blocked".equals(offer.state)) {
            notice.setIco("\uf071");
            notice.setTitle(getString(R.string.blocked));
            notice.setDescription(getString(R.string.blocked_desc));

            // A non-empty moderator report replaces the default blocked description.
            if (!TextUtils.isEmpty(offer.moderator_report)) {
                notice.setDescription(offer.moderator_report);
            }

            notice.setBackgroundColor(Color.parseColor("#ffe0e3"));
            notice.setIcoColor(Color.parseColor("#fe162a"));
            notice.setIsVisible(true);
            notice.setShowEnableAction(false);
        } else if ("moderation".equals(offer.state)) {
            notice.setIco("\uf253");
            notice.setTitle(getString(R.string.moderation));
            notice.setDescription(getString(R.string.moderation_desc));
            notice.setBackgroundColor(Color.parseColor("#fff5dd"));
            notice.setIcoColor(Color.parseColor("#ffb100"));
            notice.setIsVisible(true);
            notice.setShowEnableAction(false);
        }
    }

    /**
     * Whichever of the three views was tapped, the dialog uses the phone row's text: the result of
     * getOnlyDigits on child 1, with a leading "+" added.
     */
    @OnClick({R.id.phone, R.id.store_name, R.id.district})
    public void onPhoneClick(View view) {
        if (phone != null) {
            String phone = ((TextView)this.phone.getChildAt(1)).getText().toString();
            CustomDialog.buildPhone(getActivity(), "+".concat(AppUtils.getOnlyDigits(phone)));
        }
    }

    /**
     * Requests the current offer as JSON with a GET built from offerUrl and the offer id. Nothing
     * is sent unless both are present.
     */
    public void getOffer(boolean isMine) {
        if (offer != null && offerUrl != null) {
            RequestBuilder requestBuilder = new RequestBuilder(Request.Method.GET, "JSON");
            requestBuilder.build(offerUrl, String.valueOf(offer.id));

            // action 1: load a single offer
            requestBuilder.setActionId(1);
            startRequest(requestBuilder);
        }
    }

    // region DisableOffer

    @OnClick(R.id.notice_action)
    public void disabledOffer() {
        // The swipe spinner is started through a posted runnable before the disable request goes
        // out; onRequestSuccess or onRequestError stops it.
        showSwipePreload(refreshLayout);

        disableOffer();
    }

    public void disableOffer() {
        if (this.offer != null && offerUrl != null) {
            HashMap map = new HashMap<>();
            map.put("state", "disabled");

            RequestBuilder requestBuilder = new RequestBuilder(Request.Method.POST, "JSON");
            // The request goes out as a POST with an X-HTTP-Method-Override header naming PATCH,
            // and its JSON body sets state to disabled.
            requestBuilder.getHeaders().put("X-HTTP-Method-Override", "PATCH");
            requestBuilder.build(offerUrl, String.valueOf(this.offer.id));

            // action 2: disable the offer
            requestBuilder.setActionId(2);
            requestBuilder.addParamsJson(map);
            startRequest(requestBuilder);
        }
    }

    // endregion

    // region ProlongOffer

    private final int codeOne = 1;
    private final int codeTwo = 2;
    /**
     * prolongRequestCode is a compile-time constant, which lets it serve as a case label in
     * onActivityResult.
     */
    private final int prolongRequestCode = 3;

    @OnClick(R.id.notice_prolong)
    public void prolongOffer() {
        // Only the owner can prolong. The editor receives the offer, the ownership flag, a prolong
        // flag and the own-offers URL.
        if (offer == null || !isMine) {
            return;
        }

        Intent intent = new Intent(getActivity(), OfferAddActivity.class);
        intent.putExtra("offer", offer);
        intent.putExtra("is_mine", isMine);
        intent.putExtra("is_prolong", true);
        intent.putExtra("url", "me/offers");
        startActivityForResult(intent, prolongRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case prolongRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    // A successful prolong starts a STEP_OTHER sync, and onSync answers that step
                    // by reloading the offer.
                    AppUtils.synchronize(getActivity(), new SyncStatus(SyncService.STEP_OTHER));
                }
                break;
        }
    }

    // endregion

    @Override
    protected boolean onProgressCreate(int mode) {
        // The mode passed in is always replaced by 4.
        mode = 4;
        return super.onProgressCreate(mode);
    }

    @Override
    public void onRequestError(RequestResult result, String message) {
        super.onRequestError(result, message);
        // The swipe spinner stops, progressBar hides and the error view appears.
        refreshLayout.setRefreshing(false);

        ViewUtils.visible(error);
        ViewUtils.gone(progressBar);
    }

    @Override
    public void onRequestSuccess(RequestResult result) {
        // Both the initial load and the disable answer redraw the screen when the result parses to
        // an offer with a positive id.
        super.onRequestSuccess(result);
        refreshLayout.setRefreshing(false);

        ViewUtils.gone(error);
        ViewUtils.gone(progressBar);

        Offers.Offer model = result.getFromModel(Offers.Offer.class);
        if (model != null && model.id > 0) {
            setTitle(model.title);

            bindViews(model);
            bindNotice(model);
        }

        switch (result.actionId) {
            // the offer was disabled
            case 2:
                // After a disable, a STEP_OTHER sync runs. Its onSync callback triggers onRefresh,
                // so the offer is fetched again with action id 1.
                AppUtils.synchronize(getActivity(), new SyncStatus(SyncService.STEP_OTHER));
                break;
        }
    }

    @Override
    public void onSync(SyncStatus syncStatus) {
        super.onSync(syncStatus);

        // Syncs of other steps are ignored here.
        if (syncStatus.step == SyncService.STEP_OTHER) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        getOffer(isMine);
    }

    public void showSwipePreload(final SwipeRefreshLayout layout) {
        if (layout != null) {
            // Posting defers the runnable to the layout's message queue, so it runs after the
            // current work on the main thread. A null layout does nothing.
            layout.post(new OfferRefreshRunnable(this, layout));
        }
    }
}
