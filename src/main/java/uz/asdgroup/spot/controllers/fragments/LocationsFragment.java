/*
 * Lets the user pick a city, district and market from a location tree held in a local database,
 * and returns the chosen node's id to the calling activity. Tapping a row opens a CustomDialog
 * list built from that level's adapter. Picking an item records it as the selection and rebuilds
 * the next level's adapter. selectLocation then climbs parent_id links so the ancestors' rows show
 * their names too. The Done item sets RESULT_OK with "location_id" and finishes, and does nothing
 * while no location is selected. An incoming "location_id" argument preselects a node; otherwise
 * the first city is selected.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.storage.models.options.OptionComponents;
import uz.asdgroup.spot.storage.sqlite.LocationsDB;
import uz.asdgroup.spot.views.adapters.LocationAdapter;
import uz.asdgroup.spot.views.widgets.CustomDialog;

public class LocationsFragment extends BaseFragment implements CustomDialog.Callback {

    @Bind(R.id.city)
    ViewGroup city;
    @Bind(R.id.market)
    ViewGroup market;
    @Bind(R.id.district)
    ViewGroup district;

    LocationsDB database;
    List<OptionComponents.Trees> trees;
    ArrayAdapter<OptionComponents.Trees> cityAdapter, districtAdapter, marketAdapter;
    CustomDialog dialog;
    OptionComponents.Trees selectedTrees;
    /**
     * These keys are compared with each node's type and passed to the database as the level to
     * search.
     */
    final String cityKey = "city", marketKey = "market", districtKey = "district";
    final int levelCount = 2;

    /**
     * Each call builds a new adapter over a new list that the database fills from the whole tree
     * list. When database is null, the adapter stays empty. Callers replace their adapter field
     * with the result, so older adapters are dropped.
     */
    public ArrayAdapter<OptionComponents.Trees> getAdapter(String type, int parent) {
        List<OptionComponents.Trees> data = new ArrayList<>();
        LocationAdapter locationAdapter = new LocationAdapter(getActivity(), data, getLang());
        if (database != null) {
            database.searchBy(type, parent, trees, data);
            locationAdapter.notifyDataSetChanged();
        }
        return locationAdapter;
    }

    @SuppressWarnings("unused")
    @OnClick({R.id.city, R.id.district, R.id.market})
    public void onClick(View view) {
        String title = null;
        ArrayAdapter<OptionComponents.Trees> adapter = null;
        switch (view.getId()) {
            case R.id.city:
                title = getString(R.string.select_city);
                adapter = cityAdapter;
                break;
            case R.id.district:
                title = getString(R.string.select_district);
                adapter = districtAdapter;
                break;
            case R.id.market:
                title = getString(R.string.select_market);
                adapter = marketAdapter;
                break;
        }

        // title is set only together with an adapter, so the short-circuit keeps a null adapter
        // from being read. A level with no entries opens no dialog.
        if (title != null && adapter.getCount() > 0) {
            // The clicked view's id travels with the dialog, which is how onDialogResult knows
            // which level was picked.
            dialog.setId(view.getId()).setTitle(title).setCallback(this).buildList(adapter);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        database = new LocationsDB(SpotApplication.databaseHelper);

        OptionComponents.Locations options = database.get();
        trees = options != null ? options.trees : null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        enableOptionButton(R.id.done, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_locations, container, false);

        setTitle(getString(R.string.select_location));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view fields are released only after the superclass has finished destroying the
        // fragment.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The first null field, such as trees when nothing was stored, ends the block through the
        // catch and leaves the later steps undone.
        try {
            database = null;
            trees.clear();
            cityAdapter.clear();
            districtAdapter.clear();
            marketAdapter.clear();
            dialog.setCallback(null);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public void onDialogResult(String key, CustomDialog.Data data) {
        switch (key) {
            // Only list picks are handled; other dialog keys are ignored.
            case "list":

                data.dialog.dismiss();

                // selectLocation re-titles only the picked node and its ancestors, so all rows are
                // cleared first. For example, picking a new city blanks the old district and
                // market names.
                resetTitles(city, district, market);

                if (data.id == R.id.city) {
                    selectLocation(cityAdapter.getItem(data.position), false);
                    // The market list goes back to the parent -1 query, replacing any list built
                    // earlier from a previously picked district.
                    marketAdapter = getAdapter(marketKey, -1);
                } else if (data.id == R.id.district) {
                    selectLocation(districtAdapter.getItem(data.position), false);
                } else if (data.id == R.id.market) {
                    selectLocation(marketAdapter.getItem(data.position), false);
                }

            break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.done: {
                if (selectedTrees != null) {
                    Intent intent = new Intent();
                    // The id is returned under the same key this fragment reads from its
                    // arguments.
                    intent.putExtra("location_id", selectedTrees.id);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
                break;
            }
            default:
                break;
        }

        // Every menu item is reported as consumed, including those handled nowhere here.
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // This retained fragment comes back after a rotation without onCreate, but onDetach
        // dropped the database and cleared the tree, so both are read again.
        if (database == null) {
            database = new LocationsDB(SpotApplication.databaseHelper);
            OptionComponents.Locations options = database.get();
            trees = options != null ? options.trees : null;
        }

        dialog = new CustomDialog(getActivity());

        // Each level starts from the parent -1 query; picks later narrow the district and market
        // lists.
        cityAdapter = getAdapter(cityKey, -1);
        districtAdapter = getAdapter(districtKey, -1);
        marketAdapter = getAdapter(marketKey, -1);

        OptionComponents.Trees selected = null;

        Bundle args = getArguments();
        if (args != null) {
            // getInt gives 0 when the key is absent.
            int id = args.getInt("location_id");

            selected = database.searchById(id, trees);
        }

        // The order of choice is the argument's node if found, then the first city, then null,
        // which selectLocation ignores. For example, if id 17 is not found and three cities exist,
        // the first city is chosen.
        selectLocation(cityAdapter.getCount() > 0 && selected == null ? cityAdapter.getItem(0) : selected, false);
    }

    public void resetTitles(ViewGroup ... viewGroups) {
        for (ViewGroup group : viewGroups) {
            ((TextView) group.getChildAt(1)).setText(getString(R.string.not_selected));
        }
    }

    /**
     * With parentSelection true, the row title and child adapter are updated but the recorded
     * selection is kept. The recursion stops at a parent_id of 0 or below, or when the parent
     * lookup returns null. A node whose type matches no key gets no title but is still climbed
     * past.
     */
    public void selectLocation(OptionComponents.Trees trees, Boolean parentSelection) {
        if (trees != null) {

            if (!parentSelection) {
                selectedTrees = trees;
            }

            // The parameter trees shadows the field; this.trees is the full list used for lookups.
            if (cityKey.equals(trees.type)) {
                setLocationTitle(city, trees.getName(getLang()));

                districtAdapter = getAdapter(trees.type, trees.id);
            } else if (districtKey.equals(trees.type)) {
                setLocationTitle(district, trees.getName(getLang()));

                marketAdapter = getAdapter(trees.type, trees.id);
            } else if (marketKey.equals(trees.type)) {
                setLocationTitle(market, trees.getName(getLang()));
            }

            // Walk up the hierarchy so the parent locations are shown too
            if (this.trees != null && trees.parent_id > 0) {
                selectLocation(database.searchById(trees.parent_id, this.trees), true);
            }

        }
    }

    public void setLocationTitle(ViewGroup view, String name) {
        ((TextView) view.getChildAt(1)).setText(name);
    }

}
