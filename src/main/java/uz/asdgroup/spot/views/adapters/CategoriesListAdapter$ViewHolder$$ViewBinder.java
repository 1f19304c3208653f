/*
 * Binds the single label of a CategoriesListAdapter.ViewHolder: bind finds item_name_list by id
 * and casts it into the field, failing if the id is absent, and unbind nulls the field.
 */
package uz.asdgroup.spot.views.adapters;

import butterknife.ButterKnife;

import uz.asdgroup.spot.R;

public class CategoriesListAdapter$ViewHolder$$ViewBinder<T extends CategoriesListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {

        target.item_name_list = finder.castView(finder.findRequiredView(source, R.id.item_name_list, "field 'item_name_list'"), R.id.item_name_list, "field 'item_name_list'");
    }

    @Override
    public void unbind(T target) {

        target.item_name_list = null;
    }
}
