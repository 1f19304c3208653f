/*
 * Animator listener that sets its view to GONE once an animation ends; ViewVisibility.fadeOut uses
 * it when no listener is passed. A cancelled animation still reaches onAnimationEnd, so the view
 * is hidden then as well.
 */
package uz.asdgroup.spot.utils;

import android.animation.Animator;
import android.view.View;

final class GoneOnEndListener implements Animator.AnimatorListener {

    final View view;

    GoneOnEndListener(View v){
        this.view = v;
    }

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {
        ViewVisibility.gone(view);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {}

    @Override
    public void onAnimationStart(Animator animation) {}

}
