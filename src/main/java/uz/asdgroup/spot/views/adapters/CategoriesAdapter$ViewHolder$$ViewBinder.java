/*
 * Connects a CategoriesAdapter.ViewHolder to its row views. bind looks up the label and the
 * checkbox by id in the source view and casts each into the holder's field; findRequiredView fails
 * with the quoted field name when an id is missing. unbind clears both fields so the holder drops
 * its view references.
 */
package uz.asdgroup.spot.views.adapters;

import butterknife.ButterKnife;

import uz.asdgroup.spot.R;

public class CategoriesAdapter$ViewHolder$$ViewBinder<T extends CategoriesAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {

        target.item_name = finder.castView(finder.findRequiredView(source, R.id.item_name, "field 'item_name'"), R.id.item_name, "field 'item_name'");
        target.item_name_checkbox = finder.castView(finder.findRequiredView(source, R.id.item_name_checkbox, "field 'item_name_checkbox'"), R.id.item_name_checkbox, "field 'item_name_checkbox'");
    }

    @Override
    public void unbind(T target) {

        target.item_name = null;
        target.item_name_checkbox = null;
    }
}
