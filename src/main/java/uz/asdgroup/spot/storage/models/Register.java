/*
 * Pairs a user with an auth token; user starts as an empty User.
 */
package uz.asdgroup.spot.storage.models;

@SuppressWarnings("CanBeFinal")
public class Register {
    public User user = new User();
    public String auth_token;
}
