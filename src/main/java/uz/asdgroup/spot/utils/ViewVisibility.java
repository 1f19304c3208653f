/*
 * Shows and hides views with a 300 ms alpha fade. fadeIn starts from transparent and fadeOut from
 * opaque, and each first makes the view VISIBLE so the fade can be seen. A supplied listener
 * replaces the default end listener, so the caller then sets the final visibility. Views already
 * in the target state are left alone.
 */
package uz.asdgroup.spot.utils;

import android.animation.Animator;
import android.view.View;

public class ViewVisibility {

    public static <T extends View> void fadeIn(T v, Animator.AnimatorListener listener){
        // Only INVISIBLE or GONE views fade in; one that is already VISIBLE is skipped.
        if (v != null && v.getVisibility() != View.VISIBLE){
            v.setAlpha(0.0f);
            visible(v);
            v.animate().alpha(1.0f).setDuration(300L).setListener(listener != null ? listener : new VisibleOnEndListener(v));
        }
    }

    public static <T extends View> void fadeOut(T v, Animator.AnimatorListener listener){
        if (v != null && v.getVisibility() != View.INVISIBLE && v.getVisibility() != View.GONE){
            v.setAlpha(1.0f);
            visible(v);
            v.animate().alpha(0.0f).setDuration(300L).setListener(listener != null ? listener : new GoneOnEndListener(v));
        }
    }

    public static <T extends View> void gone(T v){
        if (v != null) v.setVisibility(View.GONE);
    }

    public static void hideForm(View form){
        fadeOut(form, null);
    }

    public static void showForm(View form){
        if (AppUtils.isLollipop())
            fadeIn(form, null);
        else
            fadeIn(form, null);
    }

    public static <T extends View> void visible(T v){
        if (v != null) v.setVisibility(View.VISIBLE);
    }

}
