/*
 * Checks that an info page loaded from the server is shown, that links in it leave the app, and
 * that the page stays viewable once the server is gone. The test opens Help from the drawer, waits
 * for the HTML to reach the WebView, then stops the server: the same page must come back from the
 * cache, and a page never fetched shows the error view. It then starts a new server and refreshes
 * the page that had failed.
 */
package uz.asdgroup.spot;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

import uz.asdgroup.spot.constants.ApiUrls;
import uz.asdgroup.spot.controllers.activities.InfoActivity;
import uz.asdgroup.spot.controllers.activities.MainListActivity;
import uz.asdgroup.spot.stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Info pages from the server, kept for when the server cannot be reached. */
public class InfoPageTest extends AppTestCase {

    @Test
    public void helpPageFreshThenFromCache() throws Exception {
        MainListActivity main = signIn("+998901113344", "Nodir");
        RecyclerView drawer = (RecyclerView) main.navigationDrawer.getView();
        // Finds the drawer row whose text is Help and clicks it; the activity it starts is read
        // from the shadow below.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            if (row instanceof TextView && "Help".contentEquals(((TextView) row).getText())) row.performClick();
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        InfoActivity info = launch(InfoActivity.class, intent);
        final WebView web = (WebView) info.findViewById(R.id.webView);
        // The page arrives on another thread and is put into the WebView with loadDataWithBaseURL,
        // which the shadow records.
        waitFor("the page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h3>Как это работает</h3>"));
        assertEquals("Help", info.getSupportActionBar().getTitle());
        View progress = info.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The test calls onPageFinished itself; that is what hides the progress bar.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        assertEquals(View.GONE, progress.getVisibility());

        // a link in the page goes to an outside app, not into the page's view
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/terms"));
        Intent link = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://example.org/terms"), link.getData());

        // the server cannot be reached: the page seen before comes from the cache, one never seen
        // shows the error
        server.stop();
        server = null;
        // Opening the same page again finds no server, so the HTML shown must be the cached copy,
        // loaded with ApiUrls.baseUrl as base.
        InfoActivity cached = launch(InfoActivity.class, intent);
        final WebView cachedWeb = (WebView) cached.findViewById(R.id.webView);
        waitFor("the cached page", () -> shadowOf(cachedWeb).getLastLoadDataWithBaseURL() != null);
        assertEquals(html, shadowOf(cachedWeb).getLastLoadDataWithBaseURL().data);
        assertEquals(ApiUrls.baseUrl, shadowOf(cachedWeb).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(View.GONE, cached.findViewById(R.id.error).getVisibility());

        // contacts was never fetched while the server was up, so no copy is cached and the error
        // view is shown in place of the WebView.
        InfoActivity contacts = launch(InfoActivity.class, new Intent(main, InfoActivity.class).putExtra("url", "contacts"));
        final View error = contacts.findViewById(R.id.error);
        waitFor("the error", () -> error.getVisibility() == View.VISIBLE);
        final WebView contactsWeb = (WebView) contacts.findViewById(R.id.webView);
        assertEquals(View.GONE, contactsWeb.getVisibility());
        assertNull(shadowOf(contactsWeb).getLastLoadDataWithBaseURL());

        // the server is back: a pull to refresh shows the page
        server = ApiServer.start();
        System.setProperty("spot.api.url", server.baseUrl());
        ((SwipeRefreshLayout.OnRefreshListener) shown(contacts)).onRefresh();
        waitFor("the page", () -> shadowOf(contactsWeb).getLastLoadDataWithBaseURL() != null);
        assertEquals(View.VISIBLE, contactsWeb.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
    }
}
