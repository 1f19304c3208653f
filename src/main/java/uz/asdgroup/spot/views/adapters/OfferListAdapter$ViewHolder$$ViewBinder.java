/*
 * Binds the six views of an OfferListAdapter row. bind finds each id in the source view, casts it
 * to the field's type and assigns it; findRequiredView fails on a missing id and names the field.
 * unbind nulls all six so the holder no longer keeps the row's views alive.
 */
package uz.asdgroup.spot.views.adapters;

import butterknife.ButterKnife;

import uz.asdgroup.spot.R;

public class OfferListAdapter$ViewHolder$$ViewBinder<T extends OfferListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, T target, Object source) {

		target.item = finder.castView(finder.findRequiredView(source, R.id.item, "field 'item'"), R.id.item, "field 'item'");
		target.title = finder.castView(finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
		target.description = finder.castView(finder.findRequiredView(source, R.id.description, "field 'description'"), R.id.description, "field 'description'");
		target.date = finder.castView(finder.findRequiredView(source, R.id.date, "field 'date'"), R.id.date, "field 'date'");
		target.load_more = finder.castView(finder.findRequiredView(source, R.id.load_more, "field 'load_more'"), R.id.load_more, "field 'load_more'");
		target.preview = finder.castView(finder.findRequiredView(source, R.id.preview, "field 'preview'"), R.id.preview, "field 'preview'");
	}

	@Override
	public void unbind(T target) {

		target.item = null;
		target.title = null;
		target.description = null;
		target.date = null;
		target.load_more = null;
		target.preview = null;
	}
}
