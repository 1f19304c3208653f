/*
 * Callback for the image, phone, send and reject actions of a request screen.
 */
package uz.asdgroup.spot.views.adapters;

public interface RequestActionListener {
    void onImageClicked(String url);

    void onPhoneClick(String phone);

    void onSendResponse();

    void onReject();
}
