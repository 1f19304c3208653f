/*
 * Volley request that sends a body described by a RequestBuilder and returns the response as a
 * plain string. The constructor copies the method, URL, headers and form params from the builder.
 * When Volley sends the request it calls getBody and getBodyContentType, and the builder's params
 * type picks the body: JSON text, a prebuilt multipart byte array, or the params map encoded as
 * JSON. parseNetworkResponse decodes the bytes with the response charset and attaches a cache
 * entry, which enforceClientCaching may rewrite. deliverResponse then hands the string to the
 * success listener.
 */
package uz.asdgroup.spot.data;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uz.asdgroup.spot.utils.DebugLog;

public class ApiStringRequest extends Request<String> {
    private final Response.Listener<String> successListener;
    private final Map<String, String> headers;
	private final Map<String, String> params;
    private RequestBuilder requestConfig;
    /**
     * Set by addMarker. It is true only while the latest Volley marker is "cache-hit", and any
     * later marker sets it back to false.
     */
    private boolean fromCache;

    public ApiStringRequest(RequestBuilder config, Response.Listener<String> successListener, Response.ErrorListener
            errorListener) {
        super(config.getMethod(), config.getUrl(), errorListener);
        headers = config.getHeaders();
        requestConfig = config;
        this.successListener = successListener;
        params = config.getParams();
    }

    //override standard construction encodeParameters to use json instead
    private byte[] encodeParams(Map<String, String> params, String paramsEncoding) {
        try {
            Iterator it = params.entrySet().iterator();
            JSONObject ob = new JSONObject();
            while (it.hasNext()) {
                Map.Entry<String, String> pair = (Map.Entry<String, String>) it.next();
                ob.put(pair.getKey(), pair.getValue());
            }
            return ob.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException | JSONException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    @Override
    public void addMarker(String tag) {
        super.addMarker(tag);
        fromCache = tag.equals("cache-hit");
    }

    @Override
    protected void deliverResponse(String response) {
        if (successListener != null) successListener.onResponse(response);
    }

    /**
     * Returns the parsed cache entry unchanged unless getClientCacheExpiry gives a non-null number
     * of milliseconds. In that case a missing entry is built from the raw response with ttl and
     * softTtl set to now plus that value. An expired entry gets both values renewed, and a fresh
     * entry is left alone. With the base expiry of 0, ttl equals the current time.
     */
    protected Cache.Entry enforceClientCaching(Cache.Entry cachedEntry, NetworkResponse networkResponse) {
        if (getClientCacheExpiry() != null) {
            long now = System.currentTimeMillis();
            if (cachedEntry == null) {
                cachedEntry = new Cache.Entry();
                cachedEntry.data = networkResponse.data;
                cachedEntry.etag = networkResponse.headers.get("ETag");
                cachedEntry.softTtl = now + getClientCacheExpiry();
                cachedEntry.ttl = cachedEntry.softTtl;
                cachedEntry.serverDate = now;
                cachedEntry.responseHeaders = networkResponse.headers;
            } else if (cachedEntry.isExpired()) {
                cachedEntry.softTtl = now + getClientCacheExpiry();
                cachedEntry.ttl = cachedEntry.softTtl;
            }
        }
        return cachedEntry;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        try {
            // paramsType must be non-null here because equals is called on it. A JSON type with no
            // body sends an empty byte array, not null.
            if (requestConfig.getParamsType().equals("JSON")) {
                DebugLog.i("... Request json", requestConfig.getJsonParams());
                return requestConfig.getJsonParams().getBytes(getParamsEncoding());
            } else if (requestConfig.getParamsType().equals("multipart")) {
                DebugLog.i("... Request multi", new String(requestConfig.getMultipartBinary(), "UTF-8"));
                return requestConfig.getMultipartBinary();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Any other params type sends the params map as JSON, or no body when the map is null or
        // empty.
        if (params != null && params.size() > 0) {
            return encodeParams(params, getParamsEncoding());
        }
        return null;
    }

    @Override
    public String getBodyContentType() {
        // Multipart bodies reuse the builder's Content-Type header, so that header must carry the
        // boundary the body was built with.
        if (requestConfig.getParamsType().equals("multipart")) {
            return headers.get("Content-Type");
        }
        return "application/json; charset=" + getParamsEncoding();
    }

    protected Integer getClientCacheExpiry() {
        return 0;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return this.headers != null ? this.headers : super.getHeaders();
    }

	/**
	 * Returns the raw POST or PUT parameters to be used for this request.
	 */
	@Override
    protected Map<String, String> getParams() throws AuthFailureError {
		return this.params != null ? this.params : super.getParams();
	}

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // HttpHeaderParser takes the charset from the Content-Type header and falls back to
            // ISO-8859-1 when none is given.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException parseException) {
            return Response.error(new ParseError(parseException));
        }
        return Response.success(parsed, enforceClientCaching(HttpHeaderParser.parseCacheHeaders(response), response));
    }
}
