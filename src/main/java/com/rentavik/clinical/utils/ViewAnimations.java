package com.rentavik.clinical.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Short animations of the home header and its buttons.
 */
public final class ViewAnimations {

    private ViewAnimations() {
    }

    /**
     * Shows the view sliding down into place from above.
     */
    public static void slide(View view, int duration, Animation.AnimationListener listener) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        start(view, animation, duration, listener);
    }

    /**
     * Shows the view fading in where it is.
     */
    public static void reveal(View view, int duration, Animation.AnimationListener listener) {
        start(view, new AlphaAnimation(0, 1), duration, listener);
    }

    /**
     * Turns the view to the given angle.
     */
    public static void rotate(View view, float degrees, int duration) {
        view.animate().rotation(degrees).setDuration(duration).start();
    }

    private static void start(View view, Animation animation, int duration, Animation.AnimationListener listener) {
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }
}
