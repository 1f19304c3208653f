/*
 * Result of SMS auth: tokens, an existence flag and a user, which is non-null by default.
 */
package uz.asdgroup.spot.storage.models;

@SuppressWarnings("CanBeFinal")
public class UserSMS {
    public String auth_token;
    public String registration_token;
    public boolean user_exists;
    public User user = new User();
}
