/*
 * Opens the image at a url fixed at construction through ImageUtils, using the
 * RequestAddFragment's activity, whenever the bound view is clicked.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import uz.asdgroup.spot.utils.ImageUtils;

class ImageOpenClickListener implements View.OnClickListener {

    final RequestAddFragment fragment;
    final String                          url;


    ImageOpenClickListener(RequestAddFragment target, String url) {
        this.fragment = target;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        ImageUtils.openImage(fragment.getActivity(), url);
    }
}
