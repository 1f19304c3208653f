/*
 * Lets a fragment handle a back or up press, returning false to cancel the navigation.
 */
package uz.asdgroup.spot.controllers.activities;

public interface BackPressListener {

    boolean onBackPressed();
}
