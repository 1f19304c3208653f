/*
 * Serializable result passed in broadcast intents. Its type tells whether a request started,
 * completed or failed, statusCode holds the HTTP status, and body holds the raw response text that
 * getFromModel parses as JSON into a model class. The setters return this so that callers can
 * chain them while building a result.
 */
package uz.asdgroup.spot.managers.services;

import java.io.Serializable;

import uz.asdgroup.spot.storage.models.ModelError;
import uz.asdgroup.spot.utils.AppUtils;

public class RequestResult implements Serializable {
    public final static int REQUEST_STARTED = 0;
    public final static int REQUEST_COMPLETED = 1;
    public final static int REQUEST_ERROR = 2;
    public String url;
    public String requestTag;
    /**
     * Every constructor overwrites type, so this initial value never reaches a built result.
     */
    public int type = 500;
    public int statusCode = 0;
    public int requestId = 0;
    public int actionId = 0;
    public String body = null;

    public RequestResult(int type, int statusCode) {
        this(type, statusCode, null);
    }

    public RequestResult(int type, int statusCode, String body) {
        this.type = type;
        this.statusCode = statusCode;
        this.body = body;
    }

    /**
     * body stays null for results made with the two-argument constructor, such as the started and
     * error results.
     */
    public Object getError() {
        return getFromModel(ModelError.class);
    }

    /**
     * Returns null when body does not parse as clazz.
     */
    public <T> T getFromModel(Class<T> clazz) {
        return AppUtils.fromJson(body, clazz);
    }

    public RequestResult setActionId(int actionId) {
        this.actionId = actionId;
        return this;
    }

    public RequestResult setRequestId(int requestId) {
        this.requestId = requestId;
        return this;
    }

    public RequestResult setRequestTag(String requestTag) {
        this.requestTag = requestTag;
        return this;
    }

    public RequestResult setUrl(String url) {
        this.url = url;
        return this;
    }
}
