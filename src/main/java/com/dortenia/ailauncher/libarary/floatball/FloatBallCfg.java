package com.dortenia.ailauncher.libarary.floatball;

import android.graphics.drawable.Drawable;

/**
 * The ball's side in pixels, its icon and where on screen it stands.
 */
public class FloatBallCfg {
    public final int mSize;
    public final Drawable mIcon;
    public final Gravity mGravity;
    /**
     * When true the ball tucks half behind its edge once left alone.
     */
    public boolean mHideHalfLater = true;

    public FloatBallCfg(int size, Drawable icon, Gravity gravity) {
        mSize = size;
        mIcon = icon;
        mGravity = gravity;
    }

    public void setHideHalfLater(boolean hideHalfLater) {
        mHideHalfLater = hideHalfLater;
    }

    public enum Gravity {
        /** Right edge, vertically centred. */
        RIGHT_CENTER(android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL);

        public final int mValue;

        Gravity(int value) {
            mValue = value;
        }
    }
}
