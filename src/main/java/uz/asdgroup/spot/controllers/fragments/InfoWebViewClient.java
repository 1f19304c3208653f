/*
 * Hides the owning InfoFragment's progress and error views when a page finishes, and hands every
 * link tapped in the page to an ACTION_VIEW intent.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class InfoWebViewClient extends WebViewClient {

	final InfoFragment owner;

	InfoWebViewClient(InfoFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		owner.progressContainer.setVisibility(View.GONE);
		owner.errorContainer.setVisibility(View.GONE);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			owner.startActivity(i);
		}
		catch (Exception exc) {
			exc.fillInStackTrace();
		}
		// Returning true keeps the WebView from loading the link itself, even when no activity
		// could open it.
		return true;
	}
}
