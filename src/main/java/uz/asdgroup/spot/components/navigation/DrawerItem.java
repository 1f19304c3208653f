/*
 * Holds one drawer entry's label, icon, view type and the position it reports when clicked.
 * setAdapterPosition returns this, so it can be chained onto construction.
 */
package uz.asdgroup.spot.components.navigation;

import android.graphics.drawable.Drawable;

/**
 * A single entry of the navigation drawer menu.
 */
public class DrawerItem {

    private int viewType;
    private String text;
    private Drawable drawable;
    private int adapterPosition;

    public DrawerItem(String text, Drawable drawable, int viewType) {

        // These defaults are overwritten below. Only adapterPosition keeps 0, until
        // setAdapterPosition is called.
        this.viewType = -1;
        this.adapterPosition = 0;

        this.text = text;
        this.drawable = drawable;
        this.viewType = viewType;
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getText() {
        return text;
    }

    public int getViewType() {
        return viewType;
    }

    public DrawerItem setAdapterPosition(int pos) {

        adapterPosition = pos;
        return this;
    }
}
