/*
 * Adapts location nodes for a list or dropdown: the base ArrayAdapter inflates the platform
 * one-line row and recycles rows, then getView swaps its text for the node's name in the language
 * fixed at construction.
 */
package uz.asdgroup.spot.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import uz.asdgroup.spot.storage.models.options.OptionComponents;

/**
 * One-line list of location tree nodes, each shown by its name in the given language.
 */
public class LocationAdapter extends ArrayAdapter<OptionComponents.Trees> {

    private final String languageCode;

    public LocationAdapter(Context context, List<OptionComponents.Trees> items, String languageCode) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.languageCode = languageCode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because that row layout's root is a TextView; super first fills it from
        // toString(), which the next line replaces.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName(languageCode));
        return view;
    }
}
