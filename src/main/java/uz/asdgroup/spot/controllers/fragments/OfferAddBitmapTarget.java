package uz.asdgroup.spot.controllers.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.utils.ViewUtils;

/**
 * Receives the chosen image from Picasso for the offer form. Failure shows the "not selected" text
 * with no bitmap.
 */
class OfferAddBitmapTarget implements Target {

	final OfferAddFragment fragment;

	OfferAddBitmapTarget(OfferAddFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onBitmapFailed(Drawable drawable) {
		ViewUtils.setBitmap(fragment.image, null, fragment.getString(R.string.not_selected));
	}

	@Override
	public void onBitmapLoaded(Bitmap bmp, Picasso.LoadedFrom from) {
		// The bitmap is kept in imagePicker as well as shown, and the empty text hides the
		// placeholder.
		fragment.imagePicker.setBitmap(bmp);
		ViewUtils.setBitmap(fragment.image, bmp, "");
	}

	@Override
	public void onPrepareLoad(Drawable drawable) { }
}
