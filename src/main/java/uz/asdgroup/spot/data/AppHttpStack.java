package uz.asdgroup.spot.data;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import uz.asdgroup.spot.constants.ApiUrls;

/**
 * The HTTP stack of the request queue. When the system property spot.api.url is set, URLs that
 * start with ApiUrls.baseUrl go to that address instead (e.g. a local test server); other URLs,
 * and all URLs while the property is unset, stay as they are.
 */
public class AppHttpStack extends HurlStack implements UrlRewriter {

    @Override
    public String rewriteUrl(String originalUrl) {
        String apiUrl = System.getProperty("spot.api.url");
        if (apiUrl != null && !apiUrl.isEmpty() && originalUrl.startsWith(ApiUrls.baseUrl)) {
            return apiUrl + originalUrl.substring(ApiUrls.baseUrl.length());
        }
        return originalUrl;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return super.createConnection(new URL(rewriteUrl(url.toString())));
    }
}
