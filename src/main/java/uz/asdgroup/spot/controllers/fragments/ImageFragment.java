/*
 * Shows one image, given by URL in the fragment arguments, in an ImageView with a
 * PhotoViewAttacher. newInstance stores the URL, and onCreateView reads it back and finds the
 * views. onViewCreated first looks for a bitmap in ViewUtils' cache, then on disk for file: URLs,
 * and only then asks Volley's ImageLoader, whose BackgroundImageListener calls setBackground
 * later.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.toolbox.ImageLoader;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.data.RequestManager;
import uz.asdgroup.spot.utils.ViewUtils;
import uz.asdgroup.spot.views.widgets.photoview.PhotoViewAttacher;

/**
 * Фрагмент для отображения изображений в предпросмотре
 */
public class ImageFragment extends BaseFragment {

	ImageView imageView;
	ProgressBar progressBar;

	PhotoViewAttacher photoAttacher;

	String imageUrl;

	/**
	 * The URL travels in the arguments Bundle under "url", so it is still there when the system
	 * recreates the fragment.
	 */
	public static ImageFragment newInstance(String url) {
		ImageFragment fragment = new ImageFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		View view = inflater.inflate(R.layout.fragment_gallery, container, false);

		Bundle bundle = getArguments();
		if (bundle != null) {
			imageUrl = bundle.getString("url");
		}
		imageView = (ImageView) view.findViewById(R.id.image);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ImageLoader imageLoader = RequestManager.getInstance(SpotApplication.appContext).getImageLoader();
		Bitmap bitmap = ViewUtils.getFromCache(imageUrl);
		// Volley opens no file: URLs: a picked local file is read from disk.
		if (bitmap == null && imageUrl.startsWith("file:")) {
			bitmap = BitmapFactory.decodeFile(Uri.parse(imageUrl).getPath());
		}
		if (bitmap != null) {
			setBackground(bitmap);
		}
		else {
			imageLoader.get(imageUrl, new BackgroundImageListener(this));
		}
	}

	public void setBackground(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			// A new attacher is made each time a bitmap is set and replaces the one held in
			// photoAttacher; a null bitmap leaves both the image and the attacher unchanged.
			photoAttacher = new PhotoViewAttacher(imageView);
		}
	}
}
