/*
 * Collects everything one API call needs and turns it into a URL when build is called. That covers
 * the Volley method code, params type, headers, query params, JSON or multipart body, paging
 * values and ids. Setters return the builder so calls chain. build must run before the URL is
 * read, because getUrl stays null until then. ApiStringRequest reads the finished builder: the
 * method, URL, headers and params feed the Volley request, and paramsType picks which body is
 * sent.
 */
package uz.asdgroup.spot.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import uz.asdgroup.spot.constants.ApiUrls;
import uz.asdgroup.spot.utils.AppUtils;

/**
 * The class {@code RequestBuilder}
 *
 * http requests builder
 */

public class RequestBuilder implements Serializable {
    public static final String CLASS_NAME = RequestBuilder.class.getName();
    private HashMap<String, String> params;
    private HashMap<String, String> queryParams;
    private HashMap<String, String> headers;

    /**
     * This is a Volley Request.Method code, where 0 is GET.
     */
    private int method = 0;
    private String url;
    private String orderBy;
    private String tag;
    private String jsonBody;
    private byte[] multipartBinary;
    private boolean progressEnabled = true;
    private String paramsType;

    private int requestId = 0;
    private int actionId = 0;
    private int limit = 0;
    private int offset = 0;
    private int until = 0;

    /**
     * Every builder starts with a JSON Content-Type and a fixed User-Agent. addHeader with the
     * same name replaces them, which multipart requests need in order to declare their boundary.
     */
    public RequestBuilder(int method, String paramsType) {
        this.method = method;
        this.paramsType = paramsType;
        queryParams = new HashMap<>();
        params = new HashMap<>();

        headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("User-Agent", "Android App Client");
    }

    /**
     * Method: concatenates GET params to url
     */
    private String appendQuery(String wrUrl, HashMap<?, ?> params) {
        // Entries are URL-encoded as UTF-8 and joined with &, in HashMap order, so {limit=10}
        // turns base/users into base/users?limit=10. A URL that already ends in ? does not get a
        // second one.
        if (params != null && params.size() > 0) {
            if (!wrUrl.endsWith("?")) wrUrl += "?";
            List<NameValuePair> paramList = new LinkedList<>();
            Iterator<? extends Map.Entry<?, ?>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> param = it.next();
                paramList.add(new BasicNameValuePair(String.valueOf(param.getKey()),
                        String.valueOf(param.getValue().toString())));
                // each entry is consumed once it is added to the url
                it.remove();
            }
            String paramString = URLEncodedUtils.format(paramList, "utf-8");
            wrUrl += paramString;
        }
        return wrUrl;
    }

    /**
     * Method: puts get param to request
     */
    public RequestBuilder addGetParam(String name, String value) {
        queryParams.put(name, value);
        return this;
    }

    /**
     * Method: add header
     */
    public RequestBuilder addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /**
     * Method: puts JSON param to request
     */
    public RequestBuilder addParamsJson(Map jsonParams) {
        // Replaces any earlier body. getJsonParams returns an empty string when this was never
        // set.
        jsonBody = AppUtils.getJsonStringFromMap(jsonParams);
        return this;
    }

    /**
     * Method: puts multipart param to request
     */
    public RequestBuilder addParamsMultipartBinary(byte[] jsonParams) {
        // ApiStringRequest sends these bytes unchanged when paramsType is multipart.
        multipartBinary = jsonParams;
        return this;
    }

    public RequestBuilder build(String method, String... params) {
        // Zero or negative paging values are left out of the query, so 0 means unset. orderBy is
        // added only when non-empty.
        if (limit > 0) queryParams.put("limit", String.valueOf(limit));
        if (offset > 0) queryParams.put("offset", String.valueOf(offset));
        if (until > 0) queryParams.put("until", String.valueOf(until));
        if (!TextUtils.isEmpty(orderBy)) queryParams.put("order_by", orderBy);
        // For example, build("users", "5", "posts") with limit 10 gives ApiUrls.baseUrl +
        // users/5/posts?limit=10. Because appendQuery empties queryParams, a second build only
        // adds params put since the first.
        url = appendQuery(ApiUrls.baseUrl + method + concatParams(params), queryParams);
        return this;
    }

    /**
     * joins params as url path segments
     */
    public String concatParams(String... params) {
        String response = "";
        if (params != null && params.length > 0) {
            // Each param gets a leading slash, so ("5", "posts") yields /5/posts and no params
            // yield an empty string.
            for (String param : params) response = response.concat("/").concat(param);
        }
        return response;
    }


    public int getActionId() {
        return actionId;
    }

    public RequestBuilder setActionId(int actionId) {
        this.actionId = actionId;
        return this;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public String getJsonParams() {
        if (!TextUtils.isEmpty(jsonBody)) {
            return jsonBody;
        }
        return "";
    }

    public int getMethod() {
        return method;
    }

    public byte[] getMultipartBinary() {
        return multipartBinary;
    }

    /**
     * The live map is returned, so entries callers put here end up in the body ApiStringRequest
     * encodes for types other than JSON and multipart.
     */
    public HashMap<String, String> getParams() {
        return params;
    }

    public String getParamsType() {
        return paramsType;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getRequestTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public RequestBuilder setLimit(int limit) {
        this.limit = limit;
        return this;
    }


    public RequestBuilder setOffset(int offset) {
        this.offset = offset;
        return this;
    }


    public RequestBuilder setOrderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * Method: set request id
     */
    public RequestBuilder setRequestId(int requestId) {
        this.requestId = requestId;
        return this;
    }

    /**
     * Method: set this request tag
     */
    public RequestBuilder setRequestTag(String tag) {
        this.tag = tag;
        return this;
    }

    public RequestBuilder setUntil(int until) {
        this.until = until;
        return this;
    }

    public boolean isWithProgress() {
        return progressEnabled;
    }

    public RequestBuilder withProgress(Boolean progressEnabled) {
        this.progressEnabled = progressEnabled;
        return this;
    }
}
