/*
 * Drawer row kinds. Only HEADER's ordinal, 0, is compared against item view types.
 */
package uz.asdgroup.spot.components.navigation;

public enum ItemType {

    HEADER,
    SIMPLE
}
