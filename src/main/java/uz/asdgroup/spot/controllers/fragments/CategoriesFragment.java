/*
 * Shows every stored category and its direct subcategories as one flat list the user can pick
 * several from, and returns the chosen ids to the calling activity. onCreate reads the ids chosen
 * earlier from the arguments, builds the adapter over the shared trees list and fills that list
 * from CategoriesDB. onCreateView only attaches that adapter to the RecyclerView. The done menu
 * action maps the adapter's selected positions back to ids through the same trees list, so
 * positions and ids match only while trees keeps the order setItems built.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.storage.models.options.OptionComponents;
import uz.asdgroup.spot.storage.sqlite.CategoriesDB;
import uz.asdgroup.spot.views.decoration.DividerBuilder;
import uz.asdgroup.spot.views.adapters.CategoriesAdapter;
import uz.asdgroup.spot.views.adapters.CategorySelectionListener;

public class CategoriesFragment extends BaseFragment implements CategorySelectionListener{
    CategoriesDB db;
    /**
     * Flat list shared with the adapter; an adapter position is an index into it.
     */
    List<OptionComponents.Trees> trees;
    CategoriesAdapter adapter;
    /**
     * Ids chosen earlier, read from the selectedCategories argument; null when the fragment has no
     * arguments.
     */
    List<Integer> selectedIds;

    /**
     * Turns adapter positions into category ids by indexing trees. For example, positions [0, 2]
     * give the id of the first top-level tree and of whatever entry setItems placed third. A
     * position past the end throws IndexOutOfBoundsException.
     */
    public ArrayList<Integer> getIdsByPositions(List<Integer> positions){
        ArrayList<Integer> ids = new ArrayList<>();
        for (int position: positions) {
            ids.add(trees.get(position).id);
        }
        return ids;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null)
            selectedIds = bundle.getIntegerArrayList("selectedCategories");
        // The list and the adapter must exist before setItems runs, because setItems appends to
        // trees and then notifies the adapter.
        trees = new ArrayList<>();
        adapter = new CategoriesAdapter(trees, getLang());
        adapter.setCallback(this);
        db = new CategoriesDB(SpotApplication.databaseHelper);
        // Categories are loaded from the database on the calling thread during onCreate, before
        // any view exists.
        setItems(db.get());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        setTitle(getString(R.string.categories));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);

        int color = getResources().getColor(R.color.divider);
        int margin = getResources().getDimensionPixelSize(R.dimen.divider_space);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerBuilder(getActivity()).
                color(color).size(1).margin(margin, margin).build());
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        enableOptionButton(R.id.done, menu);
    }

    /**
     * Appends each top-level tree and then its direct children, so a tree with children a and b
     * gives tree, a, b. Only tree.children is walked, so grandchildren are not added. A null
     * argument leaves both the list and the adapter untouched.
     */
    public void setItems(OptionComponents.Categories categories){
        if(categories != null) {
            for (OptionComponents.Trees tree : categories.trees) {
                trees.add(tree);
                if (tree.children.size() > 0) {
                    for (OptionComponents.Trees sub_tree : tree.children)
                        trees.add(sub_tree);
                }
            }
            // The preselected ids go to the adapter even when they are null.
            adapter.setSelectedIds(selectedIds);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemSelected(int position, List<Integer> selected) {

    }

    @Override
    public void onItemOverflow(int position, List<Integer> selected) {
        alert(getString(R.string.action_not_permitted), getString(R.string.categories_overflow));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.done:
                // With no categories loaded, the click is reported as not handled. Otherwise,
                // after the alert or after finishing, break passes the item on to the superclass
                // handler.
                if(trees != null && trees.size() > 0) {
                    List<Integer> selected = adapter.getSelectedPositions();
                    if (selected != null && selected.size() > 0) {
                        // The ids are returned under selectedCategories, the same key onCreate
                        // reads, so the caller can pass them back in next time.
                        getActivity().setResult(Activity.RESULT_OK, new Intent().
                                putIntegerArrayListExtra("selectedCategories", getIdsByPositions(selected)));
                        getActivity().finish();
                    } else
                        alert(getString(R.string.action_not_permitted), getString(R.string.categories_empty));
                }
                else
                    return false;
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(adapter != null)
            adapter.setCallback(this);
        // trees is cleared and the adapter notified before both references are dropped; any
        // exception thrown here is swallowed.
        try{
            trees.clear();
            adapter.notifyDataSetChanged();
            adapter = null;
            db = null;
        }
        catch (Exception ignore){
            ignore.fillInStackTrace();
        }
    }
}
