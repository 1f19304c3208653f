/*
 * Shows one level of a category tree, parsed from a JSON string in the arguments, and reports taps
 * back to CategoriesListActivity. onViewCreated builds the adapter over the shared items list. It
 * then reads list, parent_id, by_ids and show_all_item and calls setItems, which fills items
 * either from an explicit id list or from the children of parentId. A tap passes the item's id and
 * whether it has no children, so the activity can choose between opening a deeper level and
 * finishing.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.controllers.activities.CategoriesListActivity;
import uz.asdgroup.spot.storage.models.options.OptionComponents;
import uz.asdgroup.spot.storage.sqlite.CategoriesDB;
import uz.asdgroup.spot.utils.AppUtils;
import uz.asdgroup.spot.views.decoration.DividerBuilder;
import uz.asdgroup.spot.views.adapters.CategoryItemListener;
import uz.asdgroup.spot.views.adapters.CategoriesListAdapter;

public class CategoriesListFragment extends BaseFragment implements CategoryItemListener{
    /**
     * Stays 0 without arguments; Bundle.getInt also returns 0 for a missing key.
     */
    int parentId = 0;
    List<OptionComponents.Trees> items = new ArrayList<>();
    CategoriesListAdapter adapter;
    OptionComponents.Categories categories;
    /**
     * When not empty, these ids are shown instead of the children of parentId.
     */
    List<Integer> byIds;
    String listName;
    /**
     * When true, setItems puts a built-in "all" entry first.
     */
    boolean showAllItem = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        setTitle(getString(R.string.select_category));
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(adapter != null) {
            adapter.setCallback(null);
            adapter = null;
        }
    }

    @Override
    public void onItemSelected(int position) {
        // An item whose children list is empty counts as a leaf. The cast requires the host
        // activity to be a CategoriesListActivity.
        boolean isLeaf = items.get(position).children.size() > 0 ? false : true;
        ((CategoriesListActivity) getActivity()).onChangeList(items.get(position).id, isLeaf);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);

        int color = getResources().getColor(R.color.divider);
        int margin = getResources().getDimensionPixelSize(R.dimen.divider_space);


        // The adapter shares items, so setItems refills the list in place and then notifies.
        adapter = new CategoriesListAdapter(items, getLang());
        adapter.setCallback(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerBuilder(getActivity()).
                color(color).size(1).margin(margin, margin).build());
        recyclerView.setFocusableInTouchMode(true);

        // Arguments are read only after the adapter exists, since setItems notifies it; without
        // arguments the list stays empty.
        Bundle bundle = getArguments();
        if(bundle != null) {
            listName = bundle.getString("list");
            parentId = bundle.getInt("parent_id");
            byIds = bundle.getIntegerArrayList("by_ids");
            showAllItem = bundle.getBoolean("show_all_item");
            setItems(parentId, listName);
        }
    }

    public void setItems(int parentId, String list){
        // A view created again, as on the way back to this level, starts from an empty list.
        items.clear();
        // When fromJson yields null, items is left cleared and the adapter is not notified.
        categories = AppUtils.fromJson(list, OptionComponents.Categories.class);
        if(categories != null) {
            if(showAllItem){
                // The "all" entry has id 0 and parent_id 0 and the same label in both language
                // fields, so a tap on it reports id 0.
                OptionComponents.Trees tree = new OptionComponents.Trees();
                tree.name_ru = getString(R.string.offers_all);
                tree.name_uz = getString(R.string.offers_all);
                tree.parent_id = 0;
                tree.id = 0;
                items.add(tree);
            }
            // A non-empty by_ids list takes precedence over parentId; both helpers append to
            // items, after the "all" entry when there is one.
            if(byIds != null && byIds.size() > 0)
                CategoriesDB.findByIds(items, byIds, categories.trees);
            else
                CategoriesDB.findByParentId(parentId, items, categories.trees);
            adapter.notifyDataSetChanged();
        }
    }
}
