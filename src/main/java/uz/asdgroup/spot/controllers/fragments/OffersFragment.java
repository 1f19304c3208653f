/*
 * Shows offer lists as swipeable tabs: one tab of all offers and, when the stored user record has
 * a store, a second tab of the user's own offers. onViewCreated fills three parallel lists of
 * titles, modes and URLs and hands them to a pager adapter built on the child fragment manager.
 * currentPage, updated in onPageSelected, decides through onCreateOptionsMenu whether the sort
 * button is enabled. Activity results are forwarded to the child fragments.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.constants.StatusCodes;
import uz.asdgroup.spot.controllers.activities.CategoriesListActivity;
import uz.asdgroup.spot.storage.sqlite.UserDB;
import uz.asdgroup.spot.views.adapters.OffersPagerAdapter;

public class OffersFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private static final String TAG = OffersFragment.class.getSimpleName();

    @Bind(R.id.pager)
    ViewPager tabsViewPager;
    @Bind(R.id.tabs)
    TabLayout mTabs;
    @Bind(R.id.offer_container)
    ViewGroup offerContainer;

    private OffersPagerAdapter pagerAdapter;

    /**
     * Arguments are attached only when given; null leaves the fragment without any.
     */
    public static OffersFragment newInstance(Bundle args) {
        OffersFragment fragment = new OffersFragment();

        if (args != null) {
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created once per fragment on the child fragment manager, so each
        // recreated view reuses it with freshly set lists.
        pagerAdapter = new OffersPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requestActive = false;
        setTitle(getString(R.string.offers));

        return inflater.inflate(R.layout.fragment_offers, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        if (getActivity() == null || rootView == null) {
            return;
        }

        ButterKnife.unbind(this);
        ButterKnife.bind(this, rootView);

        currentPage = 0;

        // The three lists are parallel. Index 0 is the all-offers tab in MODE_DEFAULT at "offers",
        // and index 1 is the own-offers tab in MODE_ALTERNATE at "me/offers".
        List<String> tabs = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        List<String> urls = new ArrayList<>();

        tabs.add(getString(R.string.offers_last));
        types.add(StatusCodes.MODE_DEFAULT);
        urls.add("offers");

        UserDB userDb = new UserDB(SpotApplication.databaseHelper);
        // A missing user record counts as having no store, so only one tab is shown.
        boolean hasStore = userDb.get() != null && userDb.get().has_store;
        if (hasStore) {
            tabs.add(getString(R.string.offers_mine));
            types.add(StatusCodes.MODE_ALTERNATE);
            urls.add("me/offers");
        }

        pagerAdapter.setTypes(types);
        pagerAdapter.setTabs(tabs);
        pagerAdapter.setUrls(urls);

        tabsViewPager.setAdapter(pagerAdapter);

        tabsViewPager.setCurrentItem(0);
        // Removing before adding keeps the listener registered once when the view is created
        // again.
        tabsViewPager.removeOnPageChangeListener(this);
        tabsViewPager.addOnPageChangeListener(this);
        // The tabs are linked after the adapter is set, so they are built from the adapter's
        // pages.
        mTabs.setupWithViewPager(tabsViewPager);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Sort is enabled only on the first tab. onPageSelected and onDestroyView invalidate the
        // menu so that this runs again.
        if (currentPage == 0) {
            enableOptionButton(R.id.sort, menu);
        } else {
            disableOptionButton(R.id.sort, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sort:
                Intent intent = new Intent(getActivity(), CategoriesListActivity.class);
                intent.putExtra("show_all_item", true);
                // Request code 103. The result reaches the child fragments through
                // onActivityResult.
                startActivityForResult(intent, 103);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // -1 matches no tab, so a menu rebuilt after this point disables sort.
        currentPage = -1;
        getActivity().invalidateOptionsMenu();
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        if (tabsViewPager != null) {
            tabsViewPager.removeOnPageChangeListener(this);
        }

        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callOnActivityResultOnChildFragments(this, requestCode, resultCode, data);
    }

    /**
     * Passes a result to each child fragment that is present and neither detached nor being
     * removed; null entries in the list are skipped.
     */
    public static void callOnActivityResultOnChildFragments(Fragment fragment,
                                                            int requestCode,
                                                            int resultCode, Intent data) {
        FragmentManager childFragmentManager = fragment.getChildFragmentManager();
        if (childFragmentManager != null) {
            List<Fragment> childFragments = childFragmentManager.getFragments();
            if (childFragments != null) {
                for (Fragment childFragment : childFragments) {
                    if (childFragment == null
                            || childFragment.isDetached() || childFragment.isRemoving()) {
                        continue;
                    }
                    childFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    //PageOnChangeListener
    private int currentPage = 0;
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageSelected(int position) {
        // currentPage feeds onCreateOptionsMenu, and invalidating the menu makes the sort button
        // follow the selected tab.
        currentPage = position;
        getActivity().invalidateOptionsMenu();

        final TabLayout.Tab tab = mTabs.getTabAt(position);
        if (tab != null) {
            tab.select();
        }

        // Analytics are sent only for positions 0 and 1, the two tabs this fragment can create.
        if (position == 0) {
            SpotApplication.sendAnalytics(getString(R.string.analytics_offers), getString(R.string.analytics_offers_all));
        } else if (position == 1) {
            SpotApplication.sendAnalytics(getString(R.string.analytics_offers), getString(R.string.analytics_offers_me));
        }
    }
}
