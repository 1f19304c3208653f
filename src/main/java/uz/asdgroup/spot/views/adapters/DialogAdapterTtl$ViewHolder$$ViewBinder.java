/*
 * Binds the DialogAdapterTtl.ViewHolder radio button: bind casts the view with id item_name_radio
 * into the field item, and unbind clears it.
 */
package uz.asdgroup.spot.views.adapters;

import butterknife.ButterKnife;

import uz.asdgroup.spot.R;

public class DialogAdapterTtl$ViewHolder$$ViewBinder<T extends DialogAdapterTtl.ViewHolder> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, T target, Object source) {

		target.item = finder.castView(finder.findRequiredView(source, R.id.item_name_radio, "field 'item'"), R.id.item_name_radio, "field 'item'");
	}

	@Override
	public void unbind(T target) {

		target.item = null;
	}
}
