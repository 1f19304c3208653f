/*
 * Maps numeric error codes to localised messages: codes 6 and 8 to 18 use the http_400 strings,
 * HTTP statuses 401, 403, 404 and 500 to 503 use their own, and 1000 has one more. All strings are
 * read from resources once, at construction, through SpotApplication.appContext, so an instance
 * keeps the language that was active when it was built. getMessage returns null for any code not
 * listed, such as 7.
 */
package uz.asdgroup.spot.utils;

import java.util.HashMap;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;

public class ErrorMessages {

    /**
     * Keys are error codes; the four server codes 500 to 503 share one message.
     */
    private HashMap<Integer, String> messages = new HashMap<>();

    public ErrorMessages() {
        this.messages.put(6, getStringResource(R.string.http_400_6));
        this.messages.put(8, getStringResource(R.string.http_400_8));
        this.messages.put(9, getStringResource(R.string.http_400_9));
        this.messages.put(10, getStringResource(R.string.http_400_10));
        this.messages.put(11, getStringResource(R.string.http_400_11));
        this.messages.put(12, getStringResource(R.string.http_400_12));
        this.messages.put(13, getStringResource(R.string.http_400_13));
        this.messages.put(14, getStringResource(R.string.http_400_14));
        this.messages.put(15, getStringResource(R.string.http_400_15));
        this.messages.put(16, getStringResource(R.string.http_400_16));
        this.messages.put(17, getStringResource(R.string.http_400_17));
        this.messages.put(18, getStringResource(R.string.http_400_18));
        this.messages.put(401, getStringResource(R.string.http_unauthorized));
        this.messages.put(404, getStringResource(R.string.http_404));
        this.messages.put(403, getStringResource(R.string.http_403));
        this.messages.put(500, getStringResource(R.string.http_500));
        this.messages.put(501, getStringResource(R.string.http_500));
        this.messages.put(502, getStringResource(R.string.http_500));
        this.messages.put(503, getStringResource(R.string.http_500));
        this.messages.put(1000, getStringResource(R.string.http_1000));
    }

    private String getStringResource(int resource) {
        return SpotApplication.appContext.getResources().getString(resource);
    }

    public String getMessage(int code)
    {
        return this.messages.get(code);
    }

}
