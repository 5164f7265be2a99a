package com.syvivel.common.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import com.syvivel.common.impl.OnBooleanListener;

/**
 * 动画工具类
 */
public class AnimatorUtils {

    /**
     * Duration in ms, shared by every animation here.
     */
    private static final long DURATION = 300;

    /**
     * 渐变 of the view's alpha from one value to another.
     */
    public void startFadeInFadeOut(View view, float from, float to) {
        startFadeInFadeOut(view, from, to, null);
    }

    /**
     * onEnd gets true when the fade ends, also when it is cancelled.
     */
    public void startFadeInFadeOut(View view, float from, float to, OnBooleanListener onEnd) {
        // "alpha" is set through View.setAlpha on each frame.
        start(ObjectAnimator.ofFloat(view, "alpha", from, to), onEnd);
    }

    public void startMove(View view, int from, int to) {
        startMove(view, from, to, null);
    }

    /**
     * Slides the view vertically: from and to are how far it is shown (px), so (0, h) slides it
     * up into place from h below, and (h, 0) slides it down by h out of view. onEnd gets true
     * when the move ends.
     */
    public void startMove(View view, int from, int to, OnBooleanListener onEnd) {
        int max = Math.max(from, to);
        // The translation is measured from max. (0, 200) animates translationY 200 to 0. (200, 0)
        // animates 0 to 200. (50, 200) animates 150 to 0.
        start(ObjectAnimator.ofFloat(view, "translationY", max - from, max - to), onEnd);
    }

    private void start(ObjectAnimator animator, OnBooleanListener onEnd) {
        animator.setDuration(DURATION);
        // A listener is added only when onEnd is given.
        if (onEnd != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onEnd.callback(true);
                }
            });
        }
        animator.start();
    }
}
