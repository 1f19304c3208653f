package uz.asdgroup.spot.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * App-wide typefaces by number: 1 the snackbar text (the platform typeface), 3 the icon glyphs
 * (the Font Awesome font in assets/fonts, loaded once per session).
 */
public class Session {

    private final Typeface icons;

    public Session(Context context) {
        this.icons = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
    }

    public Typeface get(int id) {
        switch (id) {
            case 3:
                return icons;
            case 1:
            default:
                return Typeface.DEFAULT;
        }
    }
}
