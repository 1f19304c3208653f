/*
 * Lists Pay entries as checkboxes in an ArrayAdapter-backed list, reusing rows through a holder
 * stored as the view tag. Each row shows the entry's name, with its value flag as the checked
 * state. Clicks go to a PayCheckClickListener given this adapter, the entry and its position.
 * getCheckedItemsCount reports how many entries have value set to true.
 */
package uz.asdgroup.spot.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import java.util.List;

import butterknife.Bind;
import butterknife.ButterKnife;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.storage.models.Pay;

public class DialogAdapterPay extends ArrayAdapter<Pay> {
    List<Pay> items;
    Context context;
    String languageCode;

    public DialogAdapterPay(Context context, List<Pay> items, String languageCode) {
        super(context, 0, items);
        this.items = items;
        this.context = context;
        this.languageCode = languageCode;
    }

    /**
     * Counts over the whole backing list, not just visible rows. Example: values true, false, true
     * give 2.
     */
    public int getCheckedItemsCount() {
        Integer count = 0;
        for(Pay payItem : items) {
            if (payItem.value) ++count;
        }
        return count;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The first inflation stores the holder as the tag; later calls reuse it from convertView,
        // so the views are looked up only once per row view.
        if (convertView == null) {
            final LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.dialog_custom_list_checkbox, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Pay payItem = this.items.get(position);
        holder.item.setText(payItem.name);
        // Taken from the model each time, because a recycled checkbox keeps whatever state it last
        // showed.
        holder.item.setChecked(payItem.value);
        holder.item.setOnClickListener(new PayCheckClickListener(this, payItem, position));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are stable because getItemId returns the position itself.
        return true;
    }

    static class ViewHolder {
        @Bind(R.id.item_name_checkbox) CheckBox item;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
