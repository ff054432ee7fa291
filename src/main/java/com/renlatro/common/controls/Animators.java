package com.renlatro.common.controls;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.renlatro.common.entities.ProgressViewParameter;

import unnamed.ProgressDrawable;

/**
 * Endless animators for the progress drawable's ring. Type 2 fills the ring and empties it again,
 * easing at both ends; any other type fills it at an even pace and starts over.
 */
public class Animators {
    private static final long DURATION_MS = 1200;

    public static Animator getAnimator(int type, ProgressDrawable drawable, ProgressViewParameter parameter) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(drawable, "progress", 0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        if (type == 2) {
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
        } else {
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setInterpolator(new LinearInterpolator());
        }
        return animator;
    }
}
