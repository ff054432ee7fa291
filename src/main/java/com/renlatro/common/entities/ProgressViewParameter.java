/*
 * Carries settings for the progress dialog as plain fields with getters and setters. Nothing is
 * checked or derived, and each field stays zero, false or null until it is set. The drawable and
 * the animator that drives it are kept side by side, so they travel together.
 */
package com.renlatro.common.entities;

import android.animation.Animator;
import android.graphics.drawable.Drawable;

/**
 * Look of the transparent progress dialog: ring colours and width, the layout and its image view,
 * the dialog style, and the drawable with the animator that drives it.
 */
public class ProgressViewParameter {
    /**
     * Passed as type to Animators.getAnimator: 2 gives an eased fill that reverses, and any other
     * value gives a linear fill that restarts.
     */
    private int animationType;
    private int ringWidth;
    private int outlineColor;
    private int ringColor;
    private int centerColor;
    /**
     * Layout resource, with the id of the view inside it that shows the drawable.
     */
    private int layoutId;
    private int imageViewId;
    private int styleId;
    /**
     * False by default, so the black background is kept unless this is set.
     */
    private boolean disableBlackBackground;
    private Drawable circularProgressDrawable;
    /**
     * An animator from Animators.getAnimator repeats without end, so it has to be cancelled to
     * stop.
     */
    private Animator animator;

    public int getAnimationType() {
        return animationType;
    }

    public void setAnimationType(int animationType) {
        this.animationType = animationType;
    }

    public int getRingWidth() {
        return ringWidth;
    }

    public void setRingWidth(int ringWidth) {
        this.ringWidth = ringWidth;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public int getRingColor() {
        return ringColor;
    }

    public void setRingColor(int ringColor) {
        this.ringColor = ringColor;
    }

    public int getCenterColor() {
        return centerColor;
    }

    public void setCenterColor(int centerColor) {
        this.centerColor = centerColor;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getImageViewId() {
        return imageViewId;
    }

    public void setImageViewId(int imageViewId) {
        this.imageViewId = imageViewId;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public boolean isDisableBlackBackground() {
        return disableBlackBackground;
    }

    public void setDisableBlackBackground(boolean disableBlackBackground) {
        this.disableBlackBackground = disableBlackBackground;
    }

    public Drawable getCircularProgressDrawable() {
        return circularProgressDrawable;
    }

    public void setCircularProgressDrawable(Drawable circularProgressDrawable) {
        this.circularProgressDrawable = circularProgressDrawable;
    }

    public Animator getAnimator() {
        return animator;
    }

    public void setAnimator(Animator animator) {
        this.animator = animator;
    }
}
