/*
 * Shows category trees as a flat RecyclerView of clickable labels, reusing the row layout of
 * CategoriesAdapter but only its item_name_list view. Each bind sets the localized name and
 * attaches a CategoryItemClickListener that carries this adapter and the row position. Rows whose
 * item has children are drawn bold. callback stores the CategoryItemListener passed to
 * setCallback.
 */
package uz.asdgroup.spot.views.adapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import butterknife.Bind;
import butterknife.ButterKnife;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.storage.models.options.OptionComponents;

public class CategoriesListAdapter extends RecyclerView.Adapter<CategoriesListAdapter.ViewHolder> {
    private List<OptionComponents.Trees> items;
    private String languageCode;

    CategoryItemListener callback;

    public CategoriesListAdapter(List<OptionComponents.Trees> items, String languageCode) {
        this.items = items;
        this.languageCode = languageCode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {
        if (holder.item_name_list.getVisibility() == View.VISIBLE) {
            holder.item_name_list.setText(items.get(pos).getName(languageCode));
            // A fresh listener on each bind keeps a recycled row reporting its current position.
            holder.item_name_list.setOnClickListener(new CategoryItemClickListener(this, pos));

            // A null or empty children list gives the normal typeface.
            if (items.get(pos).children != null && items.get(pos).children.size() > 0) {
                // The typeface is set in both branches; otherwise a recycled view would keep the
                // bold style of an earlier parent row.
                holder.item_name_list.setTypeface(null, Typeface.BOLD);
            } else {
                holder.item_name_list.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.fragment_categories_item, parent, false);
        ViewHolder holder = new ViewHolder(view);

        // Made visible here because onBindViewHolder only fills the label when it is visible.
        holder.item_name_list.setVisibility(View.VISIBLE);

        return holder;
    }

    public void setCallback(CategoryItemListener callback) {
        this.callback = callback;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.item_name_list) TextView item_name_list;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
