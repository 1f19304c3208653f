package uz.asdgroup.spot.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import uz.asdgroup.spot.SpotApplication;

/**
 * Text view for icon glyphs: drawn with the session's icon typeface (Session.get(3)) once the
 * session exists.
 */
public class IcoTextView extends CustomTextView {

    public IcoTextView(Context context) {
        super(context);
        applyIconFont();
    }

    public IcoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyIconFont();
    }

    public IcoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyIconFont();
    }

    private void applyIconFont() {
        if (SpotApplication.session != null) {
            setTypeface(SpotApplication.session.get(3));
        }
    }
}
