/*
 * Animator listener that sets its view VISIBLE when an animation ends; ViewVisibility.fadeIn uses
 * it when no listener is passed. fadeIn has already made the view visible, so this confirms that
 * state once the fade finishes.
 */
package uz.asdgroup.spot.utils;

import android.animation.Animator;
import android.view.View;

final class VisibleOnEndListener implements Animator.AnimatorListener {

    final View view;

    VisibleOnEndListener(View v){
        this.view = v;
    }

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {
        ViewVisibility.visible(view);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {}

    @Override
    public void onAnimationStart(Animator animation) {}

}
