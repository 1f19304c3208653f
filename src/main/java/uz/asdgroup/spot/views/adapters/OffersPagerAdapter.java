/*
 * Feeds a ViewPager one OffersListFragment per tab, passing that tab's title, type and url in the
 * fragment's arguments bundle. The three lists are indexed in parallel, so entry i of each
 * describes page i. The chained setters must all be called before the pager queries the adapter.
 */
package uz.asdgroup.spot.views.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import uz.asdgroup.spot.controllers.fragments.OffersListFragment;

public class OffersPagerAdapter extends FragmentPagerAdapter {

    private List<String> tabs;
    private List<Integer> types;
    private List<String> urls;

    public OffersPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        // The page count comes from tabs alone, so types and urls need at least as many entries as
        // tabs.
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putString("title", this.tabs.get(position));
        args.putInt("type", this.types.get(position));
        args.putString("url", this.urls.get(position));
        return OffersListFragment.newInstance(args);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position);
    }

    public OffersPagerAdapter setTabs(List<String> tabs) {
        this.tabs = tabs;
        return this;
    }

    public OffersPagerAdapter setTypes(List<Integer> types) {
        this.types = types;
        return this;
    }

    public OffersPagerAdapter setUrls(List<String> urls) {
        this.urls = urls;
        return this;
    }

}
