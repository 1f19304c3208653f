/*
 * Loads a page named by path with a GET request and shows its HTML in a WebView with
 * swipe-to-refresh. Each non-empty response body is saved in the "cache_info" CacheManager under
 * the request URL. When a request fails, the page saved under that URL is shown, or the error view
 * if nothing is saved. The first load runs with progress on and refreshes run with it off, while
 * InfoWebViewClient hides the progress and error views once a page loads.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.volley.Request;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.constants.ApiUrls;
import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.managers.services.RequestResult;
import uz.asdgroup.spot.storage.CacheManager;
import uz.asdgroup.spot.utils.ViewUtils;

/**
 * Фрагмент для отображения страниц статических страниц
 */
public class InfoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	ViewGroup progressContainer;
	ViewGroup errorContainer;

	WebView webView;
	String path;
	SwipeRefreshLayout refreshLayout;

	/**
	 * The analytics tag is sent when the fragment is built, not each time it is shown, and only if
	 * it is non-empty.
	 */
	public static InfoFragment newInstance(String path, String title, int position, String analyticsTag) {
		InfoFragment fragment = new InfoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		bundle.putString("title", title);
		bundle.putInt("position", position);
		fragment.setArguments(bundle);
		if (!TextUtils.isEmpty(analyticsTag))
			SpotApplication.sendAnalytics(analyticsTag);
		return fragment;
	}

	/**
	 * path must be set before this runs, which onCreateView does from the arguments; isProgress is
	 * handed to the builder unchanged.
	 */
	public void getPage(Boolean isProgress) {
		RequestBuilder builder =  new RequestBuilder(Request.Method.GET, "JSON");
		builder.build("info", path);
		builder.withProgress(isProgress);
		startRequest(builder);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		View view = inflater.inflate(R.layout.fragment_info, container, false);
		errorContainer = (ViewGroup) view.findViewById(R.id.error);
		Bundle bundle = getArguments();
		if (bundle != null) {
			path = bundle.getString("path");
			drawerSelection = bundle.getInt("position", -1);
			String title = bundle.getString("title");
			setTitle(TextUtils.isEmpty(title) ? "" : title);
		}
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
		refreshLayout.setOnRefreshListener(this);
		progressContainer = (ViewGroup) view.findViewById(R.id.progressBar);
		progressContainer.setVisibility(View.VISIBLE);
		webView = (WebView)view.findViewById(R.id.webView);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new InfoWebViewClient(this));
		// The request starts only after every view is found, because the success and error
		// callbacks use webView, errorContainer and refreshLayout.
		getPage(true);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Any exception here, such as refreshLayout being null when no view was ever created,
			// is caught and not rethrown.
			refreshLayout.setOnRefreshListener(null);
		}
		catch (Exception ex) {
			ex.fillInStackTrace();
		}
	}

	/**
	 * Ignores the given mode and always passes 3 to the base class.
	 */
	@Override
	protected boolean onProgressCreate(int mode) {
		return super.onProgressCreate(3);
	}

	@Override
	public void onRefresh() { getPage(false); }

	@Override
	public void onRequestError(RequestResult result, String message) {
		super.onRequestError(result, message);
		CacheManager manager = new CacheManager(SpotApplication.databaseHelper, "cache_info");
		String html = manager.getString(result.url);
		// For example, with nothing cached for this URL the error view is shown and the WebView
		// hidden; cached HTML is drawn against ApiUrls.baseUrl, so its relative links resolve.
		if (!TextUtils.isEmpty(html))
			webView.loadDataWithBaseURL(ApiUrls.baseUrl, html, "text/html", "UTF-8", null);
		else
		{
			errorContainer.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onRequestSuccess(RequestResult result) {
		super.onRequestSuccess(result);
		refreshLayout.setRefreshing(false);
		errorContainer.setVisibility(View.GONE);
		// An empty body neither overwrites the cached page nor replaces what the WebView shows.
		if (!TextUtils.isEmpty(result.body)) {
			CacheManager manager = new CacheManager(SpotApplication.databaseHelper, "cache_info");
			manager.save(result.url, result.body);
			ViewUtils.setHtml(webView, result.body);
			webView.setVisibility(View.VISIBLE);
		}
	}
}
