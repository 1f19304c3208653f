package uz.asdgroup.spot.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * App-wide typefaces by number: 1 the snackbar text, 3 the icon glyphs. The app ships no font
 * files, so these are platform typefaces.
 */
public class Session {

    final Context context;

    public Session(Context context) {
        this.context = context;
    }

    public Typeface get(int id) {
        switch (id) {
            case 3:
                return Typeface.DEFAULT_BOLD;
            case 1:
            default:
                return Typeface.DEFAULT;
        }
    }
}
