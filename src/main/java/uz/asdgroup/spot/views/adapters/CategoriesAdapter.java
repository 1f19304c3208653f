/*
 * Backs a RecyclerView of category trees: items with a positive parent_id show as checkboxes, and
 * the rest show as plain labels. getItemViewType picks the row kind, onCreateViewHolder shows the
 * matching widget of the shared layout, and onBindViewHolder fills whichever widget is visible.
 * The checked state is kept in selectedPositions as adapter positions, not category ids.
 * setSelectedIds seeds that list from ids. Each checkbox gets a CategoryCheckClickListener that
 * carries this adapter and the row position, and callback stores the listener passed to
 * setCallback.
 */
package uz.asdgroup.spot.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import butterknife.Bind;
import butterknife.ButterKnife;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.storage.models.options.OptionComponents;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {
    private List<OptionComponents.Trees> items;
    /**
     * These are indexes into items, so they only stay meaningful while items keeps its order.
     * setSelectedIds appends without clearing, so calling it twice can add the same position
     * twice.
     */
    List<Integer> selectedPositions = new ArrayList<>();
    private String languageCode;

    CategorySelectionListener callback;

    public CategoriesAdapter(List<OptionComponents.Trees> items, String languageCode) {
        this.items = items;
        this.languageCode = languageCode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: parent_id 5 gives type 1 (checkbox row); parent_id 0 gives type 0 (label row).
        return items.get(position).parent_id > 0 ? 1 : 0;
    }

    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Linear scan comparing unboxed values; a null or empty list returns false without scanning.
     */
    public Boolean inArray(List<Integer> array, int itemId) {
        if (array == null || array.size() <= 0) return false;

        for (int _itemId : array) {
            if (_itemId == itemId) return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {
        // Visibility was fixed in onCreateViewHolder from the view type, so it tells which widget
        // this row uses.
        if (holder.item_name.getVisibility() == View.VISIBLE) {
            holder.item_name.setText(items.get(pos).getName(languageCode));
        }
        else if (holder.item_name_checkbox.getVisibility() == View.VISIBLE) {
            // Reset on every bind, because a recycled checkbox would otherwise keep the checked
            // state of the row it showed before.
            holder.item_name_checkbox.setChecked(inArray(selectedPositions, pos));
            holder.item_name_checkbox.setText(items.get(pos).getName(languageCode));
            // A new listener on each bind, so a recycled checkbox reports its current position
            // rather than an earlier one.
            holder.item_name_checkbox.setOnClickListener(new CategoryCheckClickListener(this, pos));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.fragment_categories_item, parent, false);
        ViewHolder holder = new ViewHolder(view);

        // Both widgets live in the same layout; the unused one is set GONE so it takes no space.
        if (viewType == 1) {
            holder.item_name_checkbox.setVisibility(View.VISIBLE);
            holder.item_name.setVisibility(View.GONE);
        }
        else {
            holder.item_name.setVisibility(View.VISIBLE);
            holder.item_name_checkbox.setVisibility(View.GONE);
        }

        return holder;
    }

    /**
     * Counts the distinct parent_id values behind the given positions. Example: positions whose
     * items have parent ids 3, 3 and 7 give 2. Each entry must be a valid index into items, or get
     * throws.
     */
    public int parentsCount(List<Integer> items) {
        Set<Integer> parents = new HashSet<Integer>();

        for (int itemId : items) {
            parents.add(this.items.get(itemId).parent_id);
        }

        return parents.size();
    }

    /**
     * Removes every occurrence, not just the first. next() returns an Integer that is unboxed
     * against the int, so the match is by value. Removing through the iterator avoids
     * ConcurrentModificationException.
     */
    public void removeInArray(List<Integer> array, int value) {
        if (array == null || array.size() <= 0) return;

        Iterator<Integer> iter = array.iterator();
        while (iter.hasNext()) {
            if (iter.next() == value) iter.remove();
        }
    }

    public void setCallback(CategorySelectionListener callback) {
        this.callback = callback;
    }

    /**
     * Maps category ids to positions. Example: ids [12] with item ids 10, 12, 15 adds position 1.
     * The method returns early on null or empty input, or when items is empty.
     */
    public void setSelectedIds(List<Integer> selected_category_ids) {
        if (selected_category_ids == null || selected_category_ids.size() <= 0 || items.size() <= 0) return;

        for (int i = 0; i < items.size(); i++) {
            if (inArray(selected_category_ids, items.get(i).id)) {
                selectedPositions.add(i);
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.item_name) TextView item_name;
        @Bind(R.id.item_name_checkbox) CheckBox item_name_checkbox;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
