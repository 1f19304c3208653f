/*
 * Hands each bitmap that Volley's ImageLoader delivers to the owning ImageFragment, which shows
 * it.
 */
package uz.asdgroup.spot.controllers.fragments;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class BackgroundImageListener implements ImageLoader.ImageListener {

	final ImageFragment owner;

	BackgroundImageListener(ImageFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onErrorResponse(VolleyError error) { }

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean b) {
		 // Volley's ImageLoader may answer at once with a null bitmap when the image is not
		 // cached; setBackground skips null, so only a real bitmap is shown.
		 owner.setBackground(response.getBitmap());
	}
}
