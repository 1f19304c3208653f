/*
 * Callback that receives the sender id and token after a successful registration.
 */
package uz.asdgroup.spot.components.notifications;

public interface RegistrationListener {
    void onGcmReceive(String senderId, String regToken);
}
