/*
 * Wraps one list entry as a type code plus one payload. Each constructor sets type and a single
 * model reference, so the other two fields stay null.
 */
package uz.asdgroup.spot.views.adapters;

import uz.asdgroup.spot.storage.models.RequestsList;
import uz.asdgroup.spot.storage.models.ResponsesList;
import uz.asdgroup.spot.storage.models.StoreRequestsList;

public class RequestListItem {

    public RequestsList.Request request;
    public ResponsesList.Response response;
    public StoreRequestsList.Request storeRequest;
    public int type = 0;

    /**
     * Callers must read the field that matches the constructor used. The field's default of 0
     * never survives, because every constructor overwrites type.
     */
    public RequestListItem(int type, RequestsList.Request request) {
        this.type = type;
        this.request = request;
    }

    public RequestListItem(int type, ResponsesList.Response response) {
        this.type = type;
        this.response = response;
    }

    public RequestListItem(int type, StoreRequestsList.Request storeRequest) {
        this.type = type;
        this.storeRequest = storeRequest;
    }
}
