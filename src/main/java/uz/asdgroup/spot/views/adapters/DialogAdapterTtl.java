/*
 * Lists Requests.Choices as radio buttons with one selection, kept as an index into items. The
 * constructor starts at the last choice flagged isDefault, or at 0 if none is flagged. selectItem
 * and selectItemByValue move the index and call notifyDataSetChanged, so getView redraws every
 * radio from it. Clicks go to a TtlClickListener given this adapter and the position, and
 * getSelectedItem returns the choice at the index.
 */
package uz.asdgroup.spot.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import java.util.List;

import butterknife.Bind;
import butterknife.ButterKnife;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.storage.models.options.Requests;

public class DialogAdapterTtl extends ArrayAdapter<Requests.Choices> {
    List<Requests.Choices> items;
    Context context;
    String languageCode;

    int selectedIndex = 0;

    public DialogAdapterTtl(Context context, List<Requests.Choices> items, String languageCode) {
        super(context, 0, items);
        this.items = items;
        this.context = context;
        this.languageCode = languageCode;

        // The loop does not stop at the first match, so the last default wins. Example: defaults
        // at 1 and 3 give 3.
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isDefault) {
                    selectedIndex = i;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Requires a non-empty list, since the index stays 0 when there are no items.
     */
    public Requests.Choices getSelectedItem() {
        return this.items.get(this.selectedIndex);
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            final LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.dialog_custom_list_radio, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Requests.Choices ttlItem = this.items.get(position);
        holder.item.setText(ttlItem.getName(this.languageCode));
        // Checked only when this position is the selected index. This is recomputed on each bind
        // so recycled views never keep a stale check.
        holder.item.setChecked(this.selectedIndex == position);
        holder.item.setOnClickListener(new TtlClickListener(this, position));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * The index is not range-checked here, so it must be valid for getSelectedItem to work.
     */
    public void selectItem(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * The last matching value wins. Example: values 1, 7, 30 with ttl_value 7 select index 1. With
     * no match, the selection is left unchanged but the list still redraws.
     */
    public void selectItemByValue(int ttl_value) {
        if (this.items != null && this.items.size() > 0) {
            for (int index = 0; index < this.items.size(); index++) {
                if (this.items.get(index).value == ttl_value) {
                    this.selectedIndex = index;
                }
            }
        }
        notifyDataSetChanged();
    }

    static class ViewHolder {
        @Bind(R.id.item_name_radio) RadioButton item;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
